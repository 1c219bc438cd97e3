/*
 * Tests the notifications screen of MainActivity against rows written straight into the server's
 * notifications table. notify builds a row for the signed-in user in a given samaj, with a screen
 * number and a dataid. openNotifications signs in, taps the notification action and waits for the
 * expected number of rows. The first test checks ordering, where a click on each card leads, the
 * card's logo, deleting one row and clearing all of them. The second maps screen values to target
 * activities and their required extras and checks paging. The third covers a developer approving,
 * rejecting and deleting samajs.
 */
package com.zalvevik.samaj.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: my notifications: list, open, open the samaj, delete one, clear all; the developer's samaj checks. */
public class NotificationsTest extends MainTestBase {

    /**
     * sid is the samaj whose id goes on the row. created is the same for every row, and the order
     * asserted later is the reverse of insertion.
     */
    private JsonObject notify(JsonObject sid, String title, String msg, int screen, String dataid) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", field(me, "uid"));
        n.addProperty("sid", field(sid, "sid"));
        n.addProperty("title", title);
        n.addProperty("msg", msg);
        n.addProperty("screen", screen);
        n.addProperty("dataid", dataid);
        n.addProperty("created", "2026-12-01 10:00:00");
        return server.db.table("notifications", "nid").insert(n);
    }

    /**
     * count is the number of rows expected once the first load finishes, so the wait also proves
     * the data arrived.
     */
    private MainActivity openNotifications(int count) {
        signIn(me, samaj);
        MainActivity a = open();
        toolbarItem(a, R.id.notification).getActionView().performClick();
        waitUntil(() -> "Notifications".equals(a.getTitle().toString()) && list(a).getAdapter().getItemCount() == count);
        return a;
    }

    @Test
    public void openDeleteAndClearNotifications() {
        member(me, samaj, 1, 0);
        JsonObject ravi = people(1, "Ravi").get(0);
        JsonObject modh = samaj("Modh Samaj");
        notify(samaj, "Welcome", "Welcome to Patel Samaj", 1, "");
        // Screen 114 with the samaj's sid as dataid is the join case; 111 carries a uid for a
        // profile; 215 leads to the members list.
        notify(modh, "Join Modh Samaj", "Ravi, its creator, invites you", 114, field(modh, "sid"));
        notify(samaj, "Ravi's profile", "Ravi Patel updated his profile", 111, field(ravi, "uid"));
        notify(samaj, "New member", "Ravi Patel is a member now", 215, "");
        MainActivity a = openNotifications(4);
        assertEquals("4", badge(a, R.id.notification));
        // The newest inserted row comes first, the reverse of the notify calls above.
        assertEquals(Arrays.asList("New member", "Ravi's profile", "Join Modh Samaj", "Welcome"), texts(a, R.id.title));
        // approve is a developer action, hidden for this ordinary member.
        assertEquals(View.GONE, card(a, "Join Modh Samaj").findViewById(R.id.approve).getVisibility());

        // each screen goes where it says: members in MainActivity, a profile, a samaj to join
        card(a, "New member").performClick();
        Intent members = shadowOf(a).getNextStartedActivity();
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that bit alone, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, members.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity shown = open(members);
        waitUntil(() -> "Members".equals(shown.getTitle().toString()));
        card(a, "Ravi's profile").performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(field(ravi, "uid"), profile.getStringExtra("uid"));
        card(a, "Join Modh Samaj").performClick();
        // Opening a join notification switches the stored samaj id to the samaj being joined
        // before SamajActivity starts.
        assertEquals(field(modh, "sid"), Prefs.get().getSid());
        SamajActivity join = Robolectric.buildActivity(SamajActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, join.findViewById(R.id.join_samaj).getVisibility());
        // Puts the signed-in samaj back, so the remaining steps act on it rather than on Modh.
        Prefs.get().setSid(field(samaj, "sid"));
        // the card's logo opens the samaj of the notification
        card(a, "Join Modh Samaj").findViewById(R.id.profile).performClick();
        Intent logo = shadowOf(a).getNextStartedActivity();
        // The samaj extra is JSON, and finding the quoted sid pair shows it is the notification's
        // samaj without parsing it.
        assertTrue(logo.getStringExtra("samaj").contains("\"sid\":\"" + field(modh, "sid") + "\""));
        assertEquals("join", logo.getStringExtra("mode"));

        card(a, "Welcome").findViewById(R.id.delete).performClick();
        // The badge follows the count: 4 minus the deleted Welcome row gives 3.
        waitUntil(() -> "3".equals(badge(a, R.id.notification)));
        assertEquals(Arrays.asList("New member", "Ravi's profile", "Join Modh Samaj"), texts(a, R.id.title));

        // clear all asks first: "no" keeps them, "yes" deletes all of mine
        a.findViewById(R.id.clear).performClick();
        answer("All the notifications will be permanently deleted.", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, texts(a, R.id.title).size());
        a.findViewById(R.id.clear).performClick();
        answer("All the notifications will be permanently deleted.", DialogInterface.BUTTON_POSITIVE);
        // Zero notifications show as an empty badge, not "0".
        waitUntil(() -> "".equals(badge(a, R.id.notification)));
        assertEquals(0, texts(a, R.id.title).size());
        // An empty table shows that clearing deleted the rows on the server, not just in the list.
        assertEquals(0, server.db.table("notifications", "nid").rows.size());
    }

    /** Every screen value goes to its target, with the fragment extra; a long list loads by pages. */
    @Test
    public void notificationScreensRouteAndPage() {
        member(me, samaj, 1, 0);
        // 8 filler rows plus the 5 routed ones make 13, so a first page of 10 leaves 3 for the
        // second page.
        for (int i = 1; i <= 8; i++) notify(samaj, "older " + i, "", 0, "");
        // Each route holds a screen value, the expected activity class and an extra that must be
        // present, or null when no extra is checked; 213 and 216 stay in MainActivity.
        Object[][] routes = {{213, MainActivity.class, null}, {216, MainActivity.class, null},
                {112, com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity.class, "matrimonial"},
                {113, com.zalvevik.samaj.activities.main_activity.home.Comments.CommentsActivity.class, "post"},
                {115, com.zalvevik.samaj.activities.cricket.CricketActivity.class, "sid"}};
        for (Object[] r : routes)
            notify(samaj, "screen " + r[0], "", (Integer) r[0], (Integer) r[0] == 113
                    ? "{\"pid\":\"7\",\"sid\":\"1\",\"text\":\"Diwali\",\"gender\":\"Male\"}" : "7");
        MainActivity a = openNotifications(10);
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        List<Integer> wrong = new ArrayList<>(); // inserts reported past the list's end
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // A range whose end passes getItemCount at the moment of the callback was
                // announced before its rows existed, so its start is recorded.
                if (start + count > adapter.getItemCount()) wrong.add(start);
            }
        });
        list(a).scrollToPosition(9);
        list(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list(a).getAdapter().getItemCount() == 13);
        assertEquals(Arrays.asList(), wrong);
        // Scrolls back to the top, where the routed rows (the newest) sit, so their cards are
        // bound for the clicks below.
        list(a).scrollToPosition(0);
        for (Object[] r : routes) {
            card(a, "screen " + r[0]).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), i.getComponent().getClassName());
            assertEquals(r[0], i.getIntExtra("fragment", 0));
            if (r[2] != null) assertTrue(r[0] + " " + r[2], i.hasExtra((String) r[2]));
        }
    }

    /** The developer verifies, rejects and deletes new samaj from their notifications. */
    @Test
    public void developerVerifiesRejectsAndDeletesSamaj() {
        // developer 1 on the signed-in user brings out the approve, reject and disapprove
        // controls; status 0 leaves Modh unverified.
        me.addProperty("developer", 1);
        JsonObject modh = samaj("Modh Samaj");
        modh.addProperty("status", 0);
        JsonObject leva = samaj("Leva Samaj");
        notify(leva, "Samaj verified", "Leva Samaj is verified", 1, "");
        notify(modh, "New samaj", "Modh Samaj was added by its creator Ravi", 1, "");
        MainActivity a = openNotifications(2);
        View created = card(a, "New samaj"), verified = card(a, "Samaj verified");
        assertEquals(View.VISIBLE, created.findViewById(R.id.approve).getVisibility());
        assertEquals(View.VISIBLE, created.findViewById(R.id.reject).getVisibility());
        assertEquals(View.VISIBLE, verified.findViewById(R.id.disapprove).getVisibility());
        assertEquals(View.GONE, verified.findViewById(R.id.reject).getVisibility());

        created.findViewById(R.id.approve).performClick();
        // Approving sets status "1"; disapproving after the confirm sets "-1"; a confirmed reject
        // deletes the samaj outright.
        waitUntil(() -> "1".equals(field(modh, "status")));
        verified.findViewById(R.id.disapprove).performClick();
        answer("Samaj will be rejected! Hidden from everyone!", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "-1".equals(field(leva, "status")));
        created.findViewById(R.id.reject).performClick();
        answer("Samaj will be deleted permanantly", DialogInterface.BUTTON_POSITIVE);
        // Both must hold: the samaj row is gone, and no notification still carries its sid.
        waitUntil(() -> server.db.table("samajs", "sid").get(field(modh, "sid")) == null
                && server.db.table("notifications", "nid").first(n -> field(n, "sid").equals(field(modh, "sid"))) == null);
    }
}
