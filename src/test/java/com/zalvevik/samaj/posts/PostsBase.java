package com.zalvevik.samaj.posts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.activities.main_activity.home.Posts.PostViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Post;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The posts area's input: "Surat Samaj" with Ravi (member, author of the odd posts), Meena (its
 * admin, author of the even posts), Kiran (member), Guest (no member) and 13 posts "Post 1" (oldest)
 * to "Post 13": every 4th public, 3, 7 and 12 samaj news (pcid 6), 5 and 10 sad news (pcid 3), the
 * rest general (pcid 1); one more post in another samaj.
 */
abstract class PostsBase extends AppTestBase {

    JsonObject samaj, ravi, meena, kiran, guest;

    @Before
    public void seed() {
        samaj = samaj("Surat Samaj");
        ravi = user("Ravi", "9800000001");
        meena = user("Meena", "9800000002");
        meena.addProperty("gender", "Female");
        kiran = user("Kiran", "9800000003");
        guest = user("Guest", "9800000004");
        member(ravi, samaj, 1, 0);
        member(meena, samaj, 1, 1);
        member(kiran, samaj, 1, 0);
        for (int i = 1; i <= 13; i++)
            post(i % 2 == 1 ? ravi : meena, samaj, i == 3 || i == 7 || i == 12 ? 6 : i == 5 || i == 10 ? 3 : 1,
                    i % 4 == 0 ? "Public" : "Members", "Post " + i);
        post(ravi, samaj("Vadodara Samaj"), 1, "Public", "Elsewhere");
    }

    JsonObject post(JsonObject author, JsonObject in, int pcid, String visibility, String text) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", author.get("uid").getAsString());
        p.addProperty("sid", in.get("sid").getAsString());
        p.addProperty("pcid", pcid);
        p.addProperty("type", "image");
        p.addProperty("image", "");
        p.addProperty("text", text);
        p.addProperty("visibility", visibility);
        p.addProperty("created", "2026-12-01 10:00:00");
        return server.db.table("posts", "pid").insert(p);
    }

    /** waitUntil, letting the clock run too: frames (layout), and the screens' delayed runnables. */
    static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Signs in and opens the home screen, then pulls to refresh with the roles. The roles' reply can
     * come before the options menu whose counters it fills in (it then stops half way, with the drawer
     * unchanged): the header's refresh icon asks again, and the members counter shows it is through.
     */
    MainActivity openMain(JsonObject who) {
        signIn(who, samaj);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        TextView members = (TextView) nav.getMenu().findItem(R.id.nav_members).getActionView();
        await(() -> home(a) != null && loaded(home(a)));
        nav.getHeaderView(0).findViewById(R.id.refresh).performClick();
        await(() -> "3".equals(members.getText().toString()));
        refresh(home(a));
        return a;
    }

    static HomeFragment home(MainActivity a) {
        return (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The feed has answered: no spinner and no "Loading...". */
    static boolean loaded(HomeFragment f) {
        if (f.getView() == null) return false;
        TextView error = f.getView().findViewById(R.id.errorTv);
        String text = error.getText().toString();
        return !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && (error.getVisibility() != View.VISIBLE || !(text.isEmpty() || text.equals("Loading...")));
    }

    /** Pull to refresh, and wait for the answer. */
    static void refresh(HomeFragment f) {
        f.onRefresh();
        await(() -> loaded(f));
    }

    static RecyclerView list(HomeFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The texts of the posts the list holds, in order (ad rows and the loading row left out). */
    static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (Object o : ((SwipeScrollAdapter<?>) rv.getAdapter()).dataList)
            if (o instanceof Post && !((Post) o).isAd) out.add(((Post) o).text);
        return out;
    }

    /** A small picture (120x80) on the device, as a picker hands it back. */
    static Uri picture() throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** The activity started last by a, built and shown. */
    static <T extends Activity> T started(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Picks a drawer item as a tap on it does. */
    static void drawer(MainActivity a, int id) {
        MenuItem item = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
        if (!item.isVisible()) throw new AssertionError(item.getTitle() + " is hidden");
        a.onNavigationItemSelected(item);
    }

    /** Waits for the screen that replaced old to load, and returns it. */
    static HomeFragment next(MainActivity a, HomeFragment old) {
        await(() -> home(a) != old && loaded(home(a)));
        return home(a);
    }

    /** The list of the popup menu shown last. */
    static ListView popup() {
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** The titles the popup menu shown last offers. */
    static List<String> popupItems() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < popup().getAdapter().getCount(); i++)
            out.add(((MenuItem) popup().getAdapter().getItem(i)).getTitle().toString());
        return out;
    }

    /** Taps the item of that title in the popup menu shown last. */
    static void popupItem(String title) {
        int i = popupItems().indexOf(title);
        if (i < 0) throw new AssertionError("no item " + title);
        popup().performItemClick(null, i, popup().getItemIdAtPosition(i));
    }

    /** The positions of inserts the adapter reports past its end, from now on (an insert names the new row's place). */
    static List<Integer> insertsPastEnd(RecyclerView.Adapter<?> adapter) {
        List<Integer> out = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start + count > adapter.getItemCount()) out.add(start);
            }
        });
        return out;
    }

    /** The first view of that class in the tree. */
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /** The newest post the feed holds. */
    static Post first(HomeFragment f) {
        for (Object o : ((SwipeScrollAdapter<?>) list(f).getAdapter()).dataList)
            if (o != null && !((Post) o).isAd) return (Post) o;
        return null;
    }

    /** Scrolls the list to the card of the post with that text and returns its holder. */
    static PostViewHolder card(RecyclerView rv, String text) {
        List<?> data = ((SwipeScrollAdapter<?>) rv.getAdapter()).dataList;
        int pos = -1;
        for (int i = 0; i < data.size(); i++)
            if (data.get(i) instanceof Post && !((Post) data.get(i)).isAd && text.equals(((Post) data.get(i)).text)) pos = i;
        if (pos < 0) throw new AssertionError("no card " + text);
        rv.scrollToPosition(pos);
        final int p = pos;
        await(() -> rv.findViewHolderForAdapterPosition(p) instanceof PostViewHolder);
        return (PostViewHolder) rv.findViewHolderForAdapterPosition(p);
    }
}
