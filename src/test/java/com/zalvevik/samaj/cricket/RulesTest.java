/*
 * Checks who may change a tournament and when, from one seed shared by every test. The seed is a
 * tournament with Surat Strikers (given asha) in Group A and Bardoli Bulls (given bhavin) in Group
 * B. Bhavin is a player of Surat Strikers, and one unstarted match is set between the two teams.
 * assertEditing walks from the tournament through a group and a team to its roster, comparing each
 * edit control's visibility with the expected value. The toss test first makes the server refuse
 * changes and then reruns that walk. A third test checks how a new match's team picker opens.
 */
package com.zalvevik.samaj.cricket;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.GroupViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.AddNewMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group.TeamSelectionViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

/**
 * The role and status gates the jobs rest on: only the tournament's admins edit, and only until it
 * starts (a match's toss); a refused change says "You are not authorized.". And the team picker of
 * a new match: it opens on the other side's group and its teams open with the tournament.
 */
public class RulesTest extends CricketTestBase {

    /**
     * Set in seedTeams. match is kept so a test can change its fields after screens are already
     * open.
     */
    private JsonObject cup, strikers, match;

    @Before
    public void seedTeams() {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        JsonObject a = group(cup, "Group A"), b = group(cup, "Group B");
        strikers = team(cup, a, "Surat Strikers", "Adajan", asha);
        // Both teams get an image URL served by the test server.
        strikers.addProperty("image", server.fileUrl("strikers.png"));
        JsonObject bulls = team(cup, b, "Bardoli Bulls", "Bardoli", bhavin);
        bulls.addProperty("image", server.fileUrl("bulls.png"));
        JsonObject player = new JsonObject();
        // Makes bhavin a player of Surat Strikers, the single roster row that assertEditing
        // expects.
        player.addProperty("tid", id(strikers, "tid"));
        player.addProperty("uid", id(bhavin, "uid"));
        server.db.table("team_players", "id").insert(player);
        match = new JsonObject();
        match.addProperty("toid", id(cup, "toid"));
        match.addProperty("tid1", id(strikers, "tid"));
        match.addProperty("tid2", id(bulls, "tid"));
        // Status 0 means the match has not started, so editing is still open.
        match.addProperty("status", 0);
        server.db.table("matches", "mid").insert(match);
    }

    /** The screen says the server refused the change. */
    private static void refused() {
        // Waits for the refusal toast, then resets the shadow toasts so the next refused() cannot
        // pass on this same one.
        waitUntil(() -> "You are not authorized.".equals(toast()));
        ShadowToast.reset();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** Whether the tournament's screens offer to change it, from the tournament down to a player. */
    private void assertEditing(JsonObject user, int admin, int players) {
        TournamentViewActivity screen = tournamentScreen(user, 1, 0);
        View groups = tab(screen, "GROUPS").getView();
        assertEquals(admin, shown(groups, R.id.fab));
        // Overflow is checked on the second of the two groups, the last one, which is where the
        // delete option appears.
        assertEquals(admin, shown(row(rows(groups, 2), 1), R.id.overflow));
        assertEquals(admin, shown(tab(screen, "SPONSORS").getView(), R.id.fab));
        click(row(rows(groups, 2), 0), R.id.card_view);
        GroupViewActivity group = next(screen, GroupViewActivity.class);
        View teams = tab(group, "GROUP A").getView();
        assertEquals(admin, shown(teams, R.id.fab));
        assertEquals(admin, shown(row(rows(teams, 1), 0), R.id.overflow));
        click(row(rows(teams, 1), 0), R.id.card_view);
        TeamViewActivity team = next(group, TeamViewActivity.class);
        assertEquals(admin, shown(team.getWindow().getDecorView(), R.id.edit));
        View roster = tab(team, "PLAYERS").getView();
        assertEquals(players, shown(roster, R.id.fab));
        assertEquals(admin, shown(row(rows(roster, 1), 0), R.id.overflow));
        assertEquals(admin, shown(row(rows(roster, 1), 0), R.id.captain_select));
        assertEquals(admin, shown(tab(team, "SPONSORS").getView(), R.id.fab));
    }

    @Test
    public void aMemberWhoIsNotAnAdminIsOfferedNoChange() {
        // For chetan, every control is hidden, roster add included.
        assertEditing(chetan, View.GONE, View.GONE);
    }

    @Test
    public void aTossLocksEditingInBothAreasAndARefusalSaysSo() throws Exception {
        // The group screen is opened before the toss, so its rows still offer delete when the
        // change is tried.
        TournamentViewActivity screen = tournamentScreen(asha, 1, 0);
        View groups = tab(screen, "GROUPS").getView();
        click(row(rows(groups, 2), 0), R.id.card_view);
        GroupViewActivity group = next(screen, GroupViewActivity.class);
        RecyclerView teams = rows(tab(group, "GROUP A").getView(), 1);

        // the toss of the match, as the scoring screens record it
        match.addProperty("tid_toss", id(strikers, "tid"));
        // A toss and status 1 mark the match as started. They are set on the seeded record while
        // the screens stay open.
        match.addProperty("tid_bat", id(strikers, "tid"));
        match.addProperty("status", 1);
        click(row(teams, 0), R.id.overflow);
        popup("Delete");
        confirm(BUTTON_POSITIVE);
        // The server refuses to remove the team from its group, so Surat Strikers keeps gid "1".
        refused();
        assertEquals("1", strikers.get("gid").getAsString());
        // Closing the group screen returns to the tournament, whose group list is used next.
        group.finish();
        // Deleting the last group is refused too, leaving both groups in the table.
        click(row(rows(groups, 2), 1), R.id.overflow);
        confirm(BUTTON_POSITIVE);
        refused();
        assertEquals(2, server.db.table("groups", "gid").rows.size());

        // The tournaments list now labels the started tournament ONGOING.
        assertEquals("ONGOING", text(row(rows(cricket(asha).findViewById(R.id.content_frame), 1), 0), R.id.status));
        // After the toss, asha sees every edit control hidden except the roster's add button.
        assertEditing(asha, View.GONE, View.VISIBLE);
    }

    @Test
    public void teamPickerOpensOnTheOtherSidesGroupAndItsTeamsKnowTheTournament() {
        TournamentViewActivity screen = tournamentScreen(asha, 1, 0);
        View fixtures = tab(tab(screen, "MATCHES").getView(), "UPCOMING").getView();
        click(fixtures, R.id.fab);
        AddNewMatchActivity add = next(screen, AddNewMatchActivity.class);
        click(add.getWindow().getDecorView(), R.id.team_layout_a);
        TeamSelectionViewActivity pick = next(add, TeamSelectionViewActivity.class);
        View all = tab(pick, "ALL").getView();
        // Picking the first of the two teams under ALL fills side A with Bardoli Bulls.
        click(row(rows(all, 2), 0), R.id.select);
        assertEquals("Bardoli Bulls", text(add.getWindow().getDecorView(), R.id.name_a));

        click(add.getWindow().getDecorView(), R.id.team_layout_b);
        pick = next(add, TeamSelectionViewActivity.class);
        ViewPager pager = pick.findViewById(R.id.container);
        waitUntil(() -> pager.getAdapter() != null);
        // With side A taken from Group B, the picker for side B opens on GROUP B.
        assertEquals("GROUP B", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        View inB = tab(pick, "GROUP B").getView();
        // Tapping the team's image opens its team screen. There asha still sees edit, because this
        // match has not started.
        click(row(rows(inB, 1), 0), R.id.circle_image);
        TeamViewActivity team = next(pick, TeamViewActivity.class);
        assertEquals("Bardoli Bulls", text(team.getWindow().getDecorView(), R.id.name));
        assertEquals(View.VISIBLE, shown(team.getWindow().getDecorView(), R.id.edit));
    }
}
