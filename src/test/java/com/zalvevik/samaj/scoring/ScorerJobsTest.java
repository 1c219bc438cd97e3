/*
 * Drives the live scorer through its toolbar menu, header taps and leave prompt, and checks both
 * the screen and the match rows the test server stores. Each test starts from readyToScore(2) and
 * openScorer() on a live first innings, then alternates taps with presses on the dialogs that
 * open. Where a check depends on the server having taken a change, it comes after a waitUntil
 * condition or after the next ball is scored. The dialog objects are kept and pressed again,
 * because a refused OK is expected to leave the same dialog open.
 */
package com.zalvevik.samaj.scoring;

import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.server.Scores;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The scorer's menu and header jobs, each from the open scorer on a live first innings. */
public class ScorerJobsTest extends ScoringTestBase {

    /** End Inning by hand (EndInningsDialog): nothing chosen, then declared after 3 balls -> second innings setup. */
    @Test
    public void endInningsByHand() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        tap(a, R.id.one);
        tap(a, R.id.two);
        tap(a, R.id.four);
        shadowOf(a).clickMenuItem(R.id.endInning);
        MaterialDialog end = md("End Inning");
        press(end, DialogAction.POSITIVE);
        // With no radio chosen, OK is expected to toast and leave the dialog open, so the same
        // dialog is reused below.
        assertEquals("Nothing selected!", toast());
        ((RadioButton) end.getCustomView().findViewById(R.id.declare)).setChecked(true);
        // Three balls (one, two, four) make 0.3 overs, the figure the declare message reports for
        // NRR.
        assertEquals("Only 0.3 overs will be considered for NRR calculation.", ((TextView) end.getCustomView().findViewById(R.id.msg)).getText().toString());
        press(end, DialogAction.POSITIVE);
        // The server's inning row is read only once the next activity has started, so the
        // declaration has been handled first.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("2 declare", num(Scores.inning(server.db, mid, 1), "status") + " " + s(Scores.inning(server.db, mid, 1), "endType"));
        ManageMatchActivity next = started(a, ManageMatchActivity.class);
        idle();
        assertEquals("Start Inning", next.getTitle().toString());
        // The bowler list for the second innings offers the Lions players, so the sides have
        // swapped.
        next.findViewById(R.id.bowler_layout).performClick();
        assertEquals("Arjun Patel,Bhavin Patel,Chetan Patel", names());
    }

    /**
     * The menu: max overs 2 -> 3; no-ball run off (a no-ball then gives no run); strike changed by
     * hand; bowler changed mid-over; a batsman replaced (none picked first), the new one on strike.
     * Each change reaches the server with the next ball.
     */
    @Test
    public void scorerMenu() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        shadowOf(a).clickMenuItem(R.id.changeOvers);
        // The prompt is prefilled with the 2 overs passed to readyToScore.
        assertEquals("2", md("Change Max Overs").getInputEditText().getText().toString());
        enter("Change Max Overs", "3");
        waitUntil(() -> text(a, R.id.over_detail).equals("(0.0/3)"));
        assertEquals(3, num(Scores.inning(server.db, mid, 1), "overs"));

        shadowOf(a).clickMenuItem(R.id.editMatch);
        MaterialDialog edit = md("Edit Match Details");
        assertEquals(true, edit.isPromptCheckBoxChecked());
        edit.setPromptCheckBoxChecked(false);
        // The wait below must also pass this one-second mark, so the edit dialog is confirmed only
        // after the reply has had time to arrive.
        long replied = System.currentTimeMillis() + 1000; // the scorer takes the setting from the reply
        // nbRun 0 on the match row shows the unchecked box reached the server.
        waitUntil(() -> num(matchRow(), "nbRun") == 0 && System.currentTimeMillis() > replied);
        press(edit, DialogAction.POSITIVE);
        extra(a, R.id.nb, "No Ball", "", 0);
        // With the no-ball run off, team runs and the bowler's figures stay at 0, while the
        // striker is still charged a ball (0.1).
        assertEquals("0/0 (0.0/3) | Arjun Patel (0/0.1) | Bhavin Patel (0/0.0) | Eshan Patel (0.0-0-0-0)", board(a));
        assertEquals("0 0", num(lastBall(1), "extra") + " " + num(lastBall(1), "rc"));

        a.findViewById(R.id.batsman_card2).performClick();
        press(md("Change Strike"), DialogAction.POSITIVE);
        assertEquals(2, striker(a));
        shadowOf(a).clickMenuItem(R.id.changeBowler);
        // Eshan is bowling, so only Farhan and Gopal are offered.
        assertEquals("Farhan Patel,Gopal Patel", names());
        pick("Gopal");
        tap(a, R.id.two);
        // The ball after both changes carries the new striker (Bhavin) and the new bowler (Gopal).
        assertEquals(uids.get("Bhavin") + " " + uids.get("Gopal"), s(lastBall(1), "s_uid") + " " + s(lastBall(1), "b_uid"));
        assertEquals("2/0 (0.1/3) | Arjun Patel (0/0.1) | Bhavin Patel (2/0.1) | Gopal Patel (0.1-0-2-0)", board(a));

        shadowOf(a).clickMenuItem(R.id.changeBatsman);
        MaterialDialog who = md("Whom do you want to change? - Who?");
        // OK with nobody chosen toasts and keeps the dialog open for the choice below.
        press(who, DialogAction.POSITIVE);
        assertEquals("Please select a batsman to be replaced.", toast());
        who.getCustomView().findViewById(R.id.team_layout_a).performClick();
        press(who, DialogAction.POSITIVE);
        assertEquals("Chetan Patel", names());
        pick("Chetan");
        MaterialDialog strike = md("Select Strike - Who?");
        strike.getCustomView().findViewById(R.id.team_layout_a).performClick();
        press(strike, DialogAction.POSITIVE);
        tap(a, R.id.one);
        // Chetan took Arjun's place on strike, so he faced this single with Bhavin at the other
        // end: 2 + 1 = 3 team runs.
        assertEquals(uids.get("Chetan") + " " + uids.get("Bhavin"), s(lastBall(1), "s_uid") + " " + s(lastBall(1), "ns_uid"));
        assertEquals("3/0 (0.2/3) | Chetan Patel (1/0.1) | Bhavin Patel (2/0.1) | Gopal Patel (0.2-0-3-0)", board(a));
    }

    /** The total opens the match view; leaving asks first and NO stays. */
    @Test
    public void matchViewAndLeave() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        tap(a, R.id.four);
        // Tapping the total opens the match view.
        a.findViewById(R.id.total_score).performClick();
        MatchViewActivity view = started(a, MatchViewActivity.class);
        assertEquals("Lions vs Tigers", view.getTitle().toString());
        a.onBackPressed();
        // Back shows a support AlertDialog, not a MaterialDialog, so it is read through dialog()
        // and the platform message id.
        android.support.v7.app.AlertDialog leave = (android.support.v7.app.AlertDialog) dialog();
        assertEquals("You can resume scoring from matches list.", ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
        alert("Leave Scoring", NO);
        // NO leaves the activity open and scoring goes on: the earlier 4 plus 1 makes 5.
        assertFalse(a.isFinishing());
        tap(a, R.id.one);
        assertEquals("5/0", text(a, R.id.total_score));
    }
}
