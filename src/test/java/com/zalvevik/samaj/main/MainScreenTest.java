/*
 * Robolectric tests of MainActivity against the in-memory server database. Each test first seeds
 * rows (the samaj, membership rows through member and people, posts, notifications), then signs in
 * and opens the screen through MainTestBase.open, which waits until the header name and the
 * requests counter have loaded. The tests then check the header, toolbar badges, drawer item
 * visibility, snackbars and the intents the screen starts. Rows must be seeded before open(),
 * because a running screen only sees later changes on a header refresh or when it is opened again.
 */
package com.zalvevik.samaj.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.activities.start_activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 of the main screen: samaj and roles, membership, switching screens, header and drawer actions. */
public class MainScreenTest extends MainTestBase {

    /** Job 1: the samaj, my roles and the counters load into the header, drawer and toolbar. */
    @Test
    public void loadsSamajRolesAndCounters() throws Exception {
        File logo = File.createTempFile("logo", ".png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        samaj.addProperty("logo", "file://" + logo.getAbsolutePath());
        // Here the fourth argument to member is 1, and the tests treat it as the admin flag;
        // people passes 0. This makes me an approved admin, so the requests badge and the admin
        // drawer items show.
        member(me, samaj, 1, 1);
        // Three approved members plus me make the members counter read 4.
        people(1, "Ravi", "Sita", "Mohan");
        // Two pending requests make the requests badge read 2.
        people(0, "Kiran", "Lata");
        for (String t : new String[]{"Welcome", "New post", "New member"}) {
            JsonObject n = new JsonObject();
            n.addProperty("uid", field(me, "uid"));
            n.addProperty("title", t);
            server.db.table("notifications", "nid").insert(n);
        }
        JsonObject shared = new JsonObject();
        shared.addProperty("mid", 1);
        shared.addProperty("sid", field(samaj, "sid"));
        server.db.table("samaj_matrimonials", "id").insert(shared);
        signIn(me, samaj);

        MainActivity a = open();
        assertEquals("Patel Samaj", header(a, R.id.name));
        assertEquals("Surat", header(a, R.id.location));
        assertEquals("2", badge(a, R.id.requests));
        // Three notification rows were inserted above, so the badge reads 3.
        assertEquals("3", badge(a, R.id.notification));
        // badge returns "" when the badge view is hidden, so the chat badge is not shown at all.
        assertEquals("", badge(a, R.id.chat));
        assertEquals("4", ((TextView) drawerItem(a, R.id.nav_members).getActionView()).getText().toString());
        // The single samaj_matrimonials row that links mid 1 to this samaj gives the count of 1.
        assertEquals("1", ((TextView) drawerItem(a, R.id.nav_matrimonial).getActionView()).getText().toString());
        assertTrue(Prefs.get().isAdmin() && Prefs.get().isApproved() && !Prefs.get().isDeveloper());
        for (int id : new int[]{R.id.nav_members, R.id.nav_samaj_news, R.id.nav_sad_news, R.id.nav_gallery, R.id.nav_matrimonial})
            assertTrue(drawerItem(a, id).isVisible());
        assertTrue(toolbarItem(a, R.id.requests).isVisible());
        assertFalse(toolbarItem(a, R.id.action_search).isVisible());
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        ImageView logoView = a.findViewById(R.id.nav_view).getRootView().findViewById(R.id.logo);
        View header = (View) logoView.getParent();
        waitUntil(() -> header.getBackground() instanceof BitmapDrawable);
        // The source logo is 40 pixels wide, but the header background is 150 wide, so the header
        // holds a bitmap the app made from the logo, not the file as written.
        assertEquals(150, ((BitmapDrawable) header.getBackground()).getBitmap().getWidth());
        assertTrue(logoView.getDrawable() != null);
    }

    /** Job 2: "Get Membership" sends a request, which then waits; once approved it says so once. */
    @Test
    public void membershipRequestThenApproval() {
        people(1, "Ravi");
        signIn(me, samaj);
        // the request fails while the server can't find the samaj, and can be sent again later
        MainActivity failed = open();
        // Removing the samaj row makes the membership request fail. The row is kept so it can be
        // put back before the next open.
        JsonObject stored = server.db.table("samajs", "sid").rows.remove(0);
        // snackbar_action is the "Get Membership" action of the snackbar that open() has already
        // shown.
        failed.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> "Couldn't send request at this time".equals(ShadowToast.getTextOfLatestToast()));
        server.db.table("samajs", "sid").rows.add(stored);
        failed.finish();

        MainActivity a = open();
        assertEquals("Get Membership", snackbar(a));
        assertFalse(drawerItem(a, R.id.nav_members).isVisible());
        a.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> "Pending membership approval.".equals(snackbar(a)));
        // The members row the app inserted for my request; it starts unapproved.
        JsonObject request = server.db.table("members", "rid").first(m -> field(m, "uid").equals(field(me, "uid")));
        assertEquals("0", field(request, "approved"));
        a.finish();

        // A fresh open still shows the pending state, so the state comes from the stored row and
        // not from the earlier screen.
        assertEquals("Pending membership approval.", snackbar(open()));
        // Approving the request row found above; the next open must report the approval.
        request.addProperty("approved", 1);
        MainActivity approved = open();
        assertEquals("Membership approved!", snackbar(approved));
        assertTrue(drawerItem(approved, R.id.nav_members).isVisible());
        // The approval message is shown only once: a third open shows no snackbar.
        assertEquals("", snackbar(open()));
    }

    /** Job 3: the drawer, the toolbar items and the fragment extra switch screens; the fab opens each screen's form. */
    @Test
    public void switchesScreensAndFabForms() {
        member(me, samaj, 1, 1);
        people(1, "Ravi");
        post(1, "Diwali dinner on Sunday");
        post(6, "New committee elected");
        signIn(me, samaj);
        MainActivity a = open();
        // Posts load asynchronously, so the test waits for both the title and both rows.
        waitUntil(() -> "All Posts".equals(a.getTitle().toString()) && texts(a, R.id.postText).size() == 2);
        // Both posts share a created time, yet the one inserted later is listed first.
        assertEquals(Arrays.asList("New committee elected", "Diwali dinner on Sunday"), texts(a, R.id.postText));
        assertFab(a, NewPostActivity.class, "pcid", 1);

        // Each row holds the item id, the expected title, the form the fab opens (null means no
        // fab) and the int extra that form gets. For example, Sad News opens NewPostActivity with
        // pcid 3.
        Object[][] screens = {
                {R.id.nav_samaj_news, "Samaj News", NewPostActivity.class, 6},
                {R.id.requests, "Requests", null, 0},
                {R.id.nav_sad_news, "Sad News", NewPostActivity.class, 3},
                {R.id.notification, "Notifications", null, 0},
                {R.id.nav_matrimonial, "Samaj Matrimonial", MatrimonialActivity.class, 8},
                {R.id.nav_my_matrimonials, "My Matrimonials", MatrimonialActivity.class, 8},
                {R.id.nav_members, "Members", null, 0}};
        for (Object[] s : screens) {
            int id = (Integer) s[0];
            // The requests and notification entries are toolbar action views, so their views are
            // clicked; every other entry is a drawer item.
            if (id == R.id.requests || id == R.id.notification) toolbarItem(a, id).getActionView().performClick();
            else nav(a, id);
            waitUntil(() -> s[1].equals(a.getTitle().toString()));
            // Only the two matrimonial lists and the members list show search, and those hide the
            // requests item.
            boolean listScreen = id == R.id.nav_matrimonial || id == R.id.nav_my_matrimonials || id == R.id.nav_members;
            assertEquals(s[1] + " search", listScreen, toolbarItem(a, R.id.action_search).isVisible());
            assertEquals(s[1] + " requests", !listScreen, toolbarItem(a, R.id.requests).isVisible());
            if (s[2] == null) assertTrue(s[1] + " has no fab", a.fab.getVisibility() != View.VISIBLE);
            else assertFab(a, (Class<?>) s[2], s[2] == NewPostActivity.class ? "pcid" : "fragment", (Integer) s[3]);
        }

        // a notification opens samaj news by the fragment extra; its fab writes samaj news too
        MainActivity news = open(new Intent().putExtra("fragment", 216));
        // Opened with fragment 216, the screen lists only the pcid 6 post.
        waitUntil(() -> "Samaj News".equals(news.getTitle().toString())
                && Collections.singletonList("New committee elected").equals(texts(news, R.id.postText)));
        assertFab(news, NewPostActivity.class, "pcid", 6);
    }

    /**
     * Inserts a post by me in this samaj. pcid picks the screen that lists it: 1 for All Posts and
     * 6 for Samaj News.
     */
    private void post(int pcid, String text) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", field(me, "uid"));
        p.addProperty("sid", field(samaj, "sid"));
        p.addProperty("pcid", pcid);
        p.addProperty("type", "image");
        p.addProperty("image", "");
        p.addProperty("text", text);
        p.addProperty("visibility", "Members");
        p.addProperty("created", "2026-12-01 10:00:00");
        server.db.table("posts", "pid").insert(p);
    }

    /**
     * Checks that the fab is visible and that tapping it starts the form with the expected extra.
     */
    private static void assertFab(MainActivity a, Class<?> form, String extra, int value) {
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        a.fab.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(form.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to -1, so a missing extra fails against the values used here (0
        // and up).
        assertEquals(value, started.getIntExtra(extra, -1));
    }

    /** Job 4: header logo, header refresh, share, rate us, back and logout. */
    @Test
    public void headerAndDrawerActions() {
        member(me, samaj, 1, 1);
        people(0, "Kiran");
        signIn(me, samaj);
        MainActivity a = open();
        // The single pending request of Kiran.
        assertEquals("1", badge(a, R.id.requests));

        a.findViewById(R.id.nav_view).getRootView().findViewById(R.id.logo).performClick();
        // Tapping the logo starts SamajActivity; it is built from that started intent to check
        // that it shows this samaj.
        SamajActivity page = Robolectric.buildActivity(SamajActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Patel Samaj", ((TextView) page.findViewById(R.id.name)).getText().toString());

        // A second request is added while the screen is open; only the header refresh below makes
        // it appear.
        people(0, "Lata");
        a.findViewById(R.id.nav_view).getRootView().findViewById(R.id.refresh).performClick();
        waitUntil(() -> "2".equals(badge(a, R.id.requests)));

        nav(a, R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser, and the ACTION_SEND intent is wrapped in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Patel Samaj has joined SamajBook!"));
        // The link ends with the samaj's sid as the referrer.
        assertTrue(text, text.endsWith("details?id=com.zalvevik.samaj&referrer=" + field(samaj, "sid")));

        nav(a, R.id.nav_rateus);
        assertEquals("market://details?id=com.zalvevik.samaj", shadowOf(a).getNextStartedActivity().getDataString());

        // back: closes the drawer, then goes home, then asks before leaving
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Idling the main looper runs the drawer work that opening and back have queued, before
        // the drawer state is checked.
        shadowOf(a.getMainLooper()).idle();
        a.onBackPressed();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Moving off the home screen so the second back has a screen to return from.
        nav(a, R.id.nav_sad_news);
        waitUntil(() -> "Sad News".equals(a.getTitle().toString()));
        a.onBackPressed();
        waitUntil(() -> "All Posts".equals(a.getTitle().toString()));
        // On the home screen, back asks before leaving, and the negative answer keeps the activity
        // running.
        a.onBackPressed();
        answer("Are you sure you want exit?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());

        // Confirming logout finishes the screen, clears the stored uid and starts the login screen
        // with the mobile field showing.
        nav(a, R.id.nav_logout);
        answer("Do you really want to logout?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(null, Prefs.get().getUid());
        Intent start = shadowOf(a).getNextStartedActivity();
        StartActivity login = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.mobile).getVisibility());
    }

    /** Role gates of the main screen, and a 401 from fetchUserPermissions. */
    @Test
    public void roleGatesAndUnknownUserLogsOut() {
        people(1, "Ravi");
        people(0, "Kiran");
        signIn(me, samaj);
        // neither member nor developer: no members, news, gallery, matrimonial, requests or fab
        MainActivity visitor = open();
        for (int id : new int[]{R.id.nav_members, R.id.nav_samaj_news, R.id.nav_sad_news, R.id.nav_gallery, R.id.nav_matrimonial})
            assertFalse(drawerItem(visitor, id).isVisible());
        // My Matrimonials stays visible even to a visitor.
        assertTrue(drawerItem(visitor, R.id.nav_my_matrimonials).isVisible());
        assertFalse(toolbarItem(visitor, R.id.requests).isVisible());
        assertTrue(visitor.fab.getVisibility() != View.VISIBLE);
        visitor.finish();

        // an approved member who is no admin: the member screens and the fab, no requests
        member(me, samaj, 1, 0);
        MainActivity member = open();
        assertTrue(drawerItem(member, R.id.nav_members).isVisible() && drawerItem(member, R.id.nav_matrimonial).isVisible());
        assertFalse(toolbarItem(member, R.id.requests).isVisible());
        assertEquals(View.VISIBLE, member.fab.getVisibility());
        member.finish();

        // a developer who is no member sees everything, requests included
        server.db.table("members", "rid").rows.clear();
        // Clearing the members table and setting developer on my user row shows that the developer
        // role alone opens every gate.
        me.addProperty("developer", 1);
        MainActivity developer = open();
        for (int id : new int[]{R.id.nav_members, R.id.nav_samaj_news, R.id.nav_gallery, R.id.nav_matrimonial})
            assertTrue(drawerItem(developer, id).isVisible());
        assertTrue(toolbarItem(developer, R.id.requests).isVisible());
        developer.finish();

        // a user the server doesn't know (401) is logged out to the start screen with Prefs cleared
        server.db.table("users", "uid").rows.remove(me);
        // The activity is built directly instead of through open(), which waits for loaded header
        // text; this case waits for the screen to finish instead.
        MainActivity gone;
        synchronized (server.db) {
            gone = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        MainActivity out = gone;
        // The 401 from the server ends the activity, clears the stored uid and starts
        // StartActivity.
        waitUntil(out::isFinishing);
        assertEquals(null, Prefs.get().getUid());
        assertEquals(StartActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }
}
