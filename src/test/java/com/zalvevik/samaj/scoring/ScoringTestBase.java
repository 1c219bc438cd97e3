package com.zalvevik.samaj.scoring;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.server.Db;
import com.zalvevik.samaj.server.Scores;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A samaj whose admin Asha runs the "Summer Cup" with Lions (Arjun, Bhavin, Chetan, Dinesh) and
 * Tigers (Eshan, Farhan, Gopal, Harsh) and one 2-over fixture between them; helpers that drive the
 * scoring screens and their dialogs as a user does.
 */
abstract class ScoringTestBase extends AppTestBase {

    JsonObject scorer, tournament;
    String mid, tid1, tid2;
    final Map<String, String> uids = new HashMap<>();

    @Before
    public void seedTournament() throws Exception {
        JsonObject samaj = samaj("Patel Samaj");
        scorer = user("Asha", "9000000000");
        member(scorer, samaj, 1, 0);
        signIn(scorer, samaj);
        tournament = new JsonObject();
        tournament.addProperty("uid", scorer.get("uid").getAsString());
        tournament.addProperty("sid", samaj.get("sid").getAsString());
        tournament.addProperty("name", "Summer Cup");
        tournament.addProperty("location", "Surat");
        tournament.addProperty("date", "2027-01-10");
        tournament.addProperty("image", "");
        tournament.addProperty("status", 0);
        server.db.table("tournaments", "toid").insert(tournament);
        tid1 = team("Lions", "Arjun", "Bhavin", "Chetan", "Dinesh");
        tid2 = team("Tigers", "Eshan", "Farhan", "Gopal", "Harsh");
        mid = json(api("addFixture?toid=" + toid() + "&tid1=" + tid1 + "&tid2=" + tid2
                + "&overs=2&match_type=League&date=2027-01-10&time=10:00")).get("mid").getAsString();
    }

    private String team(String name, String... players) throws Exception {
        String tid = json(api("addTeam?toid=" + toid() + "&name=" + name + "&location=Surat")).get("tid").getAsString();
        for (int i = 0; i < players.length; i++) {
            String uid = user(players[i], "90000001" + tid + i).get("uid").getAsString();
            uids.put(players[i], uid);
            api("addPlayer?tid=" + tid + "&uid=" + uid);
        }
        return tid;
    }

    String toid() {
        return tournament.get("toid").getAsString();
    }

    /** A GET to the stand-in server as the scorer. */
    String api(String call) throws Exception {
        return post(call.replace(" ", "%20"), null);
    }

    /** A request to the stand-in server as the scorer; with a body, a JSON POST (as OkHttpSingleton sends the balls). */
    String post(String call, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/api/" + call).openConnection();
        c.setRequestProperty("uid", scorer.get("uid").getAsString());
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** The match row with its derived totals (read under the server's lock: a request may be on its way). */
    JsonObject matchRow() {
        synchronized (server.db) {
            return Scores.refresh(server.db, Scores.match(server.db, mid)).deepCopy();
        }
    }

    /** Squads (three a side, Dinesh left out), toss (Lions bat) and innings 1 of that many overs, set up as the app's screens do. */
    void readyToScore(int overs) throws Exception {
        api("addMatchSquad?mid=" + mid + "&tid=" + tid1 + "&toid=" + toid() + "&uids=" + ids("Arjun", "Bhavin", "Chetan"));
        api("addMatchSquad?mid=" + mid + "&tid=" + tid2 + "&toid=" + toid() + "&uids=" + ids("Eshan", "Farhan", "Gopal"));
        api("addMatch?mid=" + mid + "&toid=" + toid() + "&tid_toss=" + tid1 + "&tid_bat=" + tid1 + "&tid_ball=" + tid2 + "&status=1&mode=toss");
        innings(1, overs, "Arjun", "Bhavin", "Eshan");
    }

    void innings(int inn, int overs, String striker, String nonStriker, String bowler) throws Exception {
        api("addInning?mid=" + mid + "&tid=" + (inn == 1 ? tid1 : tid2) + "&inn=" + inn + "&toid=" + toid() + "&overs=" + overs
                + "&s_uid=" + ids(striker) + "&ns_uid=" + ids(nonStriker) + "&b_uid=" + ids(bowler) + "&mode=inn&tid_ball=" + (inn == 1 ? tid2 : tid1));
    }

    String ids(String... names) {
        StringBuilder out = new StringBuilder();
        for (String n : names) out.append(out.length() > 0 ? "," : "").append(uids.get(n));
        return out.toString();
    }

    /** The match as the fixture list hands it to the screens. */
    String fixtureJson() throws Exception {
        for (int type = 1; type <= 3; type++) {
            JsonArray list = json(api("fetchFixtureList?toid=" + toid() + "&type=" + type)).getAsJsonArray("list");
            if (list.size() > 0) return list.get(0).toString();
        }
        throw new AssertionError("no fixture");
    }

    /** The scorer opened on the match as RESUME SCORING opens it, once the innings has loaded. */
    MatchScorerActivity openScorer() throws Exception {
        Intent intent = new Intent().putExtra("match", fixtureJson()).putExtra("tournament", tournament.toString());
        return waitScorer(Robolectric.buildActivity(MatchScorerActivity.class, intent).setup().get());
    }

    MatchScorerActivity waitScorer(MatchScorerActivity a) {
        waitUntil(() -> !text(a, R.id.batsman1).isEmpty() && !dialogShowing("Resuming Match"));
        return a;
    }

    /** The tournament screen's first fixture card: its START MATCH / RESUME SCORING button. */
    TextView fixtureButton() throws Exception {
        JsonObject t = json(api("fetchTournamentsList?sid=" + tournament.get("sid").getAsString())).getAsJsonArray("list").get(0).getAsJsonObject();
        Activity a = Robolectric.buildActivity(TournamentViewActivity.class,
                new Intent().putExtra("tournament", t.toString())).setup().get();
        TextView[] manage = new TextView[1];
        waitUntil(() -> (manage[0] = (TextView) find(a.getWindow().getDecorView(), R.id.manage, null)) != null);
        return manage[0];
    }

    /** The activity the last tap started, built from its intent. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // ------------------------------------------------------------------ views and dialogs

    /** Taps a scorer button and waits until the ball it records has been sent (sync spinner gone). */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        synced(a);
    }

    static void synced(Activity a) {
        idle();
        waitUntil(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /** The scorer's header: "total (overs) | batsman1 (r/bf) | batsman2 (r/bf) | bowler (o-m-r-w)". */
    static String board(Activity a) {
        return text(a, R.id.total_score) + " " + text(a, R.id.over_detail) + " | " + text(a, R.id.batsman1) + " "
                + text(a, R.id.bat_score1) + " | " + text(a, R.id.batsman2) + " " + text(a, R.id.bat_score2) + " | "
                + text(a, R.id.bowler) + " " + text(a, R.id.bowler_stat);
    }

    /** A wide or no-ball (NoBallDialog / WideBallDialog): k runs typed, the run-type radio ticked (0 for none). */
    static void extra(Activity a, int button, String title, String k, int radio) {
        a.findViewById(button).performClick();
        MaterialDialog d = md(title);
        ((EditText) d.getCustomView().findViewById(R.id.input)).setText(k);
        if (radio != 0) ((RadioButton) d.getCustomView().findViewById(radio)).setChecked(true);
        press(d, DialogAction.POSITIVE);
        synced(a);
    }

    /** A bye, leg bye or manual runs: k runs typed in the input dialog. */
    static void runs(Activity a, int button, String title, String k) {
        a.findViewById(button).performClick();
        enter(title, k);
        synced(a);
    }

    /** An innings' scorecard from fetchInningScorecard, written as the scorer writes figures. */
    String card(int inn) throws Exception {
        JsonObject c = json(api("fetchInningScorecard?mid=" + mid + "&inn=" + inn)), in = c.getAsJsonObject("inning");
        StringBuilder out = new StringBuilder(num(in, "r") + "/" + num(in, "w") + " (" + Constants.getOver(num(in, "b"))
                + "/" + num(in, "overs") + ") extras " + num(in, "extras"));
        for (JsonElement e : c.getAsJsonArray("batting")) {
            JsonObject p = e.getAsJsonObject();
            out.append(" | ").append(s(p, "name")).append(" (").append(num(p, "r")).append("/")
                    .append(Constants.getOver(num(p, "bf"))).append(") ").append(s(p, "outMsg"));
        }
        for (JsonElement e : c.getAsJsonArray("bowling")) {
            JsonObject p = e.getAsJsonObject();
            out.append(" | ").append(s(p, "name")).append(" (").append(Constants.getOver(num(p, "b"))).append("-")
                    .append(num(p, "m")).append("-").append(num(p, "rc")).append("-").append(num(p, "w")).append(")");
        }
        return out.toString();
    }

    /**
     * The scorer's figures as numbers: team runs, batsman 1 runs and balls faced, batsman 2 runs and
     * balls faced, bowler balls, maidens, runs conceded, wickets, and who is on strike (1 or 2).
     */
    static int[] figures(Activity a) {
        String[] bat1 = text(a, R.id.bat_score1).replaceAll("[()]", "").split("/");
        String[] bat2 = text(a, R.id.bat_score2).replaceAll("[()]", "").split("/");
        String[] bowl = text(a, R.id.bowler_stat).replaceAll("[()]", "").split("-");
        return new int[]{Integer.parseInt(text(a, R.id.total_score).split("/")[0]), Integer.parseInt(bat1[0]), balls(bat1[1]),
                Integer.parseInt(bat2[0]), balls(bat2[1]), balls(bowl[0]), Integer.parseInt(bowl[1]), Integer.parseInt(bowl[2]),
                Integer.parseInt(bowl[3]), striker(a)};
    }

    private static int balls(String overs) {
        String[] p = overs.split("\\.");
        return Integer.parseInt(p[0]) * 6 + Integer.parseInt(p[1]);
    }

    /** The last ball the server holds for an innings. */
    JsonObject lastBall(int inn) {
        java.util.List<JsonObject> balls = Scores.balls(server.db, mid, inn);
        return balls.get(balls.size() - 1);
    }

    /** Who has the strike marker: 1 or 2. */
    static int striker(Activity a) {
        return a.findViewById(R.id.bat_radio1).getVisibility() == View.VISIBLE ? 1 : 2;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view with that id under root (whose title starts with the name, when one is given). */
    static View find(View root, int id, String name) {
        if (root.getId() == id && (name == null || ((TextView) root.findViewById(R.id.title)).getText().toString().startsWith(name))) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id, name);
                if (v != null) return v;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static MaterialDialog md(String title) {
        Dialog d = dialog();
        assertTrue("no dialog " + title, d instanceof MaterialDialog && d.isShowing());
        assertEquals(title, ((MaterialDialog) d).getTitleView().getText().toString());
        return (MaterialDialog) d;
    }

    static boolean dialogShowing(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof MaterialDialog && title.equals(((MaterialDialog) d).getTitleView().getText().toString())) return true;
        }
        return false;
    }

    static void press(MaterialDialog d, DialogAction action) {
        d.getActionButton(action).performClick();
        idle();
    }

    /** Types into the dialog's input and presses OK. */
    static void enter(String title, String value) {
        MaterialDialog d = md(title);
        d.getInputEditText().setText(value);
        press(d, DialogAction.POSITIVE);
    }

    /** Taps the row of an entry in a list dialog. */
    static void choose(String title, String item) {
        RecyclerView rows = layout(md(title).getRecyclerView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.md_title) != null
                    && item.equals(((TextView) rows.getChildAt(i).findViewById(R.id.md_title)).getText().toString())) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
        return list;
    }

    /** The support AlertDialog on screen: its title, then a press of the button. */
    static void alert(String title, int button) {
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(button).performClick();
        idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;

    /** Taps the player card of that name in the list dialog on screen (PlayerSelectionDialog). */
    static void pick(String name) {
        pick((RecyclerView) dialog().findViewById(R.id.recycler_view), name);
    }

    static void pick(RecyclerView list, String name) {
        View[] card = new View[1];
        waitUntil(() -> (card[0] = find(layout(list), R.id.card_view, name)) != null);
        card[0].performClick();
        idle();
    }

    /** The names in the list dialog on screen. */
    static String names() {
        idle();
        RecyclerView list = layout((RecyclerView) dialog().findViewById(R.id.recycler_view));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (t != null) out.append(out.length() > 0 ? "," : "").append(t.getText());
        }
        return out.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The stored balls of an innings as the server counts them. */
    JsonObject totals(int inn) {
        return Scores.totals(server.db, mid, inn);
    }

    static int num(JsonObject row, String f) {
        return Scores.num(row, f);
    }

    static String s(JsonObject row, String f) {
        return Db.s(row, f);
    }
}
