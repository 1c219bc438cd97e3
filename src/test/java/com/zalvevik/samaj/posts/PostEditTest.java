/*
 * Walks the new-post screen through creating, editing and deleting posts as ravi, and after each
 * step checks the card in the feed and the row in the server's posts table. newPost opens the
 * screen from the fab and waits for the category spinner to fill, since the default category and
 * every save depend on it. Edits go through a card's overflow menu into the same NewPostActivity,
 * whose button then reads Update. One test breaks the samaj.server property while the edit screen
 * loads, to show that the post's text does not depend on the category fetch, and restores it
 * before saving.
 */
package com.zalvevik.samaj.posts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sangcomz.fishbun.PickerActivity;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.activities.main_activity.home.Posts.PostViewHolder;
import com.zalvevik.samaj.models.PostCategory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-4: create a post (text; image from the picker), edit it, delete it. */
public class PostEditTest extends PostsBase {

    /** The fab's new-post screen, once its categories have come. */
    private static NewPostActivity newPost(MainActivity a) {
        a.findViewById(R.id.fab).performClick();
        NewPostActivity n = started(a, NewPostActivity.class);
        await(() -> ((Spinner) n.findViewById(R.id.category)).getSelectedItem() != null);
        return n;
    }

    /**
     * Reads the pcid of the selected PostCategory; with nothing selected this throws a
     * NullPointerException, which is why newPost waits first.
     */
    private static int category(Activity n) {
        return ((PostCategory) ((Spinner) n.findViewById(R.id.category)).getSelectedItem()).pcid;
    }

    @Test
    public void createTextPostAndImagePost() throws Exception {
        MainActivity a = openMain(ravi);
        HomeFragment f = home(a);
        NewPostActivity n = newPost(a);
        // Opened from All Posts, the screen defaults to pcid 1.
        assertEquals(1, category(n));
        // With empty text, Create does not finish the screen.
        n.findViewById(R.id.createPost).performClick();
        assertFalse(n.isFinishing());

        ((EditText) n.findViewById(R.id.textPost)).setText("Diwali Milan on Sunday");
        ((Spinner) n.findViewById(R.id.visibility)).setSelection(1);
        // Visibility position 1 is Public, as the To: Public label below shows; a valid post
        // finishes the screen at once with a Creating Post... toast while the save goes on.
        n.findViewById(R.id.createPost).performClick();
        assertTrue(n.isFinishing());
        assertEquals("Creating Post...", ShadowToast.getTextOfLatestToast());
        await(() -> "Diwali Milan on Sunday".equals(first(f).text));
        assertEquals("To: Public", card(list(f), "Diwali Milan on Sunday").visibility.getText().toString());

        // From the Samaj News list, the new-post screen preselects pcid 6, that list's category.
        drawer(a, R.id.nav_samaj_news);
        HomeFragment news = next(a, f);
        n = newPost(a);
        assertEquals(6, category(n));
        n.findViewById(R.id.selectImage).performClick();
        // The image button starts the fishbun PickerActivity, whose result carries the chosen URIs
        // in the intent_path list extra.
        ShadowActivity.IntentForResult pick = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(n).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", new ArrayList<>(Arrays.asList(picture()))));
        // Picking an image hides the video button.
        assertEquals(View.GONE, n.findViewById(R.id.selectVideo).getVisibility());
        ImageView chosen = n.findViewById(R.id.selectImage);
        // Waits until the preview holds a decoded bitmap 120 pixels wide.
        await(() -> chosen.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) chosen.getDrawable()).getBitmap().getWidth() == 120);
        n.findViewById(R.id.createPost).performClick();
        assertTrue(n.isFinishing());
        // Once saved, the post's image field is a URL under the test server's /files/ path, which
        // shows the picture was uploaded.
        await(() -> first(news).image.startsWith(server.base() + "/files/"));
        assertEquals(6, first(news).pcid);
        // An image-only post has empty text, so its card is found by the empty string.
        PostViewHolder card = card(list(news), "");
        assertEquals(View.VISIBLE, card.image.getVisibility());
        await(() -> card.loading.getVisibility() == View.GONE);
    }

    @Test
    public void authorEditsTextAndCategory() {
        MainActivity a = openMain(ravi);
        RecyclerView rv = list(home(a));
        card(rv, "Post 13").overflow.performClick();
        popupItem("Edit");
        NewPostActivity n = started(a, NewPostActivity.class);
        EditText text = n.findViewById(R.id.textPost);
        await(() -> text.getText().toString().equals("Post 13"));
        assertEquals("Update", ((Button) n.findViewById(R.id.createPost)).getText().toString());
        assertEquals(1, category(n));
        // Spinner position 2 is pcid 6, so the edit moves the post into the category whose cards
        // show the news alert.
        text.setText("Post 13, venue changed");
        ((Spinner) n.findViewById(R.id.category)).setSelection(2);
        assertEquals(6, category(n));
        n.findViewById(R.id.createPost).performClick();
        assertTrue(n.isFinishing());
        await(() -> texts(rv).contains("Post 13, venue changed"));
        assertEquals(View.VISIBLE, card(rv, "Post 13, venue changed").news_alert.getVisibility());
        JsonObject row = server.db.table("posts", "pid").get("13");
        assertEquals(6, row.get("pcid").getAsInt());
        // Visibility was not touched, so it stays Members.
        assertEquals("Members", row.get("visibility").getAsString());
    }

    /** Categories that can't be fetched leave the post's text in the edit screen, and Update keeps it. */
    @Test
    public void editWithoutCategoriesKeepsText() {
        MainActivity a = openMain(ravi);
        card(list(home(a)), "Post 13").overflow.performClick();
        popupItem("Edit");
        // The server property is broken after Edit is chosen and before the edit screen is read,
        // so its category fetch fails while the text still fills from the post.
        String base = System.getProperty("samaj.server");
        System.setProperty("samaj.server", "http://127.0.0.1:9");
        NewPostActivity n = started(a, NewPostActivity.class);
        EditText text = n.findViewById(R.id.textPost);
        await(() -> text.getText().toString().equals("Post 13"));
        // Restored before saving, so Update reaches the server.
        System.setProperty("samaj.server", base);
        ((Spinner) n.findViewById(R.id.visibility)).setSelection(1);
        n.findViewById(R.id.createPost).performClick();
        JsonObject row = server.db.table("posts", "pid").get("13");
        // Waits until the server row turns Public; the row keeps text Post 13 and pcid 1 even
        // though the category list never arrived.
        await(() -> "Public".equals(row.get("visibility").getAsString()));
        assertEquals("Post 13", row.get("text").getAsString());
        assertEquals(1, row.get("pcid").getAsInt());
    }

    @Test
    public void deleteAsksFirst() {
        MainActivity a = openMain(ravi);
        RecyclerView rv = list(home(a));
        card(rv, "Post 11").overflow.performClick();
        popupItem("Delete");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to delete this post by Ravi Patel?",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Cancelling leaves the post; idling the main looper lets queued work run before the check
        // that the list and the 14 server rows are unchanged.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(rv).contains("Post 11"));
        assertEquals(14, server.db.table("posts", "pid").rows.size());

        card(rv, "Post 11").overflow.performClick();
        popupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the card and the row with pid 11, leaving 13 rows.
        await(() -> !texts(rv).contains("Post 11"));
        assertNull(server.db.table("posts", "pid").get("11"));
        assertEquals(13, server.db.table("posts", "pid").rows.size());
    }
}
