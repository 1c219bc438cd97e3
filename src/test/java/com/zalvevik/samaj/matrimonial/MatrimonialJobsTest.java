/*
 * Exercises the matrimonial feature end to end under Robolectric. It covers the Samaj Matrimonial
 * and My Matrimonials lists in MainActivity's drawer and the MatrimonialActivity pages chosen by
 * the fragment extra: 5 for details, 8 for a new profile and 112 from a notification. It also
 * covers sharing through ShareActivity and removals from the row's overflow menu behind confirm
 * dialogs. seed runs before each test: it resets MatrimonialFragment's static search, makes Ravi a
 * member of Surat and Vapi and Kiran a member of Surat, and signs Ravi in to Surat. profile and
 * share write rows straight into the server's matrimonials and samaj_matrimonials tables, and
 * shares reads back which samajs a profile is in.
 */
package com.zalvevik.samaj.matrimonial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.matrimonial.MatrimonialFragment;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.share_activity.ShareActivity;
import com.zalvevik.samaj.samaj.UiTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [G]: matrimonial profiles, browsed, opened, added, edited, shared, removed, and opened from a notification. */
public class MatrimonialJobsTest extends UiTestBase {

    /**
     * Filled by seed; mySuratMembership is kept so tests can flip the signed-in user's admin flag
     * in Surat.
     */
    JsonObject me, kiran, surat, vapi, mySuratMembership;

    @Before
    public void seed() {
        // search is static and would otherwise carry a filter from an earlier test into this one's
        // lists.
        MatrimonialFragment.search = "";
        me = user("Ravi", "9800000001");
        kiran = user("Kiran", "9800000002");
        surat = samaj("Agarwal Samaj Surat");
        vapi = samaj("Agarwal Samaj Vapi");
        mySuratMembership = member(me, surat, 1, 0);
        member(me, vapi, 1, 0);
        member(kiran, surat, 1, 0);
        signIn(me, surat);
    }

    /** The date of birth of someone that many years and days old, as the form writes it. */
    static String born(int years, int days) {
        // Counts back from now by calendar fields, so born(25, 40) is 25 years and then 40 more
        // days ago. A negative days value moves forward instead: born(18, -1) turns 18 tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Locale.US fixes the digits, whatever the JVM's default locale is.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** A profile of the owner, shared into the samajs. */
    JsonObject profile(JsonObject owner, String name, String dob, JsonObject... samajs) {
        JsonObject m = new JsonObject();
        // The father is "Mahesh" plus the name's second word, so name must contain a space: "Asha
        // Shah" gives "Mahesh Shah", while a one-word name throws ArrayIndexOutOfBoundsException.
        String[][] fields = {{"name", name}, {"dob", dob}, {"father", "Mahesh " + name.split(" ")[1]}, {"mother", "Meena"},
                {"gender", "Female"}, {"education", "B.Com"}, {"height", "5 ft 3 in"}, {"curr_loc", "Surat"}, {"native_loc", "Bardoli"},
                {"mobile", "9825012345"}, {"annual_income", ""}, {"self_work", "Accountant"}, {"image", ""}};
        for (String[] f : fields) m.addProperty(f[0], f[1]);
        m.addProperty("uid", owner.get("uid").getAsString());
        // The row's own sid is the first samaj passed, so at least one is required; every samaj
        // passed, the first included, also gets a samaj_matrimonials row.
        m.addProperty("sid", samajs[0].get("sid").getAsString());
        // share reads m's mid, which this method never sets itself, so the insert has to come
        // before the share calls.
        server.db.table("matrimonials", "mid").insert(m);
        for (JsonObject s : samajs) share(m, s);
        return m;
    }

    void share(JsonObject m, JsonObject s) {
        JsonObject row = new JsonObject();
        row.addProperty("mid", m.get("mid").getAsString());
        row.addProperty("sid", s.get("sid").getAsString());
        server.db.table("samaj_matrimonials", "id").insert(row);
    }

    /**
     * setup takes the activity through create, start and resume; the wait ends once content_frame
     * holds a recycler view.
     */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view) != null);
        return a;
    }

    /** Opens the drawer's item and waits for its list to load. */
    static RecyclerView screen(MainActivity a, int item, String title) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Waiting until "Loading..." is gone means the first page has arrived; a check on the
        // title alone could pass before the data did.
        waitUntil(() -> title.contentEquals(a.getTitle()) && !texts(a.findViewById(R.id.content_frame)).contains("Loading..."));
        return a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view);
    }

    static String shown(Activity a, RecyclerView list) {
        // Lays the activity out first so that rows just loaded or filtered are bound before their
        // text is read.
        layout(a);
        return texts(list);
    }

    @Test
    public void job1_browseSamajProfilesAndMineWithPagingAndSearch() {
        // 30 brides plus Asha and Neha make 32 profiles in Surat, while Pooja and Priya are in
        // Vapi only. The first page holds 30, so scrolling to its end should load the last 2.
        for (int i = 1; i <= 30; i++) profile(kiran, String.format("Bride %02d", i), born(22, i), surat);
        profile(me, "Asha Shah", born(25, 40), surat, vapi);
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        profile(kiran, "Pooja Vapiwala", born(23, 1), vapi);
        profile(me, "Priya Shah", born(24, 5), vapi);
        MainActivity a = main();

        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        assertEquals(30, list.getAdapter().getItemCount());
        String card = texts(row(a, list, "Neha Mehta"));
        // The photo arrives separately from the text, so the drawable is awaited before the list
        // moves on.
        waitUntil(() -> ((ImageView) row(a, list, "Neha Mehta").findViewById(R.id.media)).getDrawable() != null);
        // The bracketed age comes from the dob: born(27, 100) gives 27.
        assertEquals("Neha Mehta (27)\n(Surat)\nMother: Meena\nFather: Mahesh Mehta\nEducation: B.Com\nDOB: " + born(27, 100)
                + "\nHeight: 5 ft 3 in\n", card);
        list.scrollToPosition(29);
        layout(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 32); // not Pooja, of the other samaj

        Menu menu = menu(a, R.id.toolbar);
        // The search item is expanded and the UI settled before its SearchView is given a query.
        menu.performIdentifierAction(R.id.action_search, 0);
        settle();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("mehta", false);
        // false sets the text without submitting, so the list filters as the text changes.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(shown(a, list).contains("Neha Mehta (27)"));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("bride 07", false);
        waitUntil(() -> shown(a, list).contains("Bride 07 (22)")); // still filters after another drawer action
        assertEquals(1, list.getAdapter().getItemCount());
        menu.findItem(R.id.action_search).collapseActionView();

        RecyclerView mine = screen(a, R.id.nav_my_matrimonials, "My Matrimonials");
        // Both profiles owned by the signed-in user are listed, whichever samaj they are in: Asha
        // (Surat and Vapi) and Priya (Vapi).
        assertEquals(2, mine.getAdapter().getItemCount());
        assertTrue(shown(a, mine).contains("Asha Shah (25)"));
        menu.performIdentifierAction(R.id.action_search, 0);
        settle();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("priya", false);
        waitUntil(() -> mine.getAdapter().getItemCount() == 1);
        assertTrue(shown(a, mine).contains("Priya Shah (24)"));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("asha", false);
        waitUntil(() -> shown(a, mine).contains("Asha Shah (25)")); // still filters after another drawer action
        assertEquals(1, mine.getAdapter().getItemCount());
        settle();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("mehta", false);
        // Neha belongs to Kiran, so "mehta" matches none of the user's own profiles and the empty
        // message shows.
        waitUntil(() -> texts(a.findViewById(R.id.content_frame)).contains("There are no profiles to show"));
    }

    /** A server error on the list says so, and paging goes on once the server answers again. */
    @Test
    public void serverErrorIsShownAndPagingGoesOnAfterIt() {
        // 31 profiles leave exactly 1 for the second page, so a final count of 31 proves that page
        // arrived after the error.
        for (int i = 1; i <= 31; i++) profile(kiran, String.format("Bride %02d", i), born(22, i), surat);
        MainActivity a = main();
        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        // samaj.server is pointed elsewhere only while the second page is requested, so that load
        // fails, and it is restored before the next attempt.
        String base = System.getProperty("samaj.server");
        System.setProperty("samaj.server", base + "/api/none?path="); // the stand-in has no endpoint "none": 404
        list.scrollToPosition(29);
        layout(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> texts(a.findViewById(R.id.content_frame)).contains("Something went wrong"));
        System.setProperty("samaj.server", base);
        // A fresh layout and idle let the list ask for the missing page again.
        layout(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 31);
    }

    @Test
    public void job2_openAProfileWithAllItsDetailsAndEditForItsOwner() {
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat);
        asha.addProperty("annual_income", "6 lakh");
        asha.addProperty("gotra_self", "Garg");
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        MainActivity a = main();
        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");

        // Clicking a row starts MatrimonialActivity with fragment 5, the detail page, which is
        // then built from that intent.
        row(a, list, "Asha Shah").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("fragment", -1));
        MatrimonialActivity view = Robolectric.buildActivity(MatrimonialActivity.class, intent).setup().get();
        View page = view.findViewById(R.id.content_frame1);
        waitUntil(() -> texts(page).contains("Gotra (Self): Garg"));
        // Empty fields such as birth time are left out, and Edit appears because the signed-in
        // user owns Asha.
        assertEquals("Asha Shah (25)\nGender: Female\nDate of Birth: " + born(25, 40) + "\nHeight: 5 ft 3 in\nEducation: B.Com\n"
                + "Work: Accountant\nAnnual Income: 6 lakh\nCurrent Location: Surat\nNative Place: Bardoli\nFather: Mahesh Shah\n"
                + "Mother: Meena\nMobile: 9825012345\nGotra (Self): Garg\nEdit\n", texts(page));

        row(a, list, "Neha Mehta").performClick();
        MatrimonialActivity other = Robolectric.buildActivity(MatrimonialActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> texts(other.findViewById(R.id.content_frame1)).contains("Mother: Meena"));
        // Neha belongs to Kiran, so the edit button is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.edit).getVisibility());
    }

    static void save(Activity a) {
        field(a, R.id.save).performClick();
    }

    /** Picks the photo with the form's picker and waits for it to show. */
    static void pickPhoto(Activity a) throws Exception {
        pick(a, R.id.chooseImage, image("photo", Color.MAGENTA));
        ImageView photo = field(a, R.id.profile_img);
        // Waits until the picked image is drawn as a bitmap, so save sees the photo.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    static MatrimonialActivity open(JsonObject profile, int fragment) {
        // The profile travels as JSON in the matrimonial extra, with the page in fragment;
        // "Mother:" showing means the details are loaded.
        Intent intent = new Intent().putExtra("matrimonial", profile.toString()).putExtra("fragment", fragment);
        MatrimonialActivity m = Robolectric.buildActivity(MatrimonialActivity.class, intent).setup().get();
        waitUntil(() -> texts(m.findViewById(R.id.content_frame1)).contains("Mother:"));
        return m;
    }

    /** Taps the row's menu button; chooses the item of that title when one is given. Returns the items shown. */
    static String popup(Activity a, View row, String title) {
        // The popup adds a window, so the number of views before the click is the index of the new
        // window after it.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        int before = wm.getViews().size();
        row.findViewById(R.id.overflow).performClick();
        shadowOf(a.getMainLooper()).idle();
        ListView items = find(wm.getViews().get(before), ListView.class);
        StringBuilder shown = new StringBuilder();
        // Titles are joined with "|" in menu order, and listing stops right after the chosen item.
        // With a null title nothing is clicked and every item is listed, for example "Remove from
        // all Samaj|Delete profile|".
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String t = ((MenuItem) items.getAdapter().getItem(i)).getTitle().toString();
            shown.append(t).append('|');
            if (t.equals(title)) {
                items.performItemClick(null, i, 0);
                break;
            }
        }
        return shown.toString();
    }

    /**
     * Searches depth-first in pre-order: returns v itself when it matches, otherwise the first
     * match among its children in order, or null if there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Answers the confirm dialog, whose title it checks. */
    static void confirm(Activity a, String title, int button) {
        // The title is checked in the dialog's own text before any button is pressed, so an
        // unexpected dialog fails rather than being answered.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(title));
        dialog().getButton(button).performClick();
        // Idling the main looper runs the button's handler and anything it posts before the caller
        // checks the outcome.
        shadowOf(a.getMainLooper()).idle();
    }

    List<JsonObject> shares(JsonObject profile) {
        return server.db.table("samaj_matrimonials", "id").where(r -> r.get("mid").getAsString().equals(profile.get("mid").getAsString()));
    }

    @Test
    public void job3_addProfileWithDateOfBirthPhotoAndIncome() throws Exception {
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        MainActivity a = main();
        screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        waitUntil(() -> a.fab.getVisibility() == View.VISIBLE);
        a.fab.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Fragment 8 is the new-profile form, titled New Matrimonial Profile.
        assertEquals(8, intent.getIntExtra("fragment", -1));
        MatrimonialActivity m = Robolectric.buildActivity(MatrimonialActivity.class, intent).setup().get();
        assertEquals("New Matrimonial Profile", m.getTitle().toString());

        String[][] form = {{"name", "Asha Shah"}, {"btime", "06:30"}, {"bplace", "Surat"}, {"height", "5 ft 4 in"}, {"education", "M.Com"},
                {"work", "Teacher"}, {"income", "6 lakh"}, {"curr_location", "Surat"}, {"village", "Bardoli"}, {"father", "Mahesh Shah"},
                {"father_work", "Trader"}, {"mother", "Meena Shah"}, {"mobile", "98250 1234O"}, {"gotra_self", "Garg"}};
        // Each form key is also the view's resource id name, looked up with getIdentifier.
        for (String[] f : form) type(m, m.getResources().getIdentifier(f[0], "id", m.getPackageName()), f[1]);
        m.findViewById(R.id.female).performClick();
        field(m, R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -26);
        birth.add(Calendar.DAY_OF_MONTH, -50);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the date picked
        // is 26 years and 50 days ago.
        picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(m.getMainLooper()).idle();
        assertEquals(born(26, 50), ((EditText) field(m, R.id.dob)).getText().toString());
        save(m); // the mobile number has a letter O for a zero
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        // No wait is needed here: the error and the toast are already shown when save returns.
        assertEquals("Not a valid mobile number", error(m, R.id.mobile));

        type(m, R.id.mobile, "98250 12340");
        pickPhoto(m);
        save(m);
        View page = m.findViewById(R.id.content_frame1);
        // An age of 26 from the picked date shows the profile was saved and the detail page shown.
        waitUntil(() -> texts(page).contains("Asha Shah (26)"));
        assertTrue(texts(page), texts(page).contains("Gender: Female\nDate of Birth: " + born(26, 50) + "\nBirth Time: 06:30\nBirth Place: Surat\n"
                + "Height: 5 ft 4 in\nEducation: M.Com\nWork: Teacher\nAnnual Income: 6 lakh\nCurrent Location: Surat\nNative Place: Bardoli\n"
                + "Father: Mahesh Shah\nFather's Work: Trader\nMother: Meena Shah\nMobile: 98250 12340\nGotra (Self): Garg\n"));
        JsonObject added = server.db.table("matrimonials", "mid").first(r -> r.get("name").getAsString().equals("Asha Shah"));
        // The new row belongs to the signed-in user and stores the typed income.
        assertEquals(me.get("uid").getAsString() + "|6 lakh", added.get("uid").getAsString() + "|" + added.get("annual_income").getAsString());
        assertTrue(added.get("image").getAsString().startsWith(server.base() + "/files/"));
        // A new profile is shared into the samaj the user is signed in to, Surat.
        assertEquals(surat.get("sid").getAsString(), shares(added).get(0).get("sid").getAsString());
    }

    @Test
    public void job4_ownerEditsProfileIncomeAndPhoto() throws Exception {
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat);
        MatrimonialActivity m = open(asha, 5);
        m.findViewById(R.id.edit).performClick();
        // Waiting for the income field means the edit form is shown.
        waitUntil(() -> field(m, R.id.income) != null);
        assertEquals("Mahesh Shah", ((EditText) field(m, R.id.father)).getText().toString());
        // An empty name fails with its own field error as well as the generic toast.
        type(m, R.id.name, "");
        save(m);
        assertEquals("Enter the name", error(m, R.id.name));
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());

        type(m, R.id.name, "Asha M. Shah");
        type(m, R.id.education, "M.Com");
        type(m, R.id.income, "7 lakh");
        pickPhoto(m);
        save(m);
        View page = m.findViewById(R.id.content_frame1);
        waitUntil(() -> texts(page).contains("Asha M. Shah (25)"));
        assertTrue(texts(page).contains("Education: M.Com\nWork: Accountant\nAnnual Income: 7 lakh\n"));
        // The server row holds the edits, while gender, untouched here, stays Female.
        assertEquals("Asha M. Shah|7 lakh|Female", asha.get("name").getAsString() + "|" + asha.get("annual_income").getAsString()
                + "|" + asha.get("gender").getAsString());
        assertTrue(asha.get("image").getAsString().startsWith(server.base() + "/files/"));
    }

    @Test
    public void job5_shareMyProfileIntoMyOtherSamaj() {
        JsonObject jain = samaj("Jain Samaj Navsari"), pending = samaj("Patel Samaj Bardoli");
        member(me, jain, 1, 0);
        // jain is an approved membership and pending is not; only Surat, Vapi and Jain are
        // offered, 3 rows, and no Patel samaj.
        member(me, pending, 0, 0);
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat);
        MainActivity a = main();
        RecyclerView mine = screen(a, R.id.nav_my_matrimonials, "My Matrimonials");
        row(a, mine, "Asha Shah").findViewById(R.id.share).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(9, intent.getIntExtra("fragment", -1));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        RecyclerView list = share.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Share Asha Shah", share.getTitle().toString());
        // Surat already has the profile, so its button reads Shared, while Jain offers Share.
        assertEquals("Agarwal Samaj Surat\nSurat\nShared\n", texts(row(share, list, "Agarwal Samaj Surat")));
        assertEquals("Jain Samaj Navsari\nSurat\nShare\n", texts(row(share, list, "Jain Samaj Navsari")));
        assertFalse(texts(list).contains("Patel"));

        row(share, list, "Jain Samaj Navsari").findViewById(R.id.share).performClick();
        waitUntil(() -> texts(row(share, list, "Jain Samaj Navsari")).contains("Shared"));
        // The new share is Asha's second row, and it points at Jain.
        assertEquals(2, shares(asha).size());
        assertEquals(jain.get("sid").getAsString(), shares(asha).get(1).get("sid").getAsString());
    }

    @Test
    public void job6_removeFromThisSamajFromAllAndDeleteEachAfterItsConfirm() {
        // Asha is shared into both Surat and Vapi, so each removal can be told apart by what
        // remains.
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat, vapi);
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        MainActivity a = main();
        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");

        popup(a, row(a, list, "Asha Shah"), "Remove from this Samaj");
        // The negative answer keeps both shares.
        confirm(a, "Remove Profile?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, shares(asha).size());
        popup(a, row(a, list, "Asha Shah"), "Remove from this Samaj");
        confirm(a, "Remove Profile?", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "Asha Shah is removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(a, list).contains("Asha"));
        // Removing from this samaj drops only Surat's share, and Vapi's remains.
        assertEquals(vapi.get("sid").getAsString(), shares(asha).get(0).get("sid").getAsString());

        RecyclerView mine = screen(a, R.id.nav_my_matrimonials, "My Matrimonials");
        popup(a, row(a, mine, "Asha Shah"), "Remove from all Samaj");
        confirm(a, "Remove from all Samaj?", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> shares(asha).isEmpty());
        // With no shares left, the profile still exists and stays in My Matrimonials.
        assertTrue(shown(a, mine).contains("Asha Shah"));

        popup(a, row(a, mine, "Asha Shah"), "Delete profile");
        confirm(a, "Delete Profile?", AlertDialog.BUTTON_POSITIVE);
        // After the delete only Neha is left in the matrimonials table.
        waitUntil(() -> server.db.table("matrimonials", "mid").rows.size() == 1);
        waitUntil(() -> !shown(a, mine).contains("Asha"));
    }

    @Test
    public void job7_notificationOfAProfileOpensIt() {
        JsonObject neha = profile(kiran, "Neha Mehta", born(27, 100), surat);
        JsonObject n = new JsonObject();
        // dataid carries the profile's mid, and screen 112 routes a click on the card to that
        // profile.
        String[][] fields = {{"uid", me.get("uid").getAsString()}, {"sid", surat.get("sid").getAsString()}, {"title", "New profile"},
                {"msg", "Neha Mehta is added to Agarwal Samaj Surat"}, {"image", ""}, {"dataid", neha.get("mid").getAsString()},
                {"created", "2026-12-01 10:00:00"}};
        for (String[] f : fields) n.addProperty(f[0], f[1]);
        n.addProperty("screen", 112);
        server.db.table("notifications", "nid").insert(n);
        MainActivity a = main();
        menu(a, R.id.toolbar).performIdentifierAction(R.id.notification, 0);
        waitUntil(() -> "Notifications".contentEquals(a.getTitle()) && texts(a.findViewById(R.id.content_frame)).contains("Neha Mehta is added"));
        RecyclerView list = a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view);
        row(a, list, "Neha Mehta is added").findViewById(R.id.cardView).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(112, intent.getIntExtra("fragment", -1));
        // The extra must start with mid as its first JSON member. The prefix is {"mid":" (8
        // characters), then the mid, then a closing quote, so a mid of "12" gives a length of 9 +
        // 2 = 11.
        assertEquals("{\"mid\":\"" + neha.get("mid").getAsString() + "\"", intent.getStringExtra("matrimonial").substring(0, 9 + neha.get("mid").getAsString().length()));
        MatrimonialActivity m = Robolectric.buildActivity(MatrimonialActivity.class, intent).setup().get();
        View page = m.findViewById(R.id.content_frame1);
        waitUntil(() -> texts(page).contains("Neha Mehta (27)"));
        assertTrue(texts(page).contains("Father: Mahesh Mehta\nMother: Meena\nMobile: 9825012345\n"));
    }

    @Test
    public void ageComesFromTheDateOfBirth() {
        profile(kiran, "Riya Desai", born(18, 1), surat);
        // born(18, 1) turned 18 yesterday and shows 18; born(18, -1) turns 18 tomorrow and shows
        // 17; born(0, 200) is under a year old and shows 0.
        profile(kiran, "Sara Desai", born(18, -1), surat); // 18 tomorrow
        profile(kiran, "Mira Joshi", born(0, 200), surat);
        JsonObject undated = profile(kiran, "Tara Modi", "", surat);
        MainActivity a = main();
        String cards = shown(a, screen(a, R.id.nav_matrimonial, "Samaj Matrimonial"));
        assertTrue(cards, cards.contains("Riya Desai (18)\n") && cards.contains("Mira Joshi (0)\n")
                && cards.contains("Sara Desai (17)\n"));
        // An empty dob leaves empty brackets on the card.
        assertTrue(cards.contains("Tara Modi ()\n"));
        MatrimonialActivity m = open(undated, 5);
        assertEquals(View.VISIBLE, m.findViewById(R.id.name).getVisibility());
        // On the detail page the undated profile shows the bare name and no date-of-birth line.
        assertTrue(texts(m.findViewById(R.id.content_frame1)).startsWith("Tara Modi\nGender: Female\nHeight"));
    }

    @Test
    public void onlyTheOwnerSharesOrDeletesAndAnAdminRemovesFromTheSamaj() {
        profile(me, "Asha Shah", born(25, 40), surat);
        JsonObject neha = profile(kiran, "Neha Mehta", born(27, 100), surat);
        MainActivity a = main();
        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        // The owner's row in the samaj list offers all three removals and a share button, while
        // Kiran's row shows neither the overflow nor share.
        assertEquals("Remove from this Samaj|Remove from all Samaj|Delete profile|", popup(a, row(a, list, "Asha Shah"), null));
        assertEquals(View.VISIBLE, row(a, list, "Asha Shah").findViewById(R.id.share).getVisibility());
        assertEquals(View.GONE, row(a, list, "Neha Mehta").findViewById(R.id.overflow).getVisibility());
        assertEquals(View.GONE, row(a, list, "Neha Mehta").findViewById(R.id.share).getVisibility());
        RecyclerView mine = screen(a, R.id.nav_my_matrimonials, "My Matrimonials");
        // My Matrimonials does not offer removal from one samaj.
        assertEquals("Remove from all Samaj|Delete profile|", popup(a, row(a, mine, "Asha Shah"), null));

        // made an admin of the samaj: another's profile can be removed from it, no more
        mySuratMembership.addProperty("isadmin", 1);
        // After isadmin is set on the server row and the activity refreshes, Prefs.isAdmin turning
        // true shows the new role was read.
        a.refresh();
        waitUntil(() -> Prefs.get().isAdmin());
        list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        assertEquals(View.GONE, row(a, list, "Neha Mehta").findViewById(R.id.share).getVisibility());
        // popup stops listing at the chosen item, so this string covers the items up to and
        // including Remove from this Samaj.
        assertEquals("Remove from this Samaj|", popup(a, row(a, list, "Neha Mehta"), "Remove from this Samaj"));
        confirm(a, "Remove Profile?", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> shares(neha).isEmpty());
        // The profile row itself remains; it is found by identity with the object the test
        // inserted.
        assertEquals(1, server.db.table("matrimonials", "mid").where(m -> m == neha).size());

        // the server refuses one who is no longer admin
        share(neha, surat);
        list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        // The role is withdrawn after the list loaded as admin, so the menu still offers the
        // removal, but the server refuses it and the share stays.
        mySuratMembership.addProperty("isadmin", 0);
        popup(a, row(a, list, "Neha Mehta"), "Remove from this Samaj");
        confirm(a, "Remove Profile?", AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "You are not authorized.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shares(neha).size());
    }

    @Test
    public void aMissingFathersNameIsRefused() {
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat);
        // Fragment 8 with no matrimonial extra opens the empty add form.
        MatrimonialActivity add = Robolectric.buildActivity(MatrimonialActivity.class, new Intent().putExtra("fragment", 8)).setup().get();
        type(add, R.id.name, "Riya Desai");
        type(add, R.id.mobile, "9825012345");
        save(add);
        assertEquals("Enter the father's name", error(add, R.id.father));
        assertEquals("Please check the errors above", ShadowToast.getTextOfLatestToast());
        // Only Asha's row remains, because the refused form sent nothing.
        assertEquals(1, server.db.table("matrimonials", "mid").rows.size());

        MatrimonialActivity edit = open(asha, 5);
        edit.findViewById(R.id.edit).performClick();
        shadowOf(edit.getMainLooper()).idle();
        type(edit, R.id.father, "");
        save(edit);
        assertEquals("Enter the father's name", error(edit, R.id.father));
        // blanks pass the form; the server refuses them and the form stays with its message
        type(edit, R.id.father, "  ");
        // Clearing toasts first means the awaited toast can only come from this save.
        ShadowToast.reset();
        save(edit);
        waitUntil(() -> "Changes could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open after the refusal, and the server row keeps the old father's name.
        assertTrue(field(edit, R.id.father).isShown());
        assertEquals("Mahesh Shah", asha.get("father").getAsString());
    }
}
