/*
 * Tests that open the main screen as different users and check the post feed against rows the test
 * server holds: which posts each list and each viewer gets, which users see a post's overflow
 * menu, and how paging goes on past ad rows. Each test reads the home fragment's RecyclerView
 * through PostsBase's helpers. To drive the empty and offline states, a test edits server rows or
 * the samaj.server system property. The property is put back before the retry, because the retry
 * must reach the server to succeed.
 */
package com.zalvevik.samaj.posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1, the feed, and the rules it rests on: visibility, the overflow menu's roles, paging. */
public class FeedTest extends PostsBase {

    /**
     * Builds expected feed texts in the order given; for example, posts(13, 12) gives Post 13 then
     * Post 12, the newest-first order the lists are compared in.
     */
    private static List<String> posts(int... n) {
        String[] out = new String[n.length];
        for (int i = 0; i < n.length; i++) out[i] = "Post " + n[i];
        return Arrays.asList(out);
    }

    /**
     * The home fragment's error text view, which shows both the empty-list message and the offline
     * message.
     */
    private static TextView error(HomeFragment f) {
        return f.getView().findViewById(R.id.errorTv);
    }

    @Test
    public void homeSamajNewsSadNewsEmptyAndOffline() {
        MainActivity a = openMain(ravi);
        HomeFragment f = home(a);
        assertEquals("All Posts", a.getTitle().toString());
        assertEquals(posts(13, 12, 11, 10, 9, 8, 7, 6, 5, 4), texts(list(f)));
        // Rows whose view type is 2 are counted as ads, so ten posts plus four such rows make the
        // first page fourteen items.
        int ads = 0;
        for (int i = 0; i < list(f).getAdapter().getItemCount(); i++)
            if (list(f).getAdapter().getItemViewType(i) == 2) ads++;
        assertEquals(4, ads);
        assertEquals("Ravi Patel", card(list(f), "Post 13").sender_name.getText().toString());

        // Picking a drawer item replaces the fragment, so f is fetched again through next, and the
        // title is awaited before the list is checked.
        drawer(a, R.id.nav_samaj_news);
        f = next(a, f);
        await(() -> a.getTitle().toString().equals("Samaj News"));
        assertEquals(posts(12, 7, 3), texts(list(f)));
        assertEquals(View.VISIBLE, card(list(f), "Post 12").news_alert.getVisibility());

        drawer(a, R.id.nav_sad_news);
        f = next(a, f);
        await(() -> a.getTitle().toString().equals("Sad News"));
        assertEquals(posts(10, 5), texts(list(f)));
        assertEquals(View.GONE, card(list(f), "Post 10").news_alert.getVisibility());

        // Deleting every row with pcid 3 empties the Sad News list, so that list shows pcid 3; the
        // post made below uses the same pcid so that it shows up here.
        server.db.table("posts", "pid").delete(p -> p.get("pcid").getAsInt() == 3);
        refresh(f);
        assertEquals("There are no posts here", error(f).getText().toString());

        String base = System.getProperty("samaj.server");
        // Points requests at a local address that cannot answer; the fragment must report no
        // connection and show the retry button.
        System.setProperty("samaj.server", "http://127.0.0.1:9");
        refresh(f);
        assertEquals("Check your Internet connection.", error(f).getText().toString());
        View retry = f.getView().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Put back before the retry click, so the second fetch reaches the test server and finds
        // the new post.
        System.setProperty("samaj.server", base);
        post(meena, samaj, 3, "Members", "Shraddhanjali sabha");
        retry.performClick();
        // f is reassigned above, so the lambda needs this effectively final copy.
        HomeFragment sad = f;
        await(() -> loaded(sad));
        assertEquals(Arrays.asList("Shraddhanjali sabha"), texts(list(f)));
        // After a good load, the retry button is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    /** "Public" viewers (no member, no developer) get only public posts; members and developers all. */
    @Test
    public void publicViewersSeeOnlyPublicPosts() {
        // A guest gets only posts 12, 8 and 4, while kiran and a user whose developer field is 1
        // get all ten posts of the first page.
        assertEquals(posts(12, 8, 4), texts(list(home(openMain(guest)))));
        assertEquals(posts(13, 12, 11, 10, 9, 8, 7, 6, 5, 4), texts(list(home(openMain(kiran)))));
        JsonObject dev = user("Dev", "9800000005");
        dev.addProperty("developer", 1);
        assertEquals(posts(13, 12, 11, 10, 9, 8, 7, 6, 5, 4), texts(list(home(openMain(dev)))));
    }

    /** A post's overflow menu shows for its author, the samaj's admins and developers; an admin edits only its category and visibility. */
    @Test
    public void overflowForAuthorAdminAndDeveloperOnly() {
        RecyclerView rv = list(home(openMain(ravi)));
        // ravi gets no menu on post 12, which is not his, and gets Edit and Delete on his own post
        // 13.
        assertEquals(View.INVISIBLE, card(rv, "Post 12").overflow.getVisibility());
        card(rv, "Post 13").overflow.performClick();
        assertEquals(Arrays.asList("Edit", "Delete"), popupItems());

        rv = list(home(openMain(kiran)));
        assertEquals(View.INVISIBLE, card(rv, "Post 13").overflow.getVisibility());
        assertEquals(View.INVISIBLE, card(rv, "Post 12").overflow.getVisibility());

        JsonObject dev = user("Dev", "9800000005");
        dev.addProperty("developer", 1);
        rv = list(home(openMain(dev)));
        assertEquals(View.VISIBLE, card(rv, "Post 13").overflow.getVisibility());
        assertEquals(View.VISIBLE, card(rv, "Post 12").overflow.getVisibility());

        // meena gets the same two items on ravi's post; in her edit screen the text field is
        // disabled while visibility stays editable.
        MainActivity a = openMain(meena);
        card(list(home(a)), "Post 13").overflow.performClick();
        assertEquals(Arrays.asList("Edit", "Delete"), popupItems());
        popupItem("Edit");
        NewPostActivity edit = started(a, NewPostActivity.class);
        TextView text = edit.findViewById(R.id.textPost);
        await(() -> text.getText().toString().equals("Post 13"));
        assertFalse(edit.findViewById(R.id.textPost).isEnabled());
        assertTrue(edit.findViewById(R.id.visibility).isEnabled());
    }

    /** Load-more after pages with ad rows asks for the next post: none skipped, none twice, then it stops. */
    @Test
    public void loadMoreSkipsNoPost() {
        RecyclerView rv = list(home(openMain(ravi)));
        SwipeScrollAdapter<?> adapter = (SwipeScrollAdapter<?>) rv.getAdapter();
        // insertsPastEnd records any insert position past the adapter's end, and that list must
        // stay empty through the load.
        List<Integer> wrong = insertsPastEnd(adapter);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        // A null in dataList is treated as a page still loading, so each wait also needs it gone.
        await(() -> texts(rv).size() > 10 && !adapter.dataList.contains(null));
        assertEquals(Arrays.asList(), wrong);
        assertEquals(posts(13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), texts(rv));
        // The second page brought posts 3 to 1, yet loadedAll is still false; only the next
        // scroll, which adds no post, sets it.
        assertFalse(adapter.loadedAll);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        await(() -> adapter.loadedAll && !adapter.dataList.contains(null));
        assertEquals(13, texts(rv).size());
        // 18 items against 13 post texts means five rows besides the posts, and no null row left.
        assertEquals(18, adapter.getItemCount());
    }
}
