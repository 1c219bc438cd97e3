package com.zalvevik.samaj.cricket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.CricketActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.GroupViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A samaj with its admin Asha (who runs the tournaments), members Bhavin, Chetan and Divya, and
 * helpers that drive the cricket screens as a user does.
 */
public abstract class CricketTestBase extends AppTestBase {

    protected JsonObject samaj, asha, bhavin, chetan, divya;

    @Before
    public void seedSamaj() {
        samaj = samaj("Zalvevik Samaj");
        asha = user("Asha", "9000000001");
        bhavin = user("Bhavin", "9000000002");
        chetan = user("Chetan", "9000000003");
        divya = user("Divya", "9000000004");
        member(asha, samaj, 1, 1);
        member(bhavin, samaj, 1, 0);
        member(chetan, samaj, 1, 0);
        member(divya, samaj, 1, 0);
        CONTROLLERS.clear();
    }

    /** A tournament of the samaj run by its admin Asha. */
    protected JsonObject tournament(String name, String location, String date, int status) {
        JsonObject t = new JsonObject();
        t.addProperty("uid", id(asha, "uid"));
        t.addProperty("sid", id(samaj, "sid"));
        t.addProperty("name", name);
        t.addProperty("location", location);
        t.addProperty("date", date);
        t.addProperty("image", "");
        t.addProperty("status", status);
        return server.db.table("tournaments", "toid").insert(t);
    }

    protected JsonObject group(JsonObject tournament, String name) {
        JsonObject g = new JsonObject();
        g.addProperty("toid", id(tournament, "toid"));
        g.addProperty("name", name);
        return server.db.table("groups", "gid").insert(g);
    }

    protected JsonObject team(JsonObject tournament, JsonObject group, String name, String location, JsonObject owner) {
        JsonObject t = new JsonObject();
        t.addProperty("toid", id(tournament, "toid"));
        t.addProperty("gid", group == null ? "" : id(group, "gid"));
        t.addProperty("name", name);
        t.addProperty("location", location);
        t.addProperty("image", "");
        t.addProperty("uid", id(owner, "uid"));
        t.addProperty("sid", id(samaj, "sid"));
        return server.db.table("teams", "tid").insert(t);
    }

    /** The user, signed in, opens cricket as the drawer does. */
    protected CricketActivity cricket(JsonObject user) {
        signIn(user, samaj);
        return open(CricketActivity.class, new Intent(RuntimeEnvironment.getApplication(), CricketActivity.class)
                .putExtra("msid", 1).putExtra("sid", id(samaj, "sid")));
    }

    /** The user opens the tournament on row row of a list of n. */
    protected TournamentViewActivity tournamentScreen(JsonObject user, int n, int row) {
        CricketActivity cricket = cricket(user);
        click(row(rows(cricket.findViewById(R.id.content_frame), n), row), R.id.card_view);
        return next(cricket, TournamentViewActivity.class);
    }

    /** The user opens the only tournament, its only group ("Group A") and the team on row row of n. */
    protected TeamViewActivity teamScreen(JsonObject user, int n, int row) {
        TournamentViewActivity screen = tournamentScreen(user, 1, 0);
        click(row(rows(tab(screen, "GROUPS").getView(), 1), 0), R.id.card_view);
        GroupViewActivity group = next(screen, GroupViewActivity.class);
        click(row(rows(tab(group, "GROUP A").getView(), n), row), R.id.card_view);
        return next(group, TeamViewActivity.class);
    }

    protected static String id(JsonObject row, String field) {
        return row.get(field).getAsString();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to the screen from one it started: it stops, then resumes. */
    protected static void back(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        waitUntil(() -> true);
    }

    /** Builds the activity the previous screen started, with the intent it started it with. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** Selects the tab titled title and returns the page's fragment once its view is there. */
    protected static Fragment tab(Activity activity, String title) {
        return tab(activity.getWindow().getDecorView(), title);
    }

    /** The same within root: a screen's, or a fragment's that has tabs of its own. */
    protected static Fragment tab(View root, String title) {
        TabLayout tabs = root.findViewById(R.id.tabs);
        ViewPager pager = root.findViewById(R.id.container);
        int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++)
                if (title.contentEquals(tabs.getTabAt(i).getText())) at[0] = i;
            return at[0] >= 0;
        });
        tabs.getTabAt(at[0]).select();
        waitUntil(() -> true);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, at[0]);
        waitUntil(() -> f.getView() != null);
        return f;
    }

    /** The list in the screen or fragment view, once it has n rows. */
    protected static RecyclerView rows(View root, int n) {
        return rows(root, R.id.recycler_view, n);
    }

    protected static RecyclerView rows(View root, int id, int n) {
        RecyclerView[] found = new RecyclerView[1];
        waitUntil(() -> (found[0] = root.findViewById(id)) != null && found[0].getAdapter() != null
                && found[0].getAdapter().getItemCount() == n);
        return found[0];
    }

    /** The row at position, the list laid out as it is now. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    /** Taps the item of the screen's toolbar menu. */
    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        waitUntil(() -> true);
    }

    /** Taps the screen's image (R.id.selectImage) and picks a picture in the picker it opens. */
    protected static void pickImage(Activity screen) throws Exception {
        ImageView image = screen.findViewById(R.id.selectImage);
        Drawable before = image.getDrawable();
        image.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", picked));
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != before);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the confirm dialog on screen. */
    protected static void confirm(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitUntil(() -> true);
    }

    /** The message of the dialog on screen. */
    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The window last put on screen: a popup's. */
    protected static View topWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<?> views = (List<?>) f.get(global);
        return (View) views.get(views.size() - 1);
    }

    /** Taps the item titled title of the popup menu on screen (an overflow's). */
    protected static void popup(String title) throws Exception {
        ListView list = findList(topWindow());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
