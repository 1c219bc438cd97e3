/*
 * Drives the like, comment, share and video controls on post cards under Robolectric, and checks
 * both the views and the rows left in the test server's tables. Helpers insert likes and comments
 * straight into server.db before the screen opens, so counts such as (33) come from the first
 * load. Results are read back through Robolectric shadows: the next started intent for profiles
 * and shares, the latest popup window for likes, and registered content-resolver streams for
 * media-store writes. The video test posts through the new-post screen, then checks that a second
 * load plays the clip from a local cache file.
 */
package com.zalvevik.samaj.posts;

import android.app.Activity;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.Comments.CommentsActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.activities.main_activity.home.Posts.PostViewHolder;
import com.zalvevik.samaj.activities.main_activity.home.likes.LikesPopupWindow;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8 on a post's card: like and see who liked, comments, share, play a video. */
public class PostActionsTest extends PostsBase {

    /**
     * Adds one like row for the user on the given post id; the uid is read from the user object,
     * so each liker must come from user(...) first.
     */
    private void like(JsonObject who, String pid) {
        JsonObject l = new JsonObject();
        l.addProperty("pid", pid);
        l.addProperty("uid", who.get("uid").getAsString());
        l.addProperty("created", "2026-12-01 11:00:00");
        server.db.table("likes", "id").insert(l);
    }

    /**
     * Adds a comment on post 13 in the current samaj; the comment list is expected to keep
     * insertion order, as the checks of rows 1 to 3 show.
     */
    private void comment(JsonObject who, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("pid", "13");
        c.addProperty("uid", who.get("uid").getAsString());
        c.addProperty("sid", samaj.get("sid").getAsString());
        c.addProperty("text", text);
        c.addProperty("created", "2026-12-01 11:00:00");
        server.db.table("comments", "cid").insert(c);
    }

    /** The holder at that position, scrolled into view. */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        // A RecyclerView creates holders only for laid-out positions, so the row is scrolled to
        // and awaited before it is read; without this, a far position such as 32 would give null.
        rv.scrollToPosition(pos);
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Checks a profile intent by its target class and by the uid and name extras taken from the
     * user object.
     */
    private static void assertProfile(Intent i, JsonObject who) {
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(who.get("uid").getAsString(), i.getStringExtra("uid"));
        assertEquals(who.get("name").getAsString(), i.getStringExtra("name"));
    }

    @Test
    public void likeUnlikeAndWhoLiked() {
        // Liker1 plus Liker2 to Liker33 give 33 likes on post 12; the loop's phones run from
        // 9700000012 for i = 2 to 9700000043 for i = 33, all different from Liker1's 9700000001.
        JsonObject first = user("Liker1", "9700000001");
        like(first, "12");
        for (int i = 2; i <= 33; i++) like(user("Liker" + i, "97000000" + (10 + i)), "12");
        MainActivity a = openMain(kiran);
        PostViewHolder card = card(list(home(a)), "Post 12");
        assertEquals("(33)", card.likes.getText().toString());
        // Liking swaps the like icon for the liked one and raises the count from 33 to 34; a
        // second click undoes both.
        card.like_layout.performClick();
        await(() -> card.liked.getVisibility() == View.VISIBLE && card.like.getVisibility() == View.GONE);
        assertEquals("(34)", card.likes.getText().toString());
        card.like_layout.performClick();
        await(() -> card.like.getVisibility() == View.VISIBLE);
        assertEquals("(33)", card.likes.getText().toString());
        // Still 33 rows after the unlike, so unliking removes kiran's row on the server as well.
        assertEquals(33, server.db.table("likes", "id").rows.size());

        // Tapping the count opens a LikesPopupWindow, fetched here as the application's latest
        // popup.
        card.likes.performClick();
        LikesPopupWindow w = (LikesPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Likes: 33", ((TextView) w.getContentView().findViewById(R.id.likes)).getText().toString());
        RecyclerView rv = find(w.getContentView(), RecyclerView.class);
        SwipeScrollAdapter<?> adapter = (SwipeScrollAdapter<?>) rv.getAdapter();
        // The popup's list first holds 30 likers; scrolling to the last of them, position 29,
        // loads the other 3 for 33 in all.
        await(() -> adapter.getItemCount() == 30);
        rv.scrollToPosition(29);
        await(() -> adapter.getItemCount() == 33 && !adapter.dataList.contains(null));

        // Liker1, inserted first, is expected at the last position, 32, and its profile view opens
        // that liker's ProfileActivity.
        assertEquals("Liker1 Patel", ((TextView) row(rv, 32).itemView.findViewById(R.id.name)).getText().toString());
        row(rv, 32).itemView.findViewById(R.id.profile).performClick();
        assertProfile(shadowOf(a).getNextStartedActivity(), first);
    }

    @Test
    public void readAddDeleteCommentsAndOpenACommenter() {
        comment(ravi, "Well said");
        comment(meena, "See you there");
        MainActivity a = openMain(kiran);
        PostViewHolder card = card(list(home(a)), "Post 13");
        // The two comments inserted before opening give the label Comments (2).
        assertEquals("Comments (2)", card.comments.getText().toString());
        card.comments.performClick();
        CommentsActivity c = started(a, CommentsActivity.class);
        assertEquals("Comments", c.getTitle().toString());
        RecyclerView rv = c.findViewById(R.id.recycler_view);
        // As in the feed, any insert past the adapter's end is recorded and must not happen.
        List<Integer> wrong = insertsPastEnd(rv.getAdapter());
        // The comment screen lists the post itself at row 0, then the comments in the order they
        // were inserted.
        await(() -> texts(rv).equals(Arrays.asList("Post 13", "Well said", "See you there")));
        // kiran wrote none of these, so neither the post nor ravi's comment shows an overflow.
        assertEquals(View.INVISIBLE, ((PostViewHolder) row(rv, 0)).overflow.getVisibility());
        assertEquals(View.INVISIBLE, row(rv, 1).itemView.findViewById(R.id.overflow).getVisibility());

        EditText message = c.findViewById(R.id.messageEditText);
        // Send is pressed once with an empty box; the count of 3 rows below shows that this press
        // adds nothing.
        c.findViewById(R.id.sendMessageButton).performClick();
        message.setText("Congratulations!");
        c.findViewById(R.id.sendMessageButton).performClick();
        await(() -> texts(rv).contains("Congratulations!"));
        assertEquals(Arrays.asList(), wrong);
        assertEquals(3, server.db.table("comments", "cid").rows.size());
        // The box is cleared after a successful send.
        assertEquals("", message.getText().toString());

        // kiran's new comment lands at row 3, after the two earlier ones, and its own menu offers
        // only Delete.
        View mine = row(rv, 3).itemView;
        assertEquals("Kiran Patel", ((TextView) mine.findViewById(R.id.sender_name)).getText().toString());
        mine.findViewById(R.id.overflow).performClick();
        assertEquals(Arrays.asList("Delete"), popupItems());
        popupItem("Delete");
        // Choosing Delete shows a toast with that word, then the row and its server record go,
        // leaving 2.
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        await(() -> !texts(rv).contains("Congratulations!"));
        assertEquals(2, server.db.table("comments", "cid").rows.size());

        // Row 2 is meena's comment, so tapping its sender thumbnail opens her profile.
        row(rv, 2).itemView.findViewById(R.id.sender_thumbnail).performClick();
        assertProfile(shadowOf(c).getNextStartedActivity(), meena);
    }

    @Test
    public void shareTextAndImagePosts() throws Exception {
        // the device's media store, where a shared picture goes for the app that gets it
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Gives two media-store item URIs a sink; the image share is expected to write the picture
        // into /1.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), new ByteArrayOutputStream());
        // Adds two posts by ravi: one with a picture URI, and a video post whose image field holds
        // a file path.
        post(ravi, samaj, 1, "Members", "Wedding photos").addProperty("image", picture().toString());
        JsonObject video = post(ravi, samaj, 1, "Members", "Garba night");
        video.addProperty("type", "video");
        video.addProperty("image", "file:///sdcard/garba.mp4");
        MainActivity a = openMain(kiran);
        RecyclerView rv = list(home(a));
        // Every shared text is the post text, three newlines, and a store link whose referrer is
        // the samaj's sid.
        String link = "\n\n\nshared from Samajbook: https://play.google.com/store/apps/details?id=com.zalvevik.samaj&referrer="
                + samaj.get("sid").getAsString();

        card(rv, "Post 13").share.performClick();
        // Share starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Post 13" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        PostViewHolder card = card(rv, "Wedding photos");
        // The picture must finish loading before sharing; the share then writes it into the /1 URI
        // and sends that URI as EXTRA_STREAM.
        await(() -> card.loading.getVisibility() == View.GONE);
        card.share.performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(picture.size() > 0);
        assertEquals("Wedding photos" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        // the picture's card recycled for the video post shares the video's text only
        rv.getAdapter().bindViewHolder(card, 0);
        // Position 0 holds the newest post, Garba night; binding it into the picture's card checks
        // that the reused holder shares plain text only.
        card.share.performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Garba night" + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoPostPlaysThroughTheCache() throws Exception {
        MainActivity a = openMain(ravi);
        HomeFragment f = home(a);
        // The fab opens the new-post screen, whose video button starts a picker for a result with
        // request code 333.
        a.findViewById(R.id.fab).performClick();
        NewPostActivity n = started(a, NewPostActivity.class);
        n.findViewById(R.id.selectVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(333, pick.requestCode);
        // The picked clip is a cache file holding a short string's bytes, so its content can be
        // compared after caching.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = "a short clip".getBytes("UTF-8");
        Files.write(clip.toPath(), bytes);
        // Returning the file URI as the picker's result hides the image button, so a post gets a
        // video or an image, not both.
        shadowOf(n).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertEquals(View.GONE, n.findViewById(R.id.selectImage).getVisibility());
        n.findViewById(R.id.createPost).performClick();
        assertTrue(n.isFinishing());

        // Waits until the feed's first post is a video, then reads its server row as pid 15, whose
        // image field holds the uploaded video URL.
        await(() -> "video".equals(first(f).type));
        JsonObject row = server.db.table("posts", "pid").get("15");
        assertEquals("video", row.get("type").getAsString());
        String url = row.get("image").getAsString();
        // The video post has no text, so its card is found by the empty string; at first the
        // player points at the server URL.
        JZVideoPlayer player = card(list(f), "").itemView.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(url, player.getCurrentUrl());

        // Playing is expected to leave exactly one .mp4 file in a video-cache directory under the
        // app cache.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video-cache");
        await(() -> cache.list() != null && cache.list().length == 1 && cache.list()[0].endsWith(".mp4"));
        // After a refresh, the rebound card's player must use a file URI whose bytes match the
        // clip written above, so playback comes from the cache.
        refresh(f);
        JZVideoPlayer again = card(list(f), "").itemView.findViewById(R.id.videoplayer);
        Uri cached = Uri.parse(again.getCurrentUrl().toString());
        assertEquals("file", cached.getScheme());
        assertArrayEquals(bytes, Files.readAllBytes(new File(cached.getPath()).toPath()));
    }
}
