/*
 * Tests a team's screen and its PLAYERS, SPONSORS and MATCHES tabs. Every test starts with one
 * tournament whose Group A holds Surat Strikers and Navsari Ninjas. Surat Strikers is given bhavin
 * and an image URL, and Navsari Ninjas is given asha with no image. addFrom and add drive the
 * members search: addFrom opens it from a tab's fab, and add adds a member row and waits for its
 * shared mark. Results are checked on screen and against the team_players, team_sponsors and
 * matches tables.
 */
package com.zalvevik.samaj.cricket;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.add_activity_from_users.SearchAddActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;

import org.junit.Before;
import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Jobs 8 to 10 and 12: a team's screen, its players, its sponsors and its matches. */
public class TeamTest extends CricketTestBase {

    private JsonObject cup, strikers, ninjas;

    @Before
    public void seedTeams() {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        JsonObject a = group(cup, "Group A");
        strikers = team(cup, a, "Surat Strikers", "Adajan", bhavin);
        strikers.addProperty("image", server.fileUrl("strikers.png"));
        ninjas = team(cup, a, "Navsari Ninjas", "Navsari", asha);
    }

    /** Opens the members search the fab of the tab starts; it lists the samaj's 4 members. */
    private SearchAddActivity addFrom(TeamViewActivity team, View tab, String title) {
        click(tab, R.id.fab);
        SearchAddActivity add = next(team, SearchAddActivity.class);
        // The search title combines the tab's name and the team, so addFrom fits only Navsari
        // Ninjas.
        assertEquals(title + " | Navsari Ninjas", add.getTitle());
        rows(add.findViewById(R.id.content_frame), 4);
        return add;
    }

    /**
     * Adds the member at the given row and waits until that row's shared mark is visible.
     */
    private static void add(SearchAddActivity screen, RecyclerView list, int row) {
        click(row(list, row), R.id.share);
        waitUntil(() -> row(list, row).findViewById(R.id.shared).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ownerSeesTeamHeaderLogoAndEdit() throws Exception {
        // Index 1 of the two teams is Surat Strikers, which bhavin was given, so bhavin sees edit.
        // Because an image URL is set, the plain image view is hidden and the circle image opens a
        // viewer.
        TeamViewActivity team = teamScreen(bhavin, 2, 1);
        View header = team.getWindow().getDecorView();
        assertEquals("Surat Strikers", text(header, R.id.name));
        assertEquals("Adajan | Group A", text(header, R.id.location));
        assertEquals(View.VISIBLE, header.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.image).getVisibility());
        click(header, R.id.circle_image);
        assertNotNull(topWindow().findViewById(R.id.ib_close));

        // Navsari Ninjas has no image, so the plain image view shows, and bhavin sees no edit.
        team = teamScreen(bhavin, 2, 0);
        header = team.getWindow().getDecorView();
        assertEquals("Navsari Ninjas", text(header, R.id.name));
        assertEquals(View.VISIBLE, header.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void playersAddedCreatedCaptainedRemovedAndOpened() throws Exception {
        TeamViewActivity team = teamScreen(asha, 2, 0);
        View players = tab(team, "PLAYERS").getView();
        // An empty roster shows the intro text in errorTv.
        assertEquals(team.getString(R.string.team_players_intro), text(players, R.id.errorTv));
        SearchAddActivity add = addFrom(team, players, "Players");
        View page = add.findViewById(R.id.content_frame);
        ((SearchView) ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("h", false);
        RecyclerView found = rows(page, 3);
        assertEquals("Chetan Patel", text(row(found, 2), R.id.name));
        add(add, found, 1);
        add(add, found, 2);

        menu(add, R.id.add_new);
        assertEquals("New Player", add.getTitle());
        // Saving the empty player form is refused with a toast.
        menu(add, R.id.save);
        assertEquals("Please check the errors above", toast());
        View form = add.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.firstname)).setText("Esha");
        ((EditText) form.findViewById(R.id.surname)).setText("Desai");
        ((EditText) form.findViewById(R.id.mobileNumber)).setText("9000000005");
        ((EditText) form.findViewById(R.id.email)).setText("esha@example.org");
        menu(add, R.id.save);
        waitUntil(add::isFinishing);
        // Creating a player must leave asha as the signed-in user.
        assertEquals(id(asha, "uid"), Prefs.get().getUid());

        back(team);
        // Two added members plus Esha make three players, shown three to a grid row.
        RecyclerView list = rows(players, 3);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Esha Desai", text(row(list, 2), R.id.title));
        click(row(list, 1), R.id.captain_select);
        waitUntil(() -> row(list, 1).findViewById(R.id.captain_deselect).getVisibility() == View.VISIBLE);
        // The captain flag is stored on the second team_players row.
        assertEquals(1, server.db.table("team_players", "id").rows.get(1).get("captain").getAsInt());
        click(row(list, 0), R.id.overflow);
        popup("Delete");
        assertEquals("Remove Bhavin Patel from this team Permanently?", dialogText());
        confirm(BUTTON_POSITIVE);
        // After Bhavin Patel, the first row, is removed, two players remain. Index 1 then opens
        // the player screen.
        rows(players, 2);
        assertEquals("Bhavin Patel is deleted.", toast());
        click(row(list, 1), R.id.card_view);
        next(team, PlayerViewActivity.class);
    }

    @Test
    public void sponsorsAddedRemovedAndOpened() throws Exception {
        TeamViewActivity team = teamScreen(asha, 2, 0);
        View sponsors = tab(team, "SPONSORS").getView();
        assertEquals(team.getString(R.string.team_sponsors_intro), text(sponsors, R.id.errorTv));
        SearchAddActivity add = addFrom(team, sponsors, "Sponsors");
        // The Sponsors search offers no option to create a new member.
        assertFalse(((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add_new).isVisible());
        RecyclerView found = rows(add.findViewById(R.id.content_frame), 4);
        // Rows 2 and 3 are added, and after the return Chetan Patel is listed first.
        add(add, found, 2);
        add(add, found, 3);

        back(team);
        RecyclerView list = rows(sponsors, 2);
        click(row(list, 0), R.id.overflow);
        popup("Delete");
        assertEquals("Remove Chetan Patel from sponsor?", dialogText());
        confirm(BUTTON_POSITIVE);
        rows(sponsors, 1);
        // Removing Chetan Patel leaves one team_sponsors row.
        assertEquals(1, server.db.table("team_sponsors", "id").rows.size());
        click(row(list, 0), R.id.card_view);
        // The remaining sponsor opens the profile screen with divya's uid in its intent.
        assertEquals(id(divya, "uid"), next(team, ProfileActivity.class).getIntent().getStringExtra("uid"));
    }

    @Test
    public void matchesTabListsTheTeamsFixturesAndOpensOne() {
        JsonObject bulls = team(cup, null, "Bardoli Bulls", "Bardoli", asha);
        fixture(ninjas, strikers, "2026-07-02");
        fixture(strikers, bulls, "2026-07-03");
        fixture(bulls, ninjas, "2026-07-04");
        // Index 1 is Surat Strikers. The fixture on 2026-07-04 does not include it, so its tab
        // lists two matches, with each opponent shown on its own side.
        TeamViewActivity team = teamScreen(asha, 2, 1);
        View matches = tab(team, "MATCHES").getView();
        RecyclerView list = rows(matches, 2);
        assertEquals("Navsari Ninjas", text(row(list, 0), R.id.title));
        assertEquals("Bardoli Bulls", text(row(list, 1), R.id.title2));
        click(row(list, 1), R.id.card_view);
        assertEquals("Surat Strikers vs Bardoli Bulls", next(team, MatchViewActivity.class).getTitle());
    }

    /**
     * Inserts an unstarted (status 0), ten-over league match straight into the matches table, tied
     * to the tournament and the samaj.
     */
    private void fixture(JsonObject team1, JsonObject team2, String date) {
        JsonObject m = new JsonObject();
        m.addProperty("toid", id(cup, "toid"));
        m.addProperty("sid", id(samaj, "sid"));
        m.addProperty("tid1", id(team1, "tid"));
        m.addProperty("tid2", id(team2, "tid"));
        m.addProperty("overs", 10);
        m.addProperty("match_type", "League");
        m.addProperty("date", date);
        m.addProperty("time", "09:00");
        m.addProperty("status", 0);
        server.db.table("matches", "mid").insert(m);
    }
}
