/*
 * Drives the profile screen through Robolectric on top of the seeded posts fixture. One test opens
 * another member's profile from a post's avatar and checks the details, that member's own posts
 * and that Edit is hidden; it also opens a uid with no stored row and expects the screen to close.
 * The other opens the signed-in user's own profile from the drawer and edits it: a validation
 * error, a date, a picked picture, then a save to the fake server. The first screen must show the
 * change when it resumes. The helpers wait, through the base class's clock-advancing await, until
 * the name and the embedded feed have loaded before anything is asserted.
 */
package com.zalvevik.samaj.posts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sangcomz.fishbun.PickerActivity;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-10: a member's profile with their posts, and editing my profile. */
public class ProfileTest extends PostsBase {

    /**
     * Reads the text at call time, so inside await lambdas it keeps seeing later updates of the
     * view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile screen with the user's details and posts loaded. */
    private static ProfileActivity profile(ActivityController<ProfileActivity> c, String name) {
        // setup runs create, start, resume and visible, so the screen starts its loads here. The
        // wait needs the name, and also a posts fragment in content_frame1 whose feed has
        // answered, because loaded needs a fragment with a view.
        ProfileActivity p = c.setup().get();
        await(() -> text(p, R.id.name).equals(name) && p.getSupportFragmentManager().findFragmentById(R.id.content_frame1) != null
                && loaded((HomeFragment) p.getSupportFragmentManager().findFragmentById(R.id.content_frame1)));
        return p;
    }

    /** Whether the screen's menu offers Edit. */
    private static boolean canEdit(ProfileActivity p) {
        // RoboMenu is a standalone menu, so onCreateOptionsMenu inflates into it fresh and the
        // test reads the visibility it gives Edit without touching a toolbar.
        Menu menu = new RoboMenu(p);
        p.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.edit).isVisible();
    }

    private static HomeFragment posts(ProfileActivity p) {
        return (HomeFragment) p.getSupportFragmentManager().findFragmentById(R.id.content_frame1);
    }

    @Test
    public void profileFromAPostsAvatar() {
        MainActivity a = openMain(kiran);
        // Tapping the sender avatar only starts the profile Intent, with the author's name as an
        // extra; the test builds that Intent into the activity itself.
        card(list(home(a)), "Post 13").sender_img.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("Ravi Patel", open.getStringExtra("name"));
        ProfileActivity p = profile(Robolectric.buildActivity(ProfileActivity.class, open), "Ravi Patel");
        // The location fills in apart from the name, so it gets a wait of its own.
        await(() -> text(p, R.id.location).equals("Surat"));
        assertEquals("9800000001", text(p, R.id.mobile));
        // Only the odd-numbered posts by this author, newest first; all of them are members-only,
        // since every public post's number is a multiple of 4, yet a member sees them.
        assertEquals(Arrays.asList("Post 13", "Post 11", "Post 9", "Post 7", "Post 5", "Post 3", "Post 1"), texts(list(posts(p))));
        // Someone else's profile offers no Edit.
        assertFalse(canEdit(p));

        // A uid with no row on the server: the screen finishes itself rather than staying open
        // with empty fields.
        ProfileActivity gone = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("uid", "99").putExtra("name", "Former Member")).setup().get();
        await(gone::isFinishing);
    }

    @Test
    public void editMyProfile() throws Exception {
        MainActivity a = openMain(ravi);
        drawer(a, R.id.nav_profile);
        // The controller is kept so the first profile screen can be paused and resumed around the
        // edit screen.
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class, shadowOf(a).getNextStartedActivity());
        ProfileActivity p = profile(c, "Ravi Patel");
        assertTrue(canEdit(p));
        // Edit starts the edit form as a second instance of the same activity; pausing the first
        // mirrors it going to the back, so that the resume further on makes it reload.
        shadowOf(p).clickMenuItem(R.id.edit);
        c.pause();
        ProfileActivity e = Robolectric.buildActivity(ProfileActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        EditText surname = e.findViewById(R.id.surname);
        assertEquals("Ravi", text(e, R.id.firstname));
        assertEquals("Patel", surname.getText().toString());
        assertEquals(View.VISIBLE, e.findViewById(R.id.mobileNumber).getVisibility());

        // An empty surname fails the form's own check: a toast plus an error on the field, and the
        // screen stays open.
        surname.setText("");
        e.findViewById(R.id.save).performClick();
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter your surname", surname.getError().toString());

        surname.setText("Shah");
        ((EditText) e.findViewById(R.id.education)).setText("B.Com");
        e.findViewById(R.id.dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so index 4 is the fifth month, which the field shows
        // as 05.
        date.updateDate(1990, 4, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(e, R.id.dob).equals("15/05/1990"));
        e.findViewById(R.id.chooseImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Hands back what the image picker returns: a list of Uris under the intent_path extra,
        // here the one small PNG written by the base class.
        shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", new ArrayList<>(Arrays.asList(picture()))));
        ImageView picture = e.findViewById(R.id.profile_img);
        // The picked file is decoded later, so the save waits until the ImageView holds a bitmap.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        e.findViewById(R.id.save).performClick();
        await(e::isFinishing);

        // The users row, keyed by uid, carries the new full name and an image URL under the
        // server's files path, so the picture was uploaded.
        JsonObject row = server.db.table("users", "uid").get(ravi.get("uid").getAsString());
        assertEquals("Ravi Shah", row.get("name").getAsString());
        assertTrue(row.get("image").getAsString().startsWith(server.base() + "/files/"));
        // On resume the first profile screen fetches again, showing the new name and a details
        // text of education and birth date on two lines.
        c.resume();
        await(() -> text(p, R.id.name).equals("Ravi Shah"));
        assertEquals("Education: B.Com\nDOB: 15/05/1990", text(p, R.id.details));
    }
}
