package com.zalvevik.samaj.scoring;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;

import org.junit.Test;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/** The scoring rules of the live scorer, each case entered through its buttons and dialogs. */
public class ScoringRulesTest extends ScoringTestBase {

    /**
     * One row per input of the per-delivery table: what the ball stored on the server holds
     * (r, extra, extraType, ballType, isCount, isBoundary, rc) and how the scorer's figures move
     * (team runs, striker runs / balls faced, bowler runs / legal balls, strike kept or swapped).
     */
    @Test
    public void eachDelivery() throws Exception {
        readyToScore(5);
        MatchScorerActivity a = openScorer();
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
            int[] before = figures(a);
            int bat = before[9];
            ((Consumer<Activity>) row[1]).accept(a);
            int[] after = figures(a);
            JsonObject ball = lastBall(1);
            String got = num(ball, "r") + " " + num(ball, "extra") + " " + s(ball, "extraType") + "/" + s(ball, "ballType") + " "
                    + num(ball, "isCount") + " " + num(ball, "isBoundary") + " " + num(ball, "rc") + " | +" + (after[0] - before[0])
                    + " +" + (after[2 * bat - 1] - before[2 * bat - 1]) + "/+" + (after[2 * bat] - before[2 * bat])
                    + " +" + (after[7] - before[7]) + "/+" + (after[5] - before[5]) + " " + (after[9] == bat ? "keep" : "swap");
            assertEquals((String) row[0], row[2], got);
            assertEquals((String) row[0], after[0], num(totals(1), "r"));
            if (dialogShowing("Over 1 Complete")) {
                press(md("Over 1 Complete"), DialogAction.POSITIVE);
                pick("Farhan");
            }
        }
    }
}
