/*
 * Drives the members screen of MainActivity under Robolectric against rows seeded on the server.
 * The first test runs as an admin and covers ordering, the first page of 30 and the paged rest,
 * toolbar search, the designation spinners, promoting a member, removing a member and opening a
 * profile. The second covers what a member without admin rights sees, leaving the samaj, and a
 * refusal by the server once admin rights are withdrawn. openMembers seeds and signs in, then
 * hands the activity to showMembers, which opens the list. The search text lives in a static field
 * of MembersFragment, so clearSearch empties it after every test to stop a filter leaking into the
 * next one.
 */
package com.zalvevik.samaj.main;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.members.MembersFragment;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the members screen, its search and paging, and the admin actions on a member's card. */
public class MembersTest extends MainTestBase {

    /**
     * Filled by openMembers, so these stay null in any test that skips it.
     */
    JsonObject ravi, sita;

    @After
    public void clearSearch() {
        MembersFragment.search = "";
    }

    /**
     * isadmin goes to the signed-in user's membership, so 1 shows the admin controls and 0 hides
     * them. Ravi gets the location shown on his card as "(Navsari)" and a did of 3, which his
     * spinner shows as Secretary.
     */
    private MainActivity openMembers(int isadmin) {
        member(me, samaj, 1, isadmin);
        List<JsonObject> p = people(1, "Ravi", "Sita");
        ravi = p.get(0);
        sita = p.get(1);
        ravi.addProperty("location", "Navsari");
        membership(ravi).addProperty("did", 3);
        signIn(me, samaj);
        return showMembers(open());
    }

    private static MainActivity showMembers(MainActivity a) {
        nav(a, R.id.nav_members);
        // Waiting for Sita's card as well as the title proves the rows are bound, not just that
        // the fragment switched.
        waitUntil(() -> "Members".equals(a.getTitle().toString()) && texts(a, R.id.title).contains("Sita Patel"));
        return a;
    }

    /**
     * Counts the rows loaded into the adapter so far, not only those on screen.
     */
    private static int count(MainActivity a) {
        return list(a).getAdapter().getItemCount();
    }

    @Test
    public void membersListSearchPagingAndAdminActions() {
        // 33 extra people (Z10 to Z42), plus Ravi, Sita and the signed-in user, make 36, more than
        // the first page of 30, so a second page of 6 must load.
        for (int i = 10; i < 43; i++) people(1, "Z" + i);
        MainActivity a = openMembers(1);
        assertEquals(Arrays.asList("Asha Patel", "Ravi Patel", "Sita Patel"), texts(a, R.id.title).subList(0, 3));
        assertEquals("(Navsari)", ((TextView) card(a, "Ravi Patel").findViewById(R.id.location)).getText().toString());
        assertEquals(30, count(a));
        // paging: scrolling to the end loads the rest
        RecyclerView r = list(a);
        r.scrollToPosition(29);
        list(a);
        // Advancing the main looper lets work posted after the scroll run before the count is
        // polled.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> count(a) == 36);

        // search from the toolbar, a search without a match, and closing the search
        toolbarItem(a, R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbarItem(a, R.id.action_search).getActionView();
        settle();
        // Ravi's name does not contain "navsari", so the single hit shows the search also matches
        // the location.
        search.setQuery("navsari", true);
        waitUntil(() -> count(a) == 1);
        assertEquals("Ravi Patel", texts(a, R.id.title).get(0));
        // false sets the text without submitting; the empty-state message still has to appear.
        search.setQuery("Nobody", false);
        TextView error = a.findViewById(R.id.errorTv);
        waitUntil(() -> "There are no members to show".equals(error.getText().toString()));
        toolbarItem(a, R.id.action_search).collapseActionView();
        // Collapsing returns to the unfiltered first page of 30 and empties the static search
        // field.
        waitUntil(() -> count(a) == 30);
        assertEquals("", MembersFragment.search);

        // designations: the spinner shows Ravi's and Sita's none, and a touched spinner sets Sita's
        Spinner ravis = card(a, "Ravi Patel").findViewById(R.id.designationSpinner);
        // The spinner's 6 entries arrive later than the card, so the selected item is checked only
        // once they are there.
        waitUntil(() -> ravis.getAdapter() != null && ravis.getAdapter().getCount() == 6);
        assertEquals("Secretary", ravis.getSelectedItem().toString());
        Spinner sitas = card(a, "Sita Patel").findViewById(R.id.designationSpinner);
        assertEquals("", sitas.getSelectedItem().toString());
        long now = SystemClock.uptimeMillis();
        sitas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sitas.setSelection(4);
        waitUntil(() -> "Sita Patel is set Treasurer".equals(ShadowToast.getTextOfLatestToast()));
        // Position 4 is stored as did "4" on Sita's membership row, the same choice the toast
        // names as Treasurer.
        assertEquals("4", field(membership(sita), "did"));

        // make admin (confirmed), then the buttons swap
        View ravisCard = card(a, "Ravi Patel");
        ravisCard.findViewById(R.id.makeAdmin).performClick();
        answer("Make Admin to Ravi Patel", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Ravi Patel is made Admin.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", field(membership(ravi), "isadmin"));
        assertEquals(View.VISIBLE, ravisCard.findViewById(R.id.removeAdmin).getVisibility());
        assertEquals(View.GONE, ravisCard.findViewById(R.id.makeAdmin).getVisibility());

        // remove a member from the overflow (confirmed)
        card(a, "Sita Patel").findViewById(R.id.overflow).performClick();
        clickPopupItem("Delete");
        answer("Remove Sita Patel from Samaj?", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Sita Patel is removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(membership(sita));
        assertFalse(texts(a, R.id.title).contains("Sita Patel"));
        assertEquals(View.VISIBLE, card(a, "Ravi Patel").findViewById(R.id.removeAdmin).getVisibility()); // rows bound again

        // a member's profile from the avatar
        card(a, "Ravi Patel").findViewById(R.id.media).performClick();
        // Building ProfileActivity from the started intent checks that the intent carries enough
        // to load Ravi's name.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> "Ravi Patel".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
    }

    /** A member who is no admin sees no admin actions and may only leave; a revoked admin is refused. */
    @Test
    public void memberLeavesAndRevokedAdminIsRefused() {
        // With isadmin 0, every admin control on another member's card is hidden, while the
        // designation still shows as plain text.
        MainActivity a = openMembers(0);
        View ravisCard = card(a, "Ravi Patel");
        for (int id : new int[]{R.id.makeAdmin, R.id.removeAdmin, R.id.designationSpinner, R.id.overflow})
            assertTrue(ravisCard.findViewById(id).getVisibility() != View.VISIBLE);
        assertEquals("Secretary", ((TextView) ravisCard.findViewById(R.id.designation)).getText().toString());
        // Asha Patel is the signed-in user, so deleting that card means leaving the samaj, and her
        // own membership row goes.
        card(a, "Asha Patel").findViewById(R.id.overflow).performClick();
        clickPopupItem("Delete");
        answer("Remove Asha Patel from Samaj?", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Asha Patel is removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(membership(me));
        a.finish();

        // an admin whose admin role was taken away meanwhile
        member(me, samaj, 1, 1);
        MainActivity admin = showMembers(open());
        // Admin rights are withdrawn on the server after the screen was built with them, so Make
        // Admin still shows, but the request is refused and Sita stays at "0".
        membership(me).addProperty("isadmin", 0);
        card(admin, "Sita Patel").findViewById(R.id.makeAdmin).performClick();
        answer("Make Admin to Sita Patel", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "You are not authorized.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", field(membership(sita), "isadmin"));
    }

    /**
     * Reads the ListView of the latest popup window and clicks the first item whose toString
     * equals title. Throws an AssertionError naming the title when no item matches.
     */
    private static void clickPopupItem(String title) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, 0);
                return;
            }
        throw new AssertionError("no " + title);
    }
}
