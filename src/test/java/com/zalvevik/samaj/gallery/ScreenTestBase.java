package com.zalvevik.samaj.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sangcomz.fishbun.PickerActivity;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the gallery's and the chat's tests do on screens: waits, lists, the picker, popups, dialogs. */
public abstract class ScreenTestBase extends AppTestBase {

    /** waitUntil, letting the clock run too (layout frames, the screens' delayed runnables). */
    public static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the value to become the expected one, then checks it. */
    public static <T> void eventually(T expected, Supplier<T> actual) {
        try {
            await(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    /** Signs in and opens MainActivity once the user's roles are applied (the drawer shows Gallery). */
    public static MainActivity openMain(JsonObject who, JsonObject samaj) {
        signIn(who, samaj);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // roles that come before the toolbar's menu is made are not all applied: the header's refresh asks again
        await(() -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.chat) != null);
        ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.refresh).performClick();
        await(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gallery)::isVisible);
        return a;
    }

    public static Uri picked(String name) throws Exception {
        return Uri.fromFile(png(name));
    }

    /** Taps the fab and answers the picker (request 111) with these images, or backs out of it. */
    public static void pick(Activity a, View button, Uri... images) {
        button.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(111, r.requestCode);
        shadowOf(a).receiveResult(r.intent, images.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", new ArrayList<>(Arrays.asList(images))));
    }

    public static <A extends Activity> A next(Activity from, Class<A> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The ids of the uploads that fail from now on, as the upload service reports them. */
    public static List<String> failedUploads() {
        List<String> failed = new ArrayList<>();
        new UploadServiceBroadcastReceiver() {
            @Override
            public void onError(Context c, UploadInfo info, ServerResponse r, Exception e) {
                failed.add(info.getUploadId());
            }
        }.register(RuntimeEnvironment.getApplication());
        return failed;
    }

    /** Scrolls the list to that row and returns its holder. */
    @SuppressWarnings("unchecked")
    public static <H extends RecyclerView.ViewHolder> H holder(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return (H) rv.findViewHolderForAdapterPosition(pos);
    }

    /** The list of the popup menu shown last, and its titles. */
    public static ListView popup() {
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    public static List<String> popupItems() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < popup().getAdapter().getCount(); i++)
            out.add(((MenuItem) popup().getAdapter().getItem(i)).getTitle().toString());
        return out;
    }

    public static void popupItem(String title) {
        int i = popupItems().indexOf(title);
        popup().performItemClick(null, i, popup().getItemIdAtPosition(i));
    }

    public static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }
}
