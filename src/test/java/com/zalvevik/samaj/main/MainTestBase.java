package com.zalvevik.samaj.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A samaj with its people, and MainActivity opened on it as the app opens it. */
abstract class MainTestBase extends AppTestBase {

    JsonObject samaj, me;

    @Before
    public void seedSamaj() {
        samaj = samaj("Patel Samaj");
        me = user("Asha", "9800000001");
    }

    /** Users that are members of the samaj: approved (1) or with a pending request (0). */
    List<JsonObject> people(int approved, String... names) {
        List<JsonObject> out = new ArrayList<>();
        for (String n : names) {
            JsonObject u = user(n, "98" + (10000000 + server.db.table("users", "uid").rows.size()));
            member(u, samaj, approved, 0);
            out.add(u);
        }
        return out;
    }

    /**
     * Opens MainActivity as the signed-in user and waits until the samaj and roles have loaded. Here
     * the first reply can come before the first frame has made the toolbar menu (a device's network
     * is slower); then the app's refresh broadcast loads them again.
     */
    MainActivity open(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> header(a, R.id.name).length() > 0);
        if (counter(a).isEmpty()) {
            a.sendBroadcast(new Intent("com.zalvevik.samaj.MainReceiver"));
            waitUntil(() -> !counter(a).isEmpty());
        }
        return a;
    }

    private static String counter(Activity a) {
        return ((TextView) toolbarItem(a, R.id.requests).getActionView().findViewById(R.id.badge)).getText().toString();
    }

    MainActivity open() {
        return open(null);
    }

    static String header(Activity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    static MenuItem drawerItem(Activity a, int id) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** Taps a drawer item. */
    static void nav(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(a.getMainLooper()).idle();
    }

    static MenuItem toolbarItem(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static String badge(Activity a, int id) {
        TextView b = toolbarItem(a, id).getActionView().findViewById(R.id.badge);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    /** The rows the current screen's list shows, laid out. */
    static RecyclerView list(Activity a) {
        RecyclerView r = a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view);
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 1280);
        return r;
    }

    /** The card of the row whose title text is name. */
    static View card(Activity a, String name) {
        RecyclerView r = list(a);
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(R.id.title);
            if (t != null && name.equals(t.getText().toString())) return r.getChildAt(i);
        }
        return null;
    }

    /** The texts of view id in the rows of the current list. */
    static List<String> texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView r = list(a);
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The dialog on screen, checked by its message, answered with button (DialogInterface.BUTTON_*). */
    static void answer(String message, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        shadowOf(d.getContext().getMainLooper()).idle();
    }

    /** The text of the newest snackbar, or "". */
    static String snackbar(Activity a) {
        List<View> found = new ArrayList<>();
        collect(a.findViewById(R.id.coordinatorLayout), R.id.snackbar_text, found);
        return found.isEmpty() ? "" : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The stored members row of the user in the samaj, or null. */
    JsonObject membership(JsonObject user) {
        return server.db.table("members", "rid").first(m -> field(m, "uid").equals(field(user, "uid"))
                && field(m, "sid").equals(field(samaj, "sid")));
    }

    /** A field of the stored row, as text. */
    static String field(JsonObject row, String name) {
        return row == null || !row.has(name) ? null : row.get(name).getAsString();
    }
}
