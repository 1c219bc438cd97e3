/*
 * Exercises the samaj screens end to end against the fake server from UiTestBase. These include
 * the chooser, whose main-samaj, samaj, search and my-samaj lists are fragments found by tag;
 * links and a stored sid that open a samaj to join; registering and editing a samaj in the shared
 * create form; and viewing, joining and leaving. Each test seeds rows in server.db, signs in or
 * sets Prefs, builds the real activity with Robolectric and waits on the shown texts before it
 * checks both the UI and the stored rows. The samaj.server system property decides where the app
 * sends its requests, and the offline cases change it.
 */
package com.zalvevik.samaj.samaj;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.AllSamajListFragment;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajViewJoinFragment;
import com.zalvevik.samaj.global.CreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [E]: choose, search, register, view, join, edit and leave a samaj, through the real screens. */
public class SamajJobsTest extends UiTestBase {

    /**
     * The signed-in user in every test, seeded again before each one.
     */
    JsonObject me;

    @Before
    public void seed() {
        // The search text is a static field on the fragment, so it outlives a test; clearing it
        // keeps one test's query from filtering the next test's list.
        AllSamajListFragment.search = "";
        me = user("Ravi", "9800000001");
    }

    /**
     * Adds the main-samaj id and the location to the row made by the base helper. The returned
     * object is the stored row itself, as the later tests show by changing it and seeing the
     * screens follow.
     */
    private JsonObject samaj(String name, int msid, String location) {
        JsonObject s = samaj(name);
        s.addProperty("msid", msid);
        s.addProperty("location", location);
        return s;
    }

    /**
     * Finds a chooser screen by its fragment tag and returns null both when the fragment is absent
     * and before its view exists, so waits can poll it without a null view.
     */
    private static View screen(SamajListActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getView() == null ? null : f.getView();
    }

    private static RecyclerView list(View screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler_view);
    }

    /**
     * setup runs the whole start-up, so the activity has read its Intent's mode, data and Prefs by
     * the time this returns.
     */
    private SamajListActivity chooser(Intent intent) {
        return Robolectric.buildActivity(SamajListActivity.class, intent).setup().get();
    }

    @Test
    public void job1_chooserListsMainSamajsTheirSamajsMineAndOpensLinks() {
        samaj("Agarwal Samaj Surat", 1, "Surat");
        samaj("Agarwal Samaj Vapi", 1, "Vapi");
        JsonObject jain = samaj("Jain Samaj Navsari", 3, "Navsari");
        member(me, jain, 1, 0);
        // Signed in with no current samaj, so the chooser opens on its default list.
        signIn(me, null);

        // the default screen: the main samajs; one opens the list of its samajs
        SamajListActivity a = chooser(new Intent());
        // Tag 7 holds the main samajs. It names one the test never seeded, so the wait also proves
        // the list came from the server.
        waitUntil(() -> screen(a, "7") != null && texts(screen(a, "7")).contains("Patel Samaj"));
        assertEquals("Choose your community", a.getTitle().toString());
        // Opening a main samaj adds tag 10 with only its samajs and sets the title to the main
        // samaj's name: both rows under msid 1 show, the one under 3 does not.
        row(a, list(screen(a, "7")), "Agarwal Samaj").performClick();
        waitUntil(() -> screen(a, "10") != null && texts(screen(a, "10")).contains("Agarwal Samaj Vapi"));
        String agarwal = texts(screen(a, "10"));
        assertTrue(agarwal, agarwal.contains("Agarwal Samaj Surat") && !agarwal.contains("Jain"));
        assertEquals("Agarwal Samaj", a.getTitle().toString());
        // Back pops tag 10 instead of finishing the activity; idle lets the pending fragment
        // transaction run before the check.
        a.onBackPressed(); // back to the main samajs
        shadowOf(a.getMainLooper()).idle();
        assertTrue(screen(a, "10") == null && screen(a, "7") != null && !a.isFinishing());

        // change samaj (mode 1000) lists the samajs of the current main samaj; my samaj (1002) mine
        SamajListActivity change = chooser(new Intent().putExtra("mode", 1000).putExtra("msid", 3));
        // Mode 1000 goes straight to tag 10 for the msid extra, here 3, so only the samaj under 3
        // is listed.
        waitUntil(() -> screen(change, "10") != null && texts(screen(change, "10")).contains("Jain Samaj Navsari"));
        assertFalse(texts(screen(change, "10")).contains("Agarwal"));
        // Mode 1002 opens tag 13 with the samajs the user is a member of.
        SamajListActivity mine = chooser(new Intent().putExtra("mode", 1002));
        waitUntil(() -> screen(mine, "13") != null && texts(screen(mine, "13")).contains("Jain Samaj Navsari"));
        assertEquals("My Samaj", mine.getTitle().toString());

        // the app's share link (referrer) and a samaj link open that samaj to join
        String sid = jain.get("sid").getAsString();
        // The store link carries the sid as its referrer and the app's own scheme carries it in
        // the path; either makes the chooser start the samaj screen in join mode, with the samaj
        // as a JSON string holding that sid.
        for (String link : new String[]{"https://play.google.com/store/apps/details?id=com.zalvevik.samaj&referrer=" + sid,
                "samajbook://samaj/join/" + sid}) {
            Intent opened = shadowOf(chooser(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).getNextStartedActivity();
            assertEquals(SamajActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("join", opened.getStringExtra("mode"));
            assertTrue(opened.getStringExtra("samaj").contains("\"sid\":\"" + sid + "\""));
        }
        // a samaj chosen before signing in is opened again to join
        Prefs.get().setSid(sid);
        // With a sid stored in Prefs, the plain chooser goes on to open that samaj to join.
        Intent stored = shadowOf(chooser(new Intent())).getNextStartedActivity();
        assertEquals(SamajActivity.class.getName(), stored.getComponent().getClassName());
        assertEquals("join", stored.getStringExtra("mode"));
    }

    /** Taps the toolbar's search: the search screen opens. */
    private static SearchView search(SamajListActivity a) {
        // The menu is read only once tag 7 shows.
        waitUntil(() -> screen(a, "7") != null);
        Menu menu = menu(a, android.support.v7.appcompat.R.id.action_bar);
        // Runs the item as a tap would; the search screen, tag 11, opens and the expanded
        // SearchView is taken from the item.
        menu.performIdentifierAction(R.id.action_search, 0);
        waitUntil(() -> screen(a, "11") != null);
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    @Test
    public void job2_searchAllSamajsPagesFiltersAndTellsEmptyAndOffline() {
        // Twelve rows under msid 1 with two-digit suffixes, so a page of 10 leaves 2 for the next
        // page.
        for (int i = 1; i <= 12; i++) samaj(String.format("Agarwal Samaj %02d", i), 1, "Surat");
        samaj("Jain Samaj Vapi", 3, "Vapi");
        signIn(me, null);
        SamajListActivity a = chooser(new Intent());
        SearchView search = search(a);
        waitUntil(() -> texts(screen(a, "11")).contains("Agarwal Samaj 01"));
        assertEquals("Join your community", a.getTitle().toString());
        RecyclerView list = list(screen(a, "11"));

        // two words, as a user types them; then a page of 10 and the next page on scrolling down
        search.setQuery("samaj vapi", false);
        // Both words must match: the count of 1 shows it, since "samaj" alone matches all 13 rows
        // and would fill a page of 10. The match also ignores case, because the rows spell it
        // "Samaj".
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(a, list, "Jain Samaj Vapi");
        search.setQuery("agarwal", false);
        // "agarwal" matches all twelve, and the first page stops at 10.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Records an insert whose range ends past the adapter's count, i.e. rows announced that
        // the adapter does not hold. The page of 2 inserted at 10, with 12 items, is fine because
        // 10 + 2 is not more than 12.
        List<Integer> pastTheEnd = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start + count > list.getAdapter().getItemCount()) pastTheEnd.add(start);
            }
        });
        // Laying out before and after the scroll binds row 9, the last of the page, and the second
        // of idle gives the delayed next-page load time to run.
        layout(a);
        list.scrollToPosition(9);
        layout(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("rows told inserted past the end", new ArrayList<Integer>(), pastTheEnd);

        // No match shows the empty message as a row text.
        search.setQuery("zzz", false);
        waitUntil(() -> texts(screen(a, "11")).contains("There are no samaj here"));
        // From here the app's server address is one that does not answer, so the next query shows
        // the offline message with a visible retry button.
        System.setProperty("samaj.server", "http://127.0.0.1:9");
        search.setQuery("vapi", false);
        waitUntil(() -> texts(screen(a, "11")).contains("Check your Internet connection."));
        assertEquals(View.VISIBLE, screen(a, "11").findViewById(R.id.retry).getVisibility());
    }

    /**
     * Sets the uid directly instead of signing in, then runs the chooser's new-samaj item. The
     * fragment extra must be 0, the value that gives the register form in the shared create
     * activity.
     */
    private CreateActivity registerForm(String uid) {
        Prefs.get().setUid(uid);
        SamajListActivity a = chooser(new Intent());
        waitUntil(() -> screen(a, "7") != null);
        menu(a, android.support.v7.appcompat.R.id.action_bar).performIdentifierAction(R.id.new_samaj, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("fragment", -1));
        CreateActivity c = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        Spinner category = c.findViewById(R.id.category);
        // The category spinner fills from the server; the offline case in the last test shows that
        // a form without these 5 entries is refused.
        waitUntil(() -> category.getAdapter() != null && category.getAdapter().getCount() == 5);
        return c;
    }

    private static void save(CreateActivity c) {
        menu(c, android.support.v7.appcompat.R.id.action_bar).performIdentifierAction(R.id.save, 0);
    }

    /** "approved|isadmin" of the user in the samaj, or null when not a member. */
    private String membership(JsonObject user, JsonObject samaj) {
        // Takes the first row with both ids; if a user had two rows in one samaj, only the first
        // would count.
        for (JsonObject m : server.db.table("members", "rid").rows) {
            if (m.get("uid").getAsString().equals(user.get("uid").getAsString()) && m.get("sid").getAsString().equals(samaj.get("sid").getAsString()))
                return m.get("approved").getAsInt() + "|" + m.get("isadmin").getAsInt();
        }
        return null;
    }

    /**
     * Exact name match over stored rows, or null when there is none.
     */
    private static JsonObject row(List<JsonObject> rows, String name) {
        for (JsonObject r : rows) if (name.equals(r.get("name").getAsString())) return r;
        return null;
    }

    @Test
    public void job3_registerSamajWithCategoryLogoAndFeature() throws Exception {
        CreateActivity c = registerForm(me.get("uid").getAsString());
        assertEquals("Register your Samaj", c.getTitle().toString());
        ((Spinner) c.findViewById(R.id.category)).setSelection(4);
        type(c, R.id.name, "Patel Samaj Bardoli");
        type(c, R.id.email, "patel.bardoli@example.org");
        type(c, R.id.description, "Patels of Bardoli taluka");
        // Location left empty: the form refuses before sending and marks the location field.
        save(c); // the location was left out
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter the location", error(c, R.id.location));

        type(c, R.id.location, "Bardoli");
        // image from the base class makes a picture of one colour; pick hands it back as the
        // chosen logo, then as the cover.
        pick(c, R.id.chooseImage, image("logo", Color.BLUE));
        pick(c, R.id.chooseFeature, image("feature", Color.GREEN));
        ImageView logo = field(c, R.id.profile_img), feature = field(c, R.id.header_cover_image);
        waitUntil(() -> logo.getDrawable() != null && feature.getDrawable() != null);
        save(c);
        // A successful register answers with a dialog naming the samaj and saying it awaits
        // verification; its neutral button closes the form.
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(
                "Patel Samaj Bardoli is successfully registered! And is pending verification.."));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(c::isFinishing);

        JsonObject s = row(server.db.table("samajs", "sid").rows, "Patel Samaj Bardoli");
        // One comparison over the stored row: the location, msid 5 from category index 4, status 0
        // while it awaits verification, then the email and the description.
        assertEquals("Bardoli|5|0|patel.bardoli@example.org|Patels of Bardoli taluka", s.get("location").getAsString() + "|"
                + s.get("msid").getAsInt() + "|" + s.get("status").getAsInt() + "|" + s.get("email").getAsString() + "|" + s.get("description").getAsString());
        // Both pictures were uploaded, so their URLs point under the server's files path.
        assertTrue(s.get("logo").getAsString().startsWith(server.base() + "/files/"));
        assertTrue(s.get("feature").getAsString().startsWith(server.base() + "/files/"));
        // The registering user is stored as approved and admin, 1|1 in approved|isadmin.
        assertEquals("1|1", membership(me, s));

        // another user finds it by searching
        signIn(user("Kiran", "9800000002"), null);
        SamajListActivity other = chooser(new Intent());
        search(other).setQuery("bardoli", false);
        waitUntil(() -> texts(screen(other, "11")).contains("Patel Samaj Bardoli"));
    }

    private SamajActivity view(JsonObject samaj, String mode) {
        // Only the sid goes in the samaj JSON, so every other field on screen comes from the
        // server.
        Intent intent = new Intent().putExtra("samaj", "{\"sid\":\"" + samaj.get("sid").getAsString() + "\"}");
        if (mode != null) intent.putExtra("mode", mode);
        return Robolectric.buildActivity(SamajActivity.class, intent).setup().get();
    }

    /** Taps the picture once it has loaded: a full-screen popup shows it. */
    private static boolean opensFullScreen(SamajActivity a, int picture) {
        View v = a.findViewById(picture);
        // The picture gets its click listener only after it loads, so the tap waits for it.
        waitUntil(v::hasOnClickListeners);
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        // A tap must add exactly one window, and that window must hold the close button; that is
        // how the full-screen popup is told apart from other windows.
        int before = wm.getViews().size();
        v.performClick();
        return wm.getViews().size() == before + 1 && wm.getViews().get(before).findViewById(R.id.ib_close) != null;
    }

    @Test
    public void job4_viewSamajDetailsPicturesRefreshAndUnknown() throws Exception {
        JsonObject s = samaj("Agarwal Samaj Surat", 1, "Surat");
        s.addProperty("updated_by", "secretary@agarwal.org");
        // The pictures are the Uris of generated local files, not uploads.
        s.addProperty("logo", image("logo", Color.BLUE).toString());
        s.addProperty("feature", image("feature", Color.GREEN).toString());
        JsonObject empty = samaj("Jain Samaj", 3, "");
        empty.addProperty("description", "");
        signIn(me, s);

        SamajActivity a = view(s, null);
        waitUntil(() -> texts(a.findViewById(R.id.layout)).contains("Agarwal Samaj Surat"));
        // texts joins every text in the layout with a trailing newline each: name, location,
        // updated_by, and the base helper's default description.
        assertEquals("Agarwal Samaj Surat\nSurat\nsecretary@agarwal.org\nAgarwal Samaj Surat of Surat\n", texts(a.findViewById(R.id.layout)));
        assertTrue(opensFullScreen(a, R.id.profile));
        assertTrue(opensFullScreen(a, R.id.header_cover_image));

        s.addProperty("description", "Agarwals of Surat city");
        // The stored row was changed first, so the new description proves onRefresh fetches again.
        a.onRefresh();
        waitUntil(() -> texts(a.findViewById(R.id.layout)).contains("Agarwals of Surat city"));

        SamajActivity bare = view(empty, null);
        waitUntil(() -> texts(bare.findViewById(R.id.layout)).contains("Jain Samaj"));
        // An empty description and an empty location hide their views.
        assertEquals(View.GONE, bare.findViewById(R.id.description).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.location).getVisibility());

        JsonObject gone = new JsonObject();
        gone.addProperty("sid", "999");
        // A sid with no row on the server: the screen finishes.
        SamajActivity unknown = view(gone, null);
        waitUntil(unknown::isFinishing);
    }

    @Test
    public void job5_joinFromTheLinkAndFromTheChooser() {
        JsonObject s = samaj("Agarwal Samaj Surat", 1, "Surat");
        JsonObject v = samaj("Agarwal Samaj Vapi", 1, "Vapi");
        signIn(me, null);

        SamajActivity a = view(s, "join");
        waitUntil(() -> texts(a.findViewById(R.id.layout)).contains("Agarwal Samaj Surat"));
        // Join mode hides Edit.
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
        // Join stores the sid and the logged-in flag in Prefs, starts the main screen and finishes
        // this one.
        a.findViewById(R.id.join_samaj).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(s.get("sid").getAsString(), Prefs.get().getSid());
        assertTrue(Prefs.get().getLoggedIn());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TextView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.name);
        // The main screen's drawer header shows the joined samaj's name once its data arrives.
        waitUntil(() -> "Agarwal Samaj Surat".contentEquals(header.getText()));

        // in the chooser: main samaj, its samaj, then join it there
        Prefs.get().setLoggedIn(false);
        // With the login flag and sid cleared, the chooser shows its default list instead of
        // opening a stored samaj to join.
        Prefs.get().setSid("");
        SamajListActivity c = chooser(new Intent());
        waitUntil(() -> screen(c, "7") != null && texts(screen(c, "7")).contains("Agarwal Samaj"));
        row(c, list(screen(c, "7")), "Agarwal Samaj").performClick();
        waitUntil(() -> screen(c, "10") != null && texts(screen(c, "10")).contains("Agarwal Samaj Vapi"));
        row(c, list(screen(c, "10")), "Agarwal Samaj Vapi").performClick();
        // Tapping a samaj shows its details in content_frame1 through a join fragment; the loop
        // below finds that fragment among all those added to reach its Join button.
        waitUntil(() -> texts(c.findViewById(R.id.content_frame1)).contains("Agarwal Samaj Vapi of Surat"));
        assertEquals("Agarwal Samaj Vapi", c.getTitle().toString());
        View join = null;
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            if (f instanceof SamajViewJoinFragment) join = f.getView().findViewById(R.id.join_samaj);
        }
        join.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // Joining from the chooser stores the samaj that was tapped, not the one joined earlier.
        assertEquals(v.get("sid").getAsString(), Prefs.get().getSid());
        assertTrue(Prefs.get().getLoggedIn());
    }

    @Test
    public void job6_leaveTheViewedSamajAfterConfirming() {
        JsonObject current = samaj("Agarwal Samaj Surat", 1, "Surat");
        JsonObject other = samaj("Jain Samaj Navsari", 3, "Navsari");
        member(me, current, 1, 0);
        member(me, other, 1, 0);
        signIn(me, current);

        // the other samaj, opened from a notification's logo
        SamajActivity a = view(other, "join");
        View leave = a.findViewById(R.id.leave_samaj);
        // The leave button shows only after the screen has loaded this samaj and the membership.
        waitUntil(() -> leave.getVisibility() == View.VISIBLE);
        leave.performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Leave Jain Samaj Navsari?"));
        // Declining keeps the membership as it was, approved and not admin.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("1|0", membership(me, other));

        leave.performClick();
        // Confirming removes only this samaj's membership row; the current samaj's row stays, and
        // the button hides again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Your membership with this samaj is removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(membership(me, other));
        assertEquals("1|0", membership(me, current));
        waitUntil(() -> leave.getVisibility() == View.GONE);
    }

    @Test
    public void job7_adminEditsSamajWithNewFeatureImage() throws Exception {
        JsonObject s = samaj("Agarwal Samaj Surat", 1, "Surat");
        s.addProperty("logo", image("logo", Color.BLUE).toString());
        member(me, s, 1, 1);
        signIn(me, s);
        // Besides the admin member row, Prefs also marks the user as admin.
        Prefs.get().setIsAdmin(1);

        SamajActivity a = view(s, null);
        waitUntil(() -> texts(a.findViewById(R.id.layout)).contains("Agarwal Samaj Surat"));
        a.findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Edit opens the same create activity with fragment extra 6, the edit form, filled from
        // the samaj.
        assertEquals(6, intent.getIntExtra("fragment", -1));
        CreateActivity c = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        assertEquals("Agarwal Samaj Surat", c.getTitle().toString());
        // The email comes from the base helper's default for the row.
        assertEquals("info@example.org", ((EditText) field(c, R.id.email)).getText().toString());

        // An empty name is refused locally with its own error on the name field.
        type(c, R.id.name, "");
        save(c);
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter the samaj's name", error(c, R.id.name));
        type(c, R.id.name, "Agarwal Samaj Surat City");
        type(c, R.id.location, "Surat City");
        pick(c, R.id.chooseFeature, image("feature", Color.GREEN));
        ImageView feature = field(c, R.id.header_cover_image);
        waitUntil(() -> feature.getDrawable() != null);
        save(c);
        waitUntil(c::isFinishing);
        // The stored row is changed in place: new name and location, and the logo kept as it was
        // because only the cover was picked, while the cover now points to an upload.
        assertEquals("Agarwal Samaj Surat City|Surat City|" + image("logo", Color.BLUE), s.get("name").getAsString() + "|"
                + s.get("location").getAsString() + "|" + s.get("logo").getAsString());
        assertTrue(s.get("feature").getAsString().startsWith(server.base() + "/files/"));
    }

    @Test
    public void formsRefuseABadEmailAndStayOpenWhenTheUploadFails() {
        JsonObject s = samaj("Agarwal Samaj Surat", 1, "Surat");
        member(me, s, 1, 0);
        // offline, the categories never load: the form is refused, not sent
        String online = System.getProperty("samaj.server");
        System.setProperty("samaj.server", "http://127.0.0.1:9");
        CreateActivity offline = Robolectric.buildActivity(CreateActivity.class).setup().get();
        type(offline, R.id.name, "Patel Samaj Bardoli");
        type(offline, R.id.location, "Bardoli");
        type(offline, R.id.email, "patel@bardoli.org");
        save(offline);
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        System.setProperty("samaj.server", online);

        CreateActivity c = registerForm(me.get("uid").getAsString());
        type(c, R.id.name, "Patel Samaj Bardoli");
        type(c, R.id.location, "Bardoli");
        // An address with no top-level domain fails the local email check, while the same address
        // with one passes further down.
        type(c, R.id.email, "patel@bardoli");
        save(c);
        assertEquals("Not a valid email address", error(c, R.id.email));
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());

        // a name of blanks passes the form, and the server refuses it
        type(c, R.id.name, "   ");
        type(c, R.id.email, "patel@bardoli.org");
        save(c);
        waitUntil(() -> "Changes could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        assertEquals(1, server.db.table("samajs", "sid").rows.size());

        // a member who is no admin here: the edit form shows the email check, then the server's refusal
        CreateActivity e = Robolectric.buildActivity(CreateActivity.class, new Intent().putExtra("fragment", 6)
                .putExtra("object", "{\"sid\":\"" + s.get("sid").getAsString() + "\",\"name\":\"Agarwal Samaj Surat\",\"msid\":1,"
                        + "\"location\":\"Surat\",\"email\":\"info@example\"}")).setup().get();
        // The edit form, opened straight from an object JSON, catches the invalid email in it
        // before sending.
        save(e);
        assertEquals("Not a valid email address", error(e, R.id.email));
        type(e, R.id.email, "info@example.org");
        // Reset so the wait below can only see the toast this save produces, not the identical one
        // from the blank-name save.
        ShadowToast.reset();
        save(e);
        waitUntil(() -> "Changes could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(e.isFinishing());
        // The user is a member but not an admin here, so the server keeps the old name.
        assertEquals("Agarwal Samaj Surat", s.get("name").getAsString());
    }
}
