/*
 * Checks the live scorer's scoring rules end to end: each test prepares a match, opens
 * MatchScorerActivity and enters balls through its buttons and dialogs. It then compares the
 * scoreboard and figures with the ball, totals, bowling and match rows on the test server. The two
 * table-driven tests build one compact string per case and label each assertion with the case
 * name, so a failure names the input and the field that differ. Table cases share one scorer in
 * order. eachDismissal undoes each case to return to 0/0, while eachDelivery deals with the
 * over-complete dialog between rows. Further tests cover over and innings completion, undo, a
 * chase's result, and resending a ball kept locally after a failed sync.
 */
package com.zalvevik.samaj.scoring;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.server.Scores;

import org.junit.Test;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scoring rules of the live scorer, each case entered through its buttons and dialogs. */
public class ScoringRulesTest extends ScoringTestBase {

    /**
     * One row per input of the per-delivery table: what the ball stored on the server holds
     * (r, extra, extraType, ballType, isCount, isBoundary, rc) and how the scorer's figures move
     * (team runs, striker runs / balls faced, bowler runs / legal balls, strike kept or swapped).
     */
    @Test
    public void eachDelivery() throws Exception {
        // The table has nine legal balls (isCount 1), so five overs leave room for all rows
        // without the innings ending.
        readyToScore(5);
        MatchScorerActivity a = openScorer();
        // Expected format: r, extra, extraType/ballType, isCount, isBoundary, rc, then the changes
        // in team runs, striker runs/balls, bowler runs/legal balls, and whether strike is kept or
        // swapped. Example "bye 3": nothing off the bat and 3 byes on a legal ball. The team gains
        // 3, the striker a ball but no runs, the bowler a legal ball but no runs, and the odd run
        // count swaps strike.
        Object[][] rows = {
                {"0", (Consumer<Activity>) x -> tap(x, R.id.zero), "0 0 / 1 0 0 | +0 +0/+1 +0/+1 keep"},
                {"1", (Consumer<Activity>) x -> tap(x, R.id.one), "1 0 / 1 0 1 | +1 +1/+1 +1/+1 swap"},
                {"2", (Consumer<Activity>) x -> tap(x, R.id.two), "2 0 / 1 0 2 | +2 +2/+1 +2/+1 keep"},
                {"3", (Consumer<Activity>) x -> tap(x, R.id.three), "3 0 / 1 0 3 | +3 +3/+1 +3/+1 swap"},
                {"4", (Consumer<Activity>) x -> tap(x, R.id.four), "4 0 / 1 1 4 | +4 +4/+1 +4/+1 keep"},
                {"6", (Consumer<Activity>) x -> tap(x, R.id.six), "6 0 / 1 1 6 | +6 +6/+1 +6/+1 keep"},
                {"manual 5", (Consumer<Activity>) x -> runs(x, R.id.extra, "Manual Runs", "5"), "5 0 / 1 0 5 | +5 +5/+1 +5/+1 swap"},
                {"bye 3", (Consumer<Activity>) x -> runs(x, R.id.bye, " Bye Ball", "3"), "0 3 B/ 1 0 0 | +3 +0/+1 +0/+1 swap"},
                {"leg bye 2", (Consumer<Activity>) x -> runs(x, R.id.lb, "Leg Bye Ball", "2"), "0 2 LB/ 1 0 0 | +2 +0/+1 +0/+1 keep"},
                {"wide +2", (Consumer<Activity>) x -> extra(x, R.id.wd, "Wide Ball", "2", 0), "0 3 WD/WD 0 0 3 | +3 +0/+0 +3/+0 keep"},
                {"wide +1", (Consumer<Activity>) x -> extra(x, R.id.wd, "Wide Ball", "1", 0), "0 2 WD/WD 0 0 2 | +2 +0/+0 +2/+0 swap"},
                {"no-ball", (Consumer<Activity>) x -> extra(x, R.id.nb, "No Ball", "", 0), "0 1 NB/NB 0 0 1 | +1 +0/+1 +1/+0 keep"},
                {"no-ball + 4 off the bat", (Consumer<Activity>) x -> extra(x, R.id.nb, "No Ball", "4", R.id.fromBatRadio), "4 1 NB/NB 0 1 5 | +5 +4/+1 +5/+0 keep"},
                {"no-ball + 3 byes", (Consumer<Activity>) x -> extra(x, R.id.nb, "No Ball", "3", R.id.byeRadio), "0 4 B/NB 0 0 1 | +4 +0/+1 +1/+0 swap"},
                {"no-ball + 1 leg bye", (Consumer<Activity>) x -> extra(x, R.id.nb, "No Ball", "1", R.id.legByeRadio), "0 2 LB/NB 0 0 1 | +2 +0/+1 +1/+0 swap"},
        };
        for (Object[] row : rows) {
            // As read here, figures holds team runs at 0, the first batsman's runs and balls at 1
            // and 2 and the second's at 3 and 4, bowler legal balls at 5, bowler runs at 7,
            // wickets at 8, and the striker (1 or 2) at 9.
            int[] before = figures(a);
            // The striker is taken before the ball, so the deltas go to whoever faced it, even if
            // strike then swaps.
            int bat = before[9];
            ((Consumer<Activity>) row[1]).accept(a);
            int[] after = figures(a);
            JsonObject ball = lastBall(1);
            String got = num(ball, "r") + " " + num(ball, "extra") + " " + s(ball, "extraType") + "/" + s(ball, "ballType") + " "
                    + num(ball, "isCount") + " " + num(ball, "isBoundary") + " " + num(ball, "rc") + " | +" + (after[0] - before[0])
                    + " +" + (after[2 * bat - 1] - before[2 * bat - 1]) + "/+" + (after[2 * bat] - before[2 * bat])
                    + " +" + (after[7] - before[7]) + "/+" + (after[5] - before[5]) + " " + (after[9] == bat ? "keep" : "swap");
            // The row label is the assertion message, so a failing row names itself.
            assertEquals((String) row[0], row[2], got);
            // The server's innings total must match the scorer's team runs after every row.
            assertEquals((String) row[0], after[0], num(totals(1), "r"));
            // The sixth legal ball (row "6") ends over 1, and its keep/swap has already been
            // measured. Confirming the summary and picking Farhan lets the rows that follow go on
            // in over 2.
            if (dialogShowing("Over 1 Complete")) {
                press(md("Over 1 Complete"), DialogAction.POSITIVE);
                pick("Farhan");
            }
        }
    }

    /**
     * Every mode of DismissDialog, each undone after its check: the confirmation or FielderSelector
     * path (batsman card, fielder, runs), the new batsman (squad only, or anyone for retirements),
     * who takes strike, what the server stores (isWkt, isOut, isCount, who is out, outMsg, next
     * striker) and whether the bowler is credited.
     */
    @Test
    public void eachDismissal() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        // mode, batsman card, fielder, runs, strike card, expected
        Object[][] modes = {
                {"Bowled", 0, null, null, 0, "1 1 1 Arjun 'b Eshan Patel' w+1 | Chetan | Chetan on strike"},
                {"Caught", 0, "Gopal", null, R.id.team_layout_b, "1 1 1 Arjun 'c Gopal Patel b Eshan Patel' w+1 | Chetan | Bhavin on strike"},
                {"Caught Behind", 0, "Farhan", null, R.id.team_layout_a, "1 1 1 Arjun 'c+ Farhan Patel b Eshan Patel' w+1 | Chetan | Chetan on strike"},
                {"Caught & Bowled", 0, null, null, R.id.team_layout_b, "1 1 1 Arjun 'c&b Eshan Patel' w+1 | Chetan | Bhavin on strike"},
                {"LBW", 0, null, null, 0, "1 1 1 Arjun 'lbw b Eshan Patel' w+1 | Chetan | Chetan on strike"},
                {"Run Out", R.id.team_layout_b, "Gopal", "1", R.id.team_layout_b, "1 1 1 Bhavin 'run out Gopal Patel' w+0 | Chetan | Chetan on strike"},
                {"Stumped", 0, "Farhan", null, 0, "1 1 1 Arjun 'st Farhan Patel b Eshan Patel' w+1 | Chetan | Chetan on strike"},
                {"Hit Wicket", 0, null, null, 0, "1 1 1 Arjun 'hit wkt b Eshan Patel' w+1 | Chetan | Chetan on strike"},
                {"Retired Hurt", R.id.team_layout_a, null, null, R.id.team_layout_b, "0 0 0 Arjun 'retired hurt' w+0 | Chetan,Dinesh | Bhavin on strike"},
                {"Retired", R.id.team_layout_b, null, null, R.id.team_layout_a, "0 0 0 Bhavin 'retired ' w+0 | Chetan,Dinesh | Arjun on strike"},
                {"Retired Out", R.id.team_layout_a, null, null, R.id.team_layout_a, "1 1 0 Arjun 'retired out' w+0 | Chetan,Dinesh | Chetan on strike"},
                {"Action Out (Mankaded)", 0, null, null, 0, "1 1 1 Bhavin 'run out (mankaded) Eshan Patel' w+0 | Chetan | Chetan on strike"},
                {"Hit the Ball Twice", 0, null, null, 0, "1 1 1 Arjun 'hit the ball twice' w+0 | Chetan | Chetan on strike"},
                {"Obstr. the Field", R.id.team_layout_a, null, null, R.id.team_layout_b, "1 1 1 Arjun 'obstructing the field ' w+0 | Chetan | Bhavin on strike"},
                {"Timed Out", R.id.team_layout_a, null, null, R.id.team_layout_a, "1 1 0 Arjun '' w+0 | Chetan | Chetan on strike"},
                {"Absent", R.id.team_layout_b, null, null, R.id.team_layout_a, "0 1 0 Bhavin 'Absent ' w+0 | Chetan | Arjun on strike"},
        };
        // Every case starts at 0/0, since each one is undone at the end of the loop body.
        for (Object[] m : modes) {
            String mode = (String) m[0];
            // Figure 8 before the wicket, used to see whether the bowler is credited.
            int wickets = figures(a)[8];
            a.findViewById(R.id.out).performClick();
            choose("OUT How?", mode);
            // These four modes skip the fielder selector and only confirm a dialog titled with the
            // batsman who is out. The mankad takes the non-striker Bhavin, the others the striker
            // Arjun.
            if (java.util.Arrays.asList("Bowled", "LBW", "Caught & Bowled", "Action Out (Mankaded)").contains(mode)) {
                press(md(mode.startsWith("Action") ? "Bhavin Patel" : "Arjun Patel"), DialogAction.POSITIVE);
            } else {
                MaterialDialog fs = md(mode + " - Who?");
                View view = fs.getCustomView();
                // A non-zero card id picks the batsman who is out: team_layout_a is Arjun and
                // team_layout_b is Bhavin, as the expected strings show.
                if ((int) m[1] != 0) view.findViewById((int) m[1]).performClick();
                // Where a fielder is needed, OK is pressed first to check it is refused, then the
                // fielder is picked from fielders1.
                if (m[2] != null) {
                    press(fs, DialogAction.POSITIVE);
                    assertEquals(mode, "Please select a fielder", toast());
                    pick((RecyclerView) view.findViewById(R.id.fielders1), (String) m[2]);
                }
                // Only Run Out enters runs, here 1, which leaves Chetan on strike.
                if (m[3] != null) ((EditText) view.findViewById(R.id.runs)).setText((String) m[3]);
                press(fs, DialogAction.POSITIVE);
            }
            assertEquals(mode, "New Batsman | Lions", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
            // The offered names are read before the pick. The three retirement modes expect Chetan
            // and Dinesh; every other mode expects Chetan alone.
            String list = names().replace(" Patel", "");
            pick("Chetan");
            // Zero means the mode brings no strike prompt; otherwise the given card is put on
            // strike.
            if ((int) m[4] != 0) {
                MaterialDialog strike = md("Select Strike - Who?");
                strike.getCustomView().findViewById((int) m[4]).performClick();
                press(strike, DialogAction.POSITIVE);
            }
            synced(a);
            JsonObject ball = lastBall(1);
            // Maps out_uid back to an opener's name, or "?" when it is neither.
            String out = s(ball, "out_uid").equals(uids.get("Arjun")) ? "Arjun" : s(ball, "out_uid").equals(uids.get("Bhavin")) ? "Bhavin" : "?";
            String next = text(a, striker(a) == 1 ? R.id.batsman1 : R.id.batsman2).replace(" Patel", "");
            assertEquals(mode, m[5], num(ball, "isWkt") + " " + num(ball, "isOut") + " " + num(ball, "isCount") + " " + out
                    + " '" + s(ball, "outMsg") + "' w+" + (figures(a)[8] - wickets) + " | " + list + " | " + next + " on strike");
            // The stored next striker must be the batsman the screen shows on strike.
            assertEquals(mode, uids.get(next), s(ball, "next_s_uid"));
            // Figure 8 must equal the bowling row's w, so "w+1" means the bowler was credited with
            // the wicket.
            assertEquals(mode, figures(a)[8], num(Scores.bowling(server.db, mid, 1).get(0), "w"));
            tap(a, R.id.undo);
            press(md("Undo last ball"), DialogAction.POSITIVE);
            synced(a);
            // The board is back at the opening line, so the next mode starts from the same state.
            assertEquals(mode, "0/0 (0.0/2) | Arjun Patel (0/0.0) | Bhavin Patel (0/0.0) | Eshan Patel (0.0-0-0-0)", board(a));
        }
        // After all sixteen cases the server holds no balls, so each undo removed its ball there
        // too.
        assertEquals(0, Scores.balls(server.db, mid, 1).size());
    }

    /**
     * Over completion: a maiden (a bye keeps it), scoring blocked until NEXT OVER, the next bowler
     * (not the last one), the strike change; then innings completion when the side is all out:
     * no new batsman, "Innings Complete", endInning with endType allout, and the second innings setup.
     */
    @Test
    public void overAndInningsCompletion() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        tap(a, R.id.zero);
        tap(a, R.id.zero);
        runs(a, R.id.bye, " Bye Ball", "1");
        for (int i = 0; i < 3; i++) tap(a, R.id.zero);
        // Three dots, a bye and three more dots make six legal balls with only a bye conceded. The
        // over is a maiden: the bowler shows 1.0-1-0-0 while the team has 1 run.
        assertEquals("by Eshan Patel\n\nRuns: 0\nWickets: 0\nExtras: 1\n\nArjun Patel: (0/0.3)\n\nBhavin Patel: (0/0.3)\n\nEshan Patel: (1.0-1-0-0)",
                md("Over 1 Complete").getContentView().getText().toString());
        assertEquals("1 1", num(lastBall(1), "isMaiden") + " " + num(Scores.bowling(server.db, mid, 1).get(0), "m"));
        // NEGATIVE closes the summary without naming a bowler. The four tapped next is not stored
        // (still 6 balls), and the end-of-over strike change has already put batsman 2 on strike.
        press(md("Over 1 Complete"), DialogAction.NEGATIVE);
        tap(a, R.id.four);
        assertEquals(6, Scores.balls(server.db, mid, 1).size());
        assertEquals(2, striker(a));
        press(md("Over 1 Complete"), DialogAction.POSITIVE);
        assertEquals("Bowler | Tigers", ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        // Eshan bowled the last over, so he is not offered.
        assertEquals("Farhan Patel,Gopal Patel", names());
        pick("Farhan");
        assertEquals("1/0 (1.0/2) | Arjun Patel (0/0.3) | Bhavin Patel (0/0.3) | Farhan Patel (0.0-0-0-0)", board(a));
        assertEquals(1, striker(a));

        // a wide; Arjun bowled but no new batsman picked (so no ball, Arjun not out); Bhavin run
        // out backing up, Chetan in on strike; Chetan bowled: two down of three, all out
        extra(a, R.id.wd, "Wide Ball", "", 0);
        out(a, "Bowled", "Arjun Patel");
        // Cancelling the New Batsman dialog drops the wicket: only the wide joins the six balls,
        // making 7.
        dialog().cancel();
        idle();
        assertEquals(7, Scores.balls(server.db, mid, 1).size());
        out(a, "Action Out (Mankaded)", "Bhavin Patel");
        assertEquals("Chetan Patel", names());
        pick("Chetan");
        synced(a);
        // One wicket down, so the innings is not yet complete.
        assertFalse(dialogShowing("Innings Complete"));
        out(a, "Bowled", "Chetan Patel");
        synced(a);
        MaterialDialog done = md("Innings Complete");
        // Runs 2 are the earlier bye plus the wide, and both are extras. The 2 wickets are Bhavin
        // and Chetan, since Arjun's dismissal was dropped.
        assertTrue(done.getContentView().getText().toString().startsWith("by Farhan Patel\n\nRuns: 2\nWickets: 2\nExtras: 2"));
        press(done, DialogAction.POSITIVE);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Inning 1 is stored with status 2 and endType allout.
        assertEquals("2 allout", num(Scores.inning(server.db, mid, 1), "status") + " " + s(Scores.inning(server.db, mid, 1), "endType"));
        ManageMatchActivity next = started(a, ManageMatchActivity.class);
        idle();
        assertEquals("Start Inning", next.getTitle().toString());
        next.findViewById(R.id.team_layout_a).performClick();
        // In the second innings setup, team_layout_a lists the Tigers players.
        assertEquals("Eshan Patel,Farhan Patel,Gopal Patel", names());
    }

    /**
     * Dismisses the striker or non-striker through OUT and the confirmation titled with the
     * batsman. It only suits modes that have that confirmation, not the fielder selector.
     */
    private static void out(Activity a, String mode, String batsman) {
        a.findViewById(R.id.out).performClick();
        choose("OUT How?", mode);
        press(md(batsman), DialogAction.POSITIVE);
    }

    /**
     * Undo: nothing to undo at first; undoing a maiden over's last ball once the next over's bowler
     * is on takes the maiden back and brings the bowler back; undoing
     * the first ball of an over returns to the finished over and its bowler, whose summary comes
     * back before the next ball; the undone ball is gone from the server.
     */
    @Test
    public void undo() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        a.findViewById(R.id.undo).performClick();
        MaterialDialog none = md("No balls to undo");
        // Before any ball is scored, undo only brings this notice.
        assertEquals("No more balls can be undone.", none.getContentView().getText().toString());
        press(none, DialogAction.POSITIVE);
        for (int i = 0; i < 6; i++) tap(a, R.id.zero);
        // Six dots give Eshan a maiden over: 1.0-1-0-0.
        assertEquals("Eshan Patel (1.0-1-0-0)", text(a, R.id.bowler) + " " + text(a, R.id.bowler_stat));
        press(md("Over 1 Complete"), DialogAction.POSITIVE);
        pick("Farhan");
        undoLast(a);
        // With Farhan already on, undoing the sixth ball brings back 0.5 overs, Eshan as bowler
        // and no maiden, both on screen and in the bowling row.
        assertEquals("0/0 (0.5/2) | Arjun Patel (0/0.5) | Bhavin Patel (0/0.0) | Eshan Patel (0.5-0-0-0)", board(a));
        assertEquals(0, num(Scores.bowling(server.db, mid, 1).get(0), "m"));
        tap(a, R.id.zero);
        press(md("Over 1 Complete"), DialogAction.POSITIVE);
        pick("Farhan");
        tap(a, R.id.one);
        assertEquals("1/0 (1.1/2) | Arjun Patel (0/1.0) | Bhavin Patel (1/0.1) | Farhan Patel (0.1-0-1-0)", board(a));
        undoLast(a);
        // Undoing Farhan's first ball returns to the finished over: Eshan is back at 1.0-1-0-0 and
        // the single is gone.
        assertEquals("0/0 (1.0/2) | Arjun Patel (0/1.0) | Bhavin Patel (0/0.0) | Eshan Patel (1.0-1-0-0)", board(a));
        // This press only brings the over summary back and scores nothing; after Gopal is picked,
        // the next tap scores the single 2 the board shows.
        a.findViewById(R.id.two).performClick();
        press(md("Over 1 Complete"), DialogAction.POSITIVE);
        pick("Gopal");
        tap(a, R.id.two);
        assertEquals("2/0 (1.1/2) | Arjun Patel (0/1.0) | Bhavin Patel (2/0.1) | Gopal Patel (0.1-0-2-0)", board(a));
        JsonObject last = lastBall(1);
        // Seven balls are stored: six in over 1 and Gopal's ball in over 2. The total is 2, so the
        // undone single left nothing behind.
        assertEquals("7 2 " + uids.get("Gopal") + " 2", Scores.balls(server.db, mid, 1).size() + " " + num(last, "o") + " " + s(last, "b_uid") + " " + num(totals(1), "r"));
    }

    private static void undoLast(Activity a) {
        a.findViewById(R.id.undo).performClick();
        press(md("Undo last ball"), DialogAction.POSITIVE);
        synced(a);
    }

    /**
     * Target and result of the chase (first innings 30, declared): the status line; defended
     * ("LOST"), tied without a super over ("TIED"), each undone; tied with a super over whose
     * winner is picked in SuperOverEndMatchDialog; END MATCH stores the result.
     */
    @Test
    public void targetAndResult() throws Exception {
        readyToScore(2);
        // Builds five sixes in over 1 of inning 1 (Arjun facing Eshan), each with its own bid from
        // the ball number, giving 30 runs without using the scorer.
        StringBuilder balls = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            balls.append(i > 1 ? "," : "").append("{\"toid\":\"").append(toid()).append("\",\"tid\":\"").append(tid1)
                    .append("\",\"mid\":\"").append(mid).append("\",\"bid\":\"").append(toid() + tid1 + mid + i)
                    .append("\",\"inn\":1,\"o\":1,\"ball_no\":").append(i).append(",\"s_uid\":\"").append(ids("Arjun"))
                    .append("\",\"ns_uid\":\"").append(ids("Bhavin")).append("\",\"b_uid\":\"").append(ids("Eshan"))
                    .append("\",\"r\":6,\"rc\":6,\"isCount\":1,\"isBoundary\":1,\"toAdd\":1,\"stamp\":\"1\"}");
        }
        post("addBall", "{\"mid\":\"" + mid + "\",\"balls\":[" + balls + "]}");
        api("endInning?mid=" + mid + "&inn=1&endType=declare");
        innings(2, 2, "Eshan", "Farhan", "Arjun");
        MatchScorerActivity a = openScorer();
        // The target is 30 + 1 = 31, and 2 overs give 12 balls.
        assertEquals("Tigers needs 31 runs in 12 balls", text(a, R.id.status));
        for (int id : new int[]{R.id.six, R.id.six, R.id.six, R.id.six, R.id.zero, R.id.zero}) tap(a, id);
        press(md("Over 1 Complete"), DialogAction.POSITIVE);
        pick("Bhavin");
        for (int id : new int[]{R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.four}) tap(a, id);
        // Four sixes and two dots, then four dots and a four, make 28 runs from 11 balls, so 31 -
        // 28 = 3 are needed from 1 ball.
        assertEquals("Tigers needs 3 runs in 1 balls", text(a, R.id.status));

        tap(a, R.id.one);
        assertTrue(md("Game Over").getContentView().getText().toString().startsWith("Tigers LOST\n\nRuns: 29"));
        // A single makes 29, one short of 30, so Lions win by 1 run.
        assertEquals("Lions won the match by 1 runs", text(a, R.id.status));
        press(md("Game Over"), DialogAction.NEGATIVE);
        undoLast(a);
        tap(a, R.id.two);
        // After the undo, a two makes 30 and ties. Declining the super over leaves the match TIED.
        press(md("Match Tied"), DialogAction.NEGATIVE);
        assertTrue(md("Game Over").getContentView().getText().toString().startsWith("Tigers TIED\n\nRuns: 30"));
        assertEquals("Match tied", text(a, R.id.status));
        press(md("Game Over"), DialogAction.NEGATIVE);
        undoLast(a);
        tap(a, R.id.two);
        press(md("Match Tied"), DialogAction.POSITIVE);
        MaterialDialog superOver = (MaterialDialog) dialog();
        assertTrue(superOver.getTitleView().getText().toString().startsWith("SUPER OVER"));
        press(superOver, DialogAction.POSITIVE);
        // OK with no winner picked keeps the super over dialog open.
        assertTrue(superOver.isShowing());
        // team_layout_b picks Tigers as the super over winner.
        superOver.getCustomView().findViewById(R.id.team_layout_b).performClick();
        press(superOver, DialogAction.POSITIVE);
        assertTrue(md("Game Over").getContentView().getText().toString().startsWith("Tigers WON\n\nRuns: 30"));
        press(md("Game Over"), DialogAction.POSITIVE);
        waitUntil(a::isFinishing);
        JsonObject m = matchRow();
        // The match row expects status 3, match_status 2, is_tie 0, Tigers as winner, and 30 runs
        // for each side.
        assertEquals("3 2 0 " + tid2 + " 30 30", num(m, "status") + " " + num(m, "match_status") + " " + num(m, "is_tie") + " " + s(m, "tid_win") + " " + num(m, "r1") + " " + num(m, "r2"));
        assertEquals("Tigers won the match by super over.", Scores.result(server.db, m));
    }

    /**
     * A ball whose sync fails (the server unreachable) stays in ObjectBox and keeps the sync icon
     * on; reopening the scorer sends it first and the innings comes back with it counted once; it
     * can be undone there and its number scored again.
     */
    @Test
    public void ballResentAfterFailedSync() throws Exception {
        readyToScore(2);
        MatchScorerActivity a = openScorer();
        tap(a, R.id.four);
        // Binds a free port and then closes it, so the server address points where nothing listens
        // and the next ball cannot be sent.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("samaj.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        tap(a, R.id.one);
        // The scorer still counts the unsent ball: 4 + 1 = 5 runs after 2 balls.
        assertEquals("5/0 (0.2/2)", text(a, R.id.total_score) + " " + text(a, R.id.over_detail));
        assertEquals(1, Storage.get().boxStore.boxFor(BallStats.class).count());
        assertTrue(sync(a).isVisible());
        // The server still holds only the four: 4 runs from 1 ball.
        assertEquals("4 1", num(totals(1), "r") + " " + num(totals(1), "b"));
        a.finish();
        // Restores the test server's address before reopening, so the stored ball can be sent.
        System.setProperty("samaj.server", server.base());

        MatchScorerActivity b = openScorer();
        // The reopened innings counts the single once: 5 runs in 0.2 overs, Arjun 5 off 2, Eshan
        // 0.2-0-5-0.
        assertEquals("5/0 (0.2/2) | Bhavin Patel (0/0.0) | Arjun Patel (5/0.2) | Eshan Patel (0.2-0-5-0)", board(b));
        // After the resend the local box is empty and the sync icon is hidden.
        assertEquals(0, Storage.get().boxStore.boxFor(BallStats.class).count());
        assertFalse(sync(b).isVisible());
        undoLast(b);
        // Undoing the resent single leaves only the four.
        assertEquals("4/0 (0.1/2) | Arjun Patel (4/0.1) | Bhavin Patel (0/0.0) | Eshan Patel (0.1-0-4-0)", board(b));
        tap(b, R.id.two);
        // The server then holds the four and the two: 6 runs from 2 balls.
        assertEquals("6 2 2", num(totals(1), "r") + " " + num(totals(1), "b") + " " + Scores.balls(server.db, mid, 1).size());
    }

    /**
     * The sync icon is the toolbar's save item.
     */
    private static android.view.MenuItem sync(Activity a) {
        return ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save);
    }
}
