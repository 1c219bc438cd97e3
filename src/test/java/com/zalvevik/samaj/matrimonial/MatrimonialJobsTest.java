package com.zalvevik.samaj.matrimonial;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.matrimonial.MatrimonialFragment;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.samaj.UiTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue [G]: matrimonial profiles, browsed, opened, added, edited, shared, removed, and opened from a notification. */
public class MatrimonialJobsTest extends UiTestBase {

    JsonObject me, kiran, surat, vapi;

    @Before
    public void seed() {
        MatrimonialFragment.search = "";
        me = user("Ravi", "9800000001");
        kiran = user("Kiran", "9800000002");
        surat = samaj("Agarwal Samaj Surat");
        vapi = samaj("Agarwal Samaj Vapi");
        member(me, surat, 1, 0);
        member(me, vapi, 1, 0);
        member(kiran, surat, 1, 0);
        signIn(me, surat);
    }

    /** The date of birth of someone that many years and days old, as the form writes it. */
    static String born(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** A profile of the owner, shared into the samajs. */
    JsonObject profile(JsonObject owner, String name, String dob, JsonObject... samajs) {
        JsonObject m = new JsonObject();
        String[][] fields = {{"name", name}, {"dob", dob}, {"father", "Mahesh " + name.split(" ")[1]}, {"mother", "Meena"},
                {"gender", "Female"}, {"education", "B.Com"}, {"height", "5 ft 3 in"}, {"curr_loc", "Surat"}, {"native_loc", "Bardoli"},
                {"mobile", "9825012345"}, {"annual_income", ""}, {"self_work", "Accountant"}, {"image", ""}};
        for (String[] f : fields) m.addProperty(f[0], f[1]);
        m.addProperty("uid", owner.get("uid").getAsString());
        m.addProperty("sid", samajs[0].get("sid").getAsString());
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

    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view) != null);
        return a;
    }

    /** Opens the drawer's item and waits for its list to load. */
    static RecyclerView screen(MainActivity a, int item, String title) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> title.contentEquals(a.getTitle()) && !texts(a.findViewById(R.id.content_frame)).contains("Loading..."));
        return a.findViewById(R.id.content_frame).findViewById(R.id.recycler_view);
    }

    static String shown(Activity a, RecyclerView list) {
        layout(a);
        return texts(list);
    }

    @Test
    public void job1_browseSamajProfilesAndMineWithPagingAndSearch() {
        for (int i = 1; i <= 30; i++) profile(kiran, String.format("Bride %02d", i), born(22, i), surat);
        profile(me, "Asha Shah", born(25, 40), surat, vapi);
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        profile(kiran, "Pooja Vapiwala", born(23, 1), vapi);
        MainActivity a = main();

        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");
        assertEquals(30, list.getAdapter().getItemCount());
        String card = texts(row(a, list, "Neha Mehta"));
        assertEquals("Neha Mehta (27)\n(Surat)\nMother: Meena\nFather: Mahesh Mehta\nEducation: B.Com\nDOB: " + born(27, 100)
                + "\nHeight: 5 ft 3 in\n", card);
        list.scrollToPosition(29);
        layout(a);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 32);
        assertFalse(shown(a, list).contains("Pooja"));

        Menu menu = menu(a, R.id.toolbar);
        menu.performIdentifierAction(R.id.action_search, 0);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("mehta", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(shown(a, list).contains("Neha Mehta (27)"));
        menu.findItem(R.id.action_search).collapseActionView();

        MatrimonialFragment.search = "";
        RecyclerView mine = screen(a, R.id.nav_my_matrimonials, "My Matrimonials");
        assertEquals(1, mine.getAdapter().getItemCount());
        assertTrue(shown(a, mine).contains("Asha Shah (25)"));
    }

    @Test
    public void job2_openAProfileWithAllItsDetailsAndEditForItsOwner() {
        JsonObject asha = profile(me, "Asha Shah", born(25, 40), surat);
        asha.addProperty("annual_income", "6 lakh");
        asha.addProperty("gotra_self", "Garg");
        profile(kiran, "Neha Mehta", born(27, 100), surat);
        MainActivity a = main();
        RecyclerView list = screen(a, R.id.nav_matrimonial, "Samaj Matrimonial");

        row(a, list, "Asha Shah").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("fragment", -1));
        MatrimonialActivity view = Robolectric.buildActivity(MatrimonialActivity.class, intent).setup().get();
        View page = view.findViewById(R.id.content_frame1);
        waitUntil(() -> texts(page).contains("Gotra (Self): Garg"));
        assertEquals("Asha Shah (25)\nGender: Female\nDate of Birth: " + born(25, 40) + "\nHeight: 5 ft 3 in\nEducation: B.Com\n"
                + "Work: Accountant\nAnnual Income: 6 lakh\nCurrent Location: Surat\nNative Place: Bardoli\nFather: Mahesh Shah\n"
                + "Mother: Meena\nMobile: 9825012345\nGotra (Self): Garg\nEdit\n", texts(page));

        row(a, list, "Neha Mehta").performClick();
        MatrimonialActivity other = Robolectric.buildActivity(MatrimonialActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> texts(other.findViewById(R.id.content_frame1)).contains("Mother: Meena"));
        assertEquals(View.GONE, other.findViewById(R.id.edit).getVisibility());
    }
}
