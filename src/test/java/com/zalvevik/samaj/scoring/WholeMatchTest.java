/*
 * Plays a whole two-over match through the screens, from the fixture card's START MATCH to the
 * result, and checks each step against the server's rows. wholeMatch moves one ManageMatchActivity
 * through the squad, toss and Start Inning steps, then scores innings 1 in one
 * MatchScorerActivity. It leaves and reopens the match through RESUME SCORING, and plays innings 2
 * in a third scorer opened from the Start Inning screen that innings 1 starts. The two private
 * helpers wait for each asynchronous reply before the next tap, so the clicks never race the
 * requests they send. At the end, the boards the scorer showed are compared with the server's
 * scorecards.
 */
package com.zalvevik.samaj.scoring;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.server.Scores;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A whole 2-over match from the fixture card to the result, through the screens (jobs 1-5, 7-9, 11,
 * 13, 14): squads, toss, openers, runs, a wide, a no-ball, a bye, a leg bye, an undo, a bowled
 * wicket, leaving and RESUME SCORING, the second innings and the chase; then the server's
 * scorecards carry the figures the scorer showed.
 */
public class WholeMatchTest extends ScoringTestBase {

    @Test
    public void wholeMatch() throws Exception {
        TextView manage = fixtureButton();
        assertEquals("START MATCH", manage.getText().toString());
        manage.performClick();
        // started asserts that the tap launched ManageMatchActivity and builds it from the
        // recorded intent; the idle lets its first posted work run.
        ManageMatchActivity mma = started((Activity) manage.getContext(), ManageMatchActivity.class);
        idle();
        assertEquals("Select Squad", mma.getTitle().toString());
        TabLayout tabs = (TabLayout) mma.findViewById(R.id.tabs);
        // Dinesh is put in the squad and taken out again
        squad(mma, 0, "Arjun", "Dinesh", "Bhavin", "Dinesh", "Chetan");
        tabs.getTabAt(1).select();
        squad(mma, 1, "Eshan", "Farhan", "Gopal");
        assertEquals("[Lions (3), Tigers (3)]", "[" + tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(1).getText() + "]");
        // The server keeps the squad in tap order, and the player who was added and then removed
        // leaves no trace.
        assertEquals("[" + uids.get("Arjun") + ", " + uids.get("Bhavin") + ", " + uids.get("Chetan") + "]", Scores.squad(server.db, mid, tid1).toString());
        shadowOf(mma).clickMenuItem(R.id.save);
        assertEquals("Lions\nPlaying: 3\n\nTigers\nPlaying: 3", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        alert("Go For Toss?", YES);

        assertEquals("Set Toss Details", mma.getTitle().toString());
        // Saving before any choice must be refused with a toast; this proves the empty form is
        // rejected.
        shadowOf(mma).clickMenuItem(R.id.save);
        assertEquals("Please provide complete information!", toast());
        mma.findViewById(R.id.team_layout_a).performClick();
        mma.findViewById(R.id.bat_layout).performClick();
        shadowOf(mma).clickMenuItem(R.id.save);
        waitUntil(() -> mma.getTitle().toString().equals("Start Inning"));
        // The Lions card and the bat choice mean Lions won the toss and bat, so Tigers bowl.
        assertEquals(tid1 + " " + tid1 + " " + tid2 + " 1", s(matchRow(), "tid_toss") + " " + s(matchRow(), "tid_bat") + " " + s(matchRow(), "tid_ball") + " " + num(matchRow(), "status"));

        // With no openers picked, confirming Start Scoring only yields the incomplete-information
        // toast.
        shadowOf(mma).clickMenuItem(R.id.save);
        alert("Start Scoring?", YES);
        assertEquals("Please provide complete information!", toast());
        // Each list excludes the players already picked: once the striker is chosen, the
        // non-striker list has two names.
        MatchScorerActivity a = openers(mma, "Arjun Patel,Bhavin Patel,Chetan Patel", "Arjun", "Bhavin Patel,Chetan Patel", "Bhavin", "Eshan Patel,Farhan Patel,Gopal Patel", "Eshan");
        assertEquals("0/0 (0.0/2) | Arjun Patel (0/0.0) | Bhavin Patel (0/0.0) | Eshan Patel (0.0-0-0-0)", board(a));
        assertEquals("Lions won the toss and elected to Bat", text(a, R.id.status));

        // over 1: 1, 4, wide + 1 run, 2, 6 undone, 0, 3, bye 1
        tap(a, R.id.one);
        tap(a, R.id.four);
        extra(a, R.id.wd, "Wide Ball", "1", 0);
        tap(a, R.id.two);
        tap(a, R.id.six);
        tap(a, R.id.undo);
        press(md("Undo last ball"), DialogAction.POSITIVE);
        synced(a);
        tap(a, R.id.zero);
        tap(a, R.id.three);
        runs(a, R.id.bye, " Bye Ball", "1");
        MaterialDialog over = md("Over 1 Complete");
        // Arjun scored 1+2+0+3=6 off 4 balls and Bhavin 4 off 2, the bye counting as a ball faced,
        // giving 10 off the bat. Extras are wide 2 plus bye 1, so the total is 13. The bowler is
        // charged 12 because the bye is not his.
        assertEquals("by Eshan Patel\n\nRuns: 10\nWickets: 0\nExtras: 3\n\nArjun Patel: (6/0.4)\n\nBhavin Patel: (4/0.2)\n\nEshan Patel: (1.0-0-12-0)",
                over.getContentView().getText().toString());
        press(over, DialogAction.POSITIVE);
        // The bowler of the last over is left out of the next bowler list.
        assertEquals("Farhan Patel,Gopal Patel", names());
        pick("Farhan");
        // The 1 bye put Arjun on strike, and the change of ends at the over's end hands the strike
        // back to Bhavin, in slot 2.
        assertEquals(2, striker(a));

        // over 2: no-ball + 1 off the bat (first without the run type), Arjun bowled, Chetan in, 1, leg bye 2
        a.findViewById(R.id.nb).performClick();
        MaterialDialog nb = md("No Ball");
        ((android.widget.EditText) nb.getCustomView().findViewById(R.id.input)).setText("1");
        press(nb, DialogAction.POSITIVE);
        // Without a run type the dialog stays open after the toast, so the same dialog is filled
        // in and pressed again below.
        assertEquals("Please select BYE, LEG BYE or FROM BAT Option.", toast());
        ((android.widget.RadioButton) nb.getCustomView().findViewById(R.id.fromBatRadio)).setChecked(true);
        press(nb, DialogAction.POSITIVE);
        synced(a);
        // 13 plus the no-ball's 1 and Bhavin's 1 gives 15. The no-ball counts as a ball Bhavin
        // faced (0.3) but not as one the bowler bowled (0.0).
        assertEquals("15/0 (1.0/2) | Arjun Patel (6/0.4) | Bhavin Patel (5/0.3) | Farhan Patel (0.0-0-2-0)", board(a));
        a.findViewById(R.id.out).performClick();
        choose("OUT How?", "Bowled");
        MaterialDialog confirm = md("Arjun Patel");
        assertEquals("Confirmed out - Bowled?", confirm.getContentView().getText().toString());
        press(confirm, DialogAction.POSITIVE);
        assertEquals("New Batsman | Lions", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        assertEquals("Chetan Patel", names());
        pick("Chetan");
        synced(a);
        tap(a, R.id.one);
        runs(a, R.id.lb, "Leg Bye Ball", "2");
        // Chetan's 1 gives Bhavin the strike, and the 2 leg byes keep it with him. The bowler's 3
        // conceded leaves the leg byes out of 18.
        assertEquals("18/1 (1.3/2) | Chetan Patel (1/0.1) | Bhavin Patel (5/0.4) | Farhan Patel (0.3-0-3-1)", board(a));

        // leave, and come back through RESUME SCORING to the same state
        a.onBackPressed();
        alert("Leave Scoring", YES);
        assertTrue(a.isFinishing());
        TextView resume = fixtureButton();
        assertEquals("RESUME SCORING", resume.getText().toString());
        resume.performClick();
        MatchScorerActivity b = waitScorer(started((Activity) resume.getContext(), MatchScorerActivity.class));
        // On resume the batsmen change slots, so Bhavin is now in slot 1 and the strike marker
        // follows him there.
        assertEquals("18/1 (1.3/2) | Bhavin Patel (5/0.4) | Chetan Patel (1/0.1) | Farhan Patel (0.3-0-3-1)", board(b));
        assertEquals(1, striker(b));
        tap(b, R.id.zero);
        tap(b, R.id.one);
        tap(b, R.id.zero);
        String board1 = board(b);
        // Bhavin's single makes 19, and the 0 is the sixth legal ball. Extras are 6: wide 2, bye
        // 1, no-ball 1 and leg byes 2.
        assertEquals("19/1 (2.0/2) | Bhavin Patel (6/1.0) | Chetan Patel (1/0.2) | Farhan Patel (1.0-0-4-1)", board1);
        MaterialDialog done = md("Innings Complete");
        assertTrue(done.getContentView().getText().toString().startsWith("by Farhan Patel\n\nRuns: 19\nWickets: 1\nExtras: 6"));
        press(done, DialogAction.POSITIVE);
        // The next Start Inning screen opens only after the server replies, so the test waits for
        // the started intent.
        waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);

        // innings 2: Tigers need 20
        ManageMatchActivity second = started(b, ManageMatchActivity.class);
        idle();
        MatchScorerActivity c = openers(second, "Eshan Patel,Farhan Patel,Gopal Patel", "Eshan", "Farhan Patel,Gopal Patel", "Farhan", "Arjun Patel,Bhavin Patel,Chetan Patel", "Chetan");
        // The target is 19+1=20 over 2 overs, which is 12 balls. After two sixes, 20-12 leaves 8
        // runs in 10 balls.
        assertEquals("Tigers needs 20 runs in 12 balls", text(c, R.id.status));
        tap(c, R.id.six);
        tap(c, R.id.six);
        assertEquals("Tigers needs 8 runs in 10 balls", text(c, R.id.status));
        tap(c, R.id.four);
        tap(c, R.id.four);
        String board2 = board(c);
        assertEquals("20/0 (0.4/2) | Eshan Patel (20/0.4) | Farhan Patel (0/0.0) | Chetan Patel (0.4-0-20-0)", board2);
        MaterialDialog end = md("Game Over");
        assertTrue(end.getContentView().getText().toString().startsWith("Tigers WON\n\nRuns: 20\nWickets: 0"));
        press(end, DialogAction.POSITIVE);
        waitUntil(c::isFinishing);
        assertEquals("3 2 " + tid2, num(matchRow(), "status") + " " + num(matchRow(), "match_status") + " " + s(matchRow(), "tid_win"));
        // With three a side only two wickets can fall, and none fell in the chase.
        assertEquals("Tigers won the match by 2 wickets", Scores.result(server.db, matchRow()));

        // the scorecards: the same figures
        assertEquals("19/1 (2.0/2) extras 6 | Arjun Patel (6/0.5) b Farhan Patel | Bhavin Patel (6/1.0) not out"
                + " | Chetan Patel (1/0.2) not out | Eshan Patel (1.0-0-12-0) | Farhan Patel (1.0-0-4-1)", card(1));
        assertEquals("20/0 (0.4/2) extras 0 | Eshan Patel (20/0.4) not out | Farhan Patel (0/0.0) not out | Chetan Patel (0.4-0-20-0)", card(2));
        // Every segment of both boards must appear word for word in one of the two scorecards.
        for (String part : (board1 + " | " + board2).split(" \\| ")) assertTrue(part, card(1).contains(part) || card(2).contains(part));
    }

    /** Taps squad cards on the tab, each after the last one's reply came back. */
    private static void squad(ManageMatchActivity mma, int tab, String... names) {
        TabLayout tabs = (TabLayout) mma.findViewById(R.id.tabs);
        for (String p : names) {
            // The card may not be laid out yet, so the test waits until it is found.
            waitUntil(() -> find(mma.findViewById(R.id.recycler_view), R.id.card_view, p) != null);
            String before = tabs.getTabAt(tab).getText().toString();
            find(mma.findViewById(R.id.recycler_view), R.id.card_view, p).performClick();
            // A tap sends a request whose reply changes the tab's count. Tapping again before that
            // reply could race it.
            waitUntil(() -> !tabs.getTabAt(tab).getText().toString().equals(before));
        }
    }

    /** Start Inning: striker, non-striker and bowler, each list checked before the pick; then the scorer it opens. */
    private MatchScorerActivity openers(ManageMatchActivity mma, String... listsAndPicks) {
        assertEquals("Start Inning", mma.getTitle().toString());
        int[] cards = {R.id.team_layout_a, R.id.team_layout_b, R.id.bowler_layout};
        for (int i = 0; i < 3; i++) {
            mma.findViewById(cards[i]).performClick();
            // Argument pairs are (expected list, pick) for striker, non-striker and bowler, in the
            // order of the cards.
            assertEquals(listsAndPicks[2 * i], names());
            pick(listsAndPicks[2 * i + 1]);
        }
        shadowOf(mma).clickMenuItem(R.id.save);
        alert("Start Scoring?", YES);
        // The scorer activity opens after the server replies, so the test waits for its intent
        // before building it.
        waitUntil(() -> shadowOf(mma).peekNextStartedActivity() != null);
        return waitScorer(started(mma, MatchScorerActivity.class));
    }
}
