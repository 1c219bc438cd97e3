/*
 * Robolectric tests drive the cricket screens against the base class's fake server. Each test
 * first inserts its tournament, samaj or notification rows, then signs in and opens activities,
 * because the screens fetch from the server as they open. Navigation is followed by taking the
 * activity the current one started, and lists are read back row by row from the content frame.
 * Across the tests, the last number given to tournament() shows as the status: 0 as UPCOMING, 1 as
 * ONGOING and 2 as FINISHED. The creation test sets the stored admin flag and resets it, because
 * the toolbar's add item follows that flag.
 */
package com.zalvevik.samaj.cricket;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.CricketActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.AddTournamentActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.main_activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 4: cricket opens from the drawer and a notification, lists tournaments, creates and opens one. */
public class TournamentsTest extends CricketTestBase {

    @Test
    public void drawerAndNotificationOpenTheSamajsTournaments() {
        // Both rows belong to the samaj signed in below; Winter League, seeded second and dated
        // later, is expected first in the drawer's list.
        tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        tournament("Winter League", "Navsari", "2026-12-01", 1);
        JsonObject navsari = samaj("Navsari Samaj");
        // The sid is overwritten on the returned row after the call. The drawer's list then holds
        // two rows and the notification's list only this one, so the change must reach the stored
        // tournament.
        tournament("Diwali Trophy", "Navsari", "2026-11-01", 0).addProperty("sid", id(navsari, "sid"));
        JsonObject note = new JsonObject();
        note.addProperty("uid", id(asha, "uid"));
        note.addProperty("sid", id(navsari, "sid"));
        note.addProperty("title", "Diwali Trophy");
        note.addProperty("msg", "The fixtures are out");
        // Tapping the notification must hand this value to CricketActivity as its fragment extra,
        // as checked further down.
        note.addProperty("screen", 115);
        note.addProperty("created", "2026-10-20 09:00:00");
        server.db.table("notifications", "nid").insert(note);
        signIn(asha, samaj);

        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The header shows the samaj name only once the main screen has loaded, so the drawer is
        // used only after that.
        waitUntil(() -> "Zalvevik Samaj".equals(text(drawer.getHeaderView(0), R.id.name)));
        drawer.getMenu().performIdentifierAction(R.id.nav_cricket, 0);
        CricketActivity fromDrawer = next(main, CricketActivity.class);
        assertEquals(1, fromDrawer.getIntent().getIntExtra("msid", 0));
        // Two rows only: Diwali Trophy belongs to the other samaj and must not show.
        RecyclerView list = rows(fromDrawer.findViewById(R.id.content_frame), 2);
        assertEquals("Winter League", text(row(list, 0), R.id.title));
        assertEquals("Monsoon Cup", text(row(list, 1), R.id.title));

        // The notification menu item opens its list in the same content frame, holding the one
        // seeded notification.
        shadowOf(main).clickMenuItem(R.id.notification);
        click(row(rows(main.findViewById(R.id.content_frame), 1), 0), R.id.cardView);
        CricketActivity fromNote = next(main, CricketActivity.class);
        assertEquals(115, fromNote.getIntent().getIntExtra("fragment", 0));
        // Opening the notification also switches the stored samaj to the notification's sid, which
        // is why the list below holds only Diwali Trophy.
        assertEquals(id(navsari, "sid"), Prefs.get().getSid());
        list = rows(fromNote.findViewById(R.id.content_frame), 1);
        assertEquals("Diwali Trophy", text(row(list, 0), R.id.title));
    }

    @Test
    public void browsePagesAndSearches() {
        // Example: i = 12 gives "Monsoon Cup 12" with status 0, and i = 11 gives "League 11" with
        // status 2; only 4, 8 and 12 are named Monsoon Cup.
        for (int i = 1; i <= 12; i++)
            tournament((i % 4 == 0 ? "Monsoon Cup " : "League ") + i, "Surat", "2026-01-" + i, i % 3);
        CricketActivity cricket = cricket(bhavin);
        View screen = cricket.findViewById(R.id.content_frame);
        // Only a first page of ten of the twelve appears; the other two come after scrolling.
        RecyclerView list = rows(screen, 10);
        settle();
        // This user gets no fab on the list.
        assertEquals(View.GONE, screen.findViewById(R.id.fab).getVisibility());
        String[] badges = {"UPCOMING", "FINISHED", "ONGOING"};
        for (int i = 0; i < 3; i++) {
            // Traced: row 0 is "Monsoon Cup 12" (12 % 3 = 0, UPCOMING), row 1 is "League 11" (11 %
            // 3 = 2, FINISHED), and row 2 is "League 10" (10 % 3 = 1, ONGOING).
            assertEquals((i == 0 ? "Monsoon Cup " : "League ") + (12 - i), text(row(list, i), R.id.title));
            assertEquals(badges[i], text(row(list, i), R.id.status));
        }
        // Scrolling far past the tenth row asks for the next page, and a second of idle main
        // looper lets its answer show, giving all twelve rows with League 1 last.
        list.scrollBy(0, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("League 1", text(row(rows(screen, 12), 11), R.id.title));

        SearchView search = (SearchView) ((Toolbar) cricket.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The lowercase query still finds all three Monsoon Cup rows in list order (12, 8, 4), so
        // Monsoon Cup 4 is third.
        search.setQuery("monsoon", false);
        list = rows(screen, 3);
        assertEquals("Monsoon Cup 4", text(row(list, 2), R.id.title));
        // An ampersand in the query must not widen the match: no rows show, and the empty list
        // shows the tournaments intro in errorTv.
        search.setQuery("monsoon & co", false);
        rows(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorTv).getVisibility());
        assertEquals(cricket.getString(R.string.tournaments_intro), text(screen, R.id.errorTv));

        // Clearing the query brings back the unfiltered first page of ten.
        search.setQuery("", false);
        rows(screen, 10);
    }

    @Test
    public void anAdminCreatesTournamentsFromTheMenuAndAMemberHasNoSuchItem() {
        signIn(asha, samaj);
        Prefs.get().setIsAdmin(1); // as MainActivity stores the permissions the server answers
        CricketActivity cricket = cricket(asha);
        View screen = cricket.findViewById(R.id.content_frame);
        // The samaj has no tournaments yet, so the list starts empty.
        rows(screen, 0);
        // The empty name goes first and must be refused before anything is sent; the two real
        // names are then saved in turn.
        for (String name : new String[]{"", "Monsoon Cup", "Winter League"}) {
            menu(cricket, R.id.add_new);
            AddTournamentActivity form = next(cricket, AddTournamentActivity.class);
            View c = form.getWindow().getDecorView();
            ((EditText) c.findViewById(R.id.name)).setText(name);
            ((EditText) c.findViewById(R.id.location)).setText("Surat");
            click(c, R.id.save);
            if (name.isEmpty()) {
                assertEquals("Enter the tournament name", ((EditText) c.findViewById(R.id.name)).getError().toString());
                // No tournaments row means the refused form sent nothing to the server.
                assertEquals(0, server.db.table("tournaments", "toid").rows.size());
            } else {
                waitUntil(form::isFinishing);
            }
            // Returns to CricketActivity, so the next pass opens the menu there again.
            back(cricket);
        }
        RecyclerView list = rows(screen, 2);
        assertEquals("Winter League", text(row(list, 0), R.id.title));
        assertEquals("Monsoon Cup", text(row(list, 1), R.id.title));

        // With the flag reset, the next user is a plain member whose toolbar keeps the add item
        // hidden.
        Prefs.get().setIsAdmin(0);
        CricketActivity member = cricket(bhavin);
        assertFalse(((Toolbar) member.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_new).isVisible());
    }

    @Test
    public void tournamentScreenShowsItsTabs() {
        tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        tournament("Winter League", "Navsari", "2026-12-01", 1);
        TournamentViewActivity screen = tournamentScreen(bhavin, 2, 1);
        assertEquals("Monsoon Cup", text(screen.getWindow().getDecorView(), R.id.name));
        // The second header line joins location, start date and status with " | "; status 0 reads
        // Upcoming here.
        assertEquals("Surat | 2026-07-01 | Upcoming", text(screen.getWindow().getDecorView(), R.id.location));
        TabLayout tabs = screen.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a space, hence the trailing space in the expected string.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(' ');
        assertEquals("MATCHES GROUPS STANDINGS BATTING BOWLING SPONSORS ", titles.toString());
        // The MATCHES page holds its own TabLayout, which fills after the page loads, so the test
        // waits for its first tab.
        TabLayout matchTabs = tab(screen, "MATCHES").getView().findViewById(R.id.tabs);
        waitUntil(() -> matchTabs.getTabCount() > 0);
        assertEquals("UPCOMING", matchTabs.getTabAt(0).getText());
        assertEquals(screen.getString(R.string.groups_intro), text(tab(screen, "GROUPS").getView(), R.id.errorTv));
        // These three pages are only selected: each must open without failing, and nothing on them
        // is checked.
        tab(screen, "STANDINGS");
        tab(screen, "BATTING");
        tab(screen, "BOWLING");
        assertEquals(screen.getString(R.string.sponsors_intro), text(tab(screen, "SPONSORS").getView(), R.id.tvDetail));
    }
}
