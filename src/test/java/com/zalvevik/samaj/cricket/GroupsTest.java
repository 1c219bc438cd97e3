/*
 * Drives the app's group and team screens against the server held in the inherited server field.
 * Each test seeds a tournament, groups and teams, opens the tournament or a group screen as asha,
 * and taps through the real activities. Each screen is reached from the one before through next(),
 * so the steps in a test depend on their order. A list must be loaded with rows() and its expected
 * count before row() reads a card. Results are checked both in the rendered rows and in the server
 * tables.
 */
package com.zalvevik.samaj.cricket;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.add_activity_from_users.SearchAddActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.GroupViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams.AddTeamActivity;

import org.junit.Test;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 5 to 7: a tournament's groups, a group's screen, creating and editing a team. */
public class GroupsTest extends CricketTestBase {

    /**
     * Holds the tournament each test seeds before it opens any screen.
     */
    private JsonObject cup;

    /**
     * Opens the tournament as asha and gives rows() the expected group count for the GROUPS tab.
     * It then taps the card at index row and returns the group screen that the tap starts. The
     * groups argument must match the seeded count.
     */
    private GroupViewActivity groupScreen(int groups, int row) {
        TournamentViewActivity screen = tournamentScreen(asha, 1, 0);
        click(row(rows(tab(screen, "GROUPS").getView(), groups), row), R.id.card_view);
        return next(screen, GroupViewActivity.class);
    }

    @Test
    public void addGroupsInTurnAndDeleteTheLast() {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        View groups = tab(tournamentScreen(asha, 1, 0), "GROUPS").getView();
        SwipeRefreshLayout refresh = groups.findViewById(R.id.swipe_refresh_layout);
        // Adds three groups one tap at a time. Before each tap the loop waits for the refresh to
        // stop, and after it the loop waits for n rows. Each group therefore lands before the next
        // tap, and they come out as Group A, B and C in order.
        for (int n = 1; n <= 3; n++) {
            waitUntil(() -> !refresh.isRefreshing());
            click(groups, R.id.fab);
            rows(groups, n);
        }
        RecyclerView list = rows(groups, 3);
        // Groups are laid out two per grid row.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Group C", text(row(list, 2), R.id.title));
        assertEquals("Teams: 0", text(row(list, 2), R.id.total));
        // Only the last group offers its overflow menu. With three groups, the middle one at index
        // 1 hides it. After Group C is deleted, the same index is last and shows it, as the final
        // check confirms.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.overflow).getVisibility());
        click(row(list, 2), R.id.overflow);
        assertEquals("Delete Group C from tournaments Permanently?", dialogText());
        // Cancelling must keep all three rows and leave the server unchanged.
        confirm(BUTTON_NEGATIVE);
        rows(groups, 3);
        click(row(list, 2), R.id.overflow);
        confirm(BUTTON_POSITIVE);
        list = rows(groups, 2);
        // The server's groups table confirms the delete itself, not just the list.
        assertEquals(2, server.db.table("groups", "gid").rows.size());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.overflow).getVisibility());
    }

    @Test
    public void groupScreenAddsRemovesEditsAndOpensTeams() throws Exception {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        // Two groups, one team in each, and two teams with a null group that the add search should
        // offer.
        JsonObject a = group(cup, "Group A"), b = group(cup, "Group B");
        team(cup, a, "Surat Strikers", "Adajan", asha);
        JsonObject bulls = team(cup, b, "Bardoli Bulls", "Bardoli", asha);
        team(cup, null, "Navsari Ninjas", "Navsari", asha);
        team(cup, null, "Vapi Warriors", "Vapi", asha);
        // Opens the second of two group cards, so the pager must start on GROUP B.
        GroupViewActivity screen = groupScreen(2, 1);
        ViewPager pager = screen.findViewById(R.id.container);
        // The pager's adapter is set only after loading, so the title check waits for it.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("GROUP B", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        View teams = tab(screen, "GROUP B").getView();
        // The header shows how many teams the opened group holds.
        assertEquals("Teams: 1", text(screen.getWindow().getDecorView(), R.id.location));
        assertEquals("Bardoli Bulls", text(row(rows(teams, 1), 0), R.id.title));

        click(teams, R.id.fab);
        SearchAddActivity add = next(screen, SearchAddActivity.class);
        assertEquals("Teams | Group B", add.getTitle());
        View page = add.findViewById(R.id.content_frame);
        // The add search lists the two ungrouped teams, with Navsari Ninjas first.
        assertEquals("Navsari Ninjas", text(row(rows(page, 2), 0), R.id.title));
        // settle() runs before the toolbar's search item is looked up and given a query.
        settle();
        ((SearchView) ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("vapi", false);
        // The lower-case query "vapi" narrows the two teams to Vapi Warriors alone.
        RecyclerView found = rows(page, 1);
        click(row(found, 0), R.id.share);
        // Adding a team is confirmed when its row's shared mark turns visible.
        waitUntil(() -> row(found, 0).findViewById(R.id.shared).getVisibility() == View.VISIBLE);

        back(screen);
        // Back on the group, Bardoli Bulls and the newly added Vapi Warriors make two rows.
        RecyclerView list = rows(teams, 2);
        assertEquals("Vapi Warriors", text(row(list, 1), R.id.title));
        click(row(list, 0), R.id.overflow);
        popup("Delete");
        // The double space is part of the app's message and is matched exactly.
        assertEquals("Remove Bardoli Bulls from  this Group?", dialogText());
        confirm(BUTTON_POSITIVE);
        list = rows(teams, 1);
        // Removing a team from a group leaves the team in place and sets its gid to an empty
        // string. The check reads the seeded bulls object directly.
        assertEquals("", bulls.get("gid").getAsString());

        click(row(list, 0), R.id.overflow);
        popup("Edit");
        AddTeamActivity edit = next(screen, AddTeamActivity.class);
        assertEquals("Edit Team", edit.getTitle());
        assertEquals("Vapi Warriors", text(edit.getWindow().getDecorView(), R.id.name));

        // Opening the team shows its location joined with its group, as "Vapi | Group B".
        click(row(list, 0), R.id.card_view);
        TeamViewActivity team = next(screen, TeamViewActivity.class);
        assertEquals("Vapi | Group B", text(team.getWindow().getDecorView(), R.id.location));
    }

    @Test
    public void createATeamInAGroupThenEditIt() throws Exception {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        group(cup, "Group A");
        group(cup, "Group B");
        GroupViewActivity screen = groupScreen(2, 0);
        View teams = tab(screen, "GROUP A").getView();
        click(teams, R.id.fab);
        SearchAddActivity add = next(screen, SearchAddActivity.class);
        // Three passes through the new-team form. An empty name must be refused. Surat Strikers is
        // saved with an image in the preselected Group A. Navsari Ninjas is saved with the spinner
        // moved to index 0.
        for (String name : new String[]{"", "Surat Strikers", "Navsari Ninjas"}) {
            menu(add, R.id.add_new);
            AddTeamActivity form = next(add, AddTeamActivity.class);
            View c = form.getWindow().getDecorView();
            Spinner group = c.findViewById(R.id.groupSpinner);
            // The spinner holds three entries for two groups. Index 1 is Group A and index 2 is
            // Group B. Index 0 leaves a team out of every group, which is why Navsari Ninjas later
            // appears in the ungrouped add list.
            waitUntil(() -> group.getCount() == 3);
            assertEquals("Group A", group.getSelectedItem());
            if (name.startsWith("N")) group.setSelection(0);
            ((EditText) c.findViewById(R.id.name)).setText(name);
            ((EditText) c.findViewById(R.id.location)).setText("Adajan");
            if (name.startsWith("S")) pickImage(form);
            click(c, R.id.save);
            // An empty name puts an error on the field, and nothing reaches the teams table.
            if (name.isEmpty()) {
                assertEquals("Enter the team name", ((EditText) c.findViewById(R.id.name)).getError().toString());
                assertEquals(0, server.db.table("teams", "tid").rows.size());
            } else {
                waitUntil(form::isFinishing);
            }
        }
        // Only the first saved team picked an image, so the first teams row carries a .jpg path.
        assertTrue(server.db.table("teams", "tid").rows.get(0).get("image").getAsString().endsWith(".jpg"));
        back(add);
        // The add list now holds only Navsari Ninjas, because Surat Strikers joined Group A.
        assertEquals("Navsari Ninjas", text(row(rows(add.findViewById(R.id.content_frame), 1), 0), R.id.title));

        back(screen);
        // Group A now holds one team, Surat Strikers.
        click(row(rows(teams, 1), 0), R.id.card_view);
        TeamViewActivity team = next(screen, TeamViewActivity.class);
        click(team.getWindow().getDecorView(), R.id.edit);
        AddTeamActivity form = next(team, AddTeamActivity.class);
        View c = form.getWindow().getDecorView();
        assertEquals("UPDATE TEAM", text(c, R.id.save));
        assertEquals("Surat Strikers", text(c, R.id.name));
        Spinner group = c.findViewById(R.id.groupSpinner);
        waitUntil(() -> group.getCount() == 3);
        // Index 2 moves the team to Group B.
        group.setSelection(2);
        ((EditText) c.findViewById(R.id.name)).setText("Surat Super Strikers");
        click(c, R.id.save);
        waitUntil(form::isFinishing);
        back(team);
        // The team header updates after the return, so the test waits for "Adajan | Group B"
        // before checking the new name.
        waitUntil(() -> "Adajan | Group B".equals(text(team.getWindow().getDecorView(), R.id.location)));
        assertEquals("Surat Super Strikers", text(team.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void searchTeamsToAddWithAnAmpersand() {
        cup = tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        group(cup, "Group A");
        team(cup, null, "Bat & Ball XI", "Adajan", asha);
        team(cup, null, "Bat Boys", "Vapi", asha);
        GroupViewActivity screen = groupScreen(1, 0);
        click(tab(screen, "GROUP A").getView(), R.id.fab);
        SearchAddActivity add = next(screen, SearchAddActivity.class);
        View page = add.findViewById(R.id.content_frame);
        rows(page, 2);
        settle();
        ((SearchView) ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("bat & ball", false);
        // The ampersand must reach the search intact. The query "bat & ball" keeps Bat & Ball XI
        // and drops Bat Boys.
        assertEquals("Bat & Ball XI", text(row(rows(page, 1), 0), R.id.title));
    }
}
