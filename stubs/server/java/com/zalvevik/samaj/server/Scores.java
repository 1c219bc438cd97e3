/*
 * Part of the backend stand-in (see ApiServer): every figure of a match derived from the balls the
 * scorer uploads (ScoringEndpoints addBall), the same way MatchScorerActivity.addScore counts them, so
 * that the scorer, scorecards, stars, standings and stats all read one source.
 *
 * Tables read: "matches" (mid), "innings" (id; mid, inn, tid, overs, s_uid, ns_uid, b_uid, status,
 * endType), "balls" (id; the BallStats fields as posted, latest copy per bid; toAdd 0 = undone),
 * "squads" (id; mid, tid, uid), "team_players" (id; tid, uid, captain), "users" (uid; name, image).
 * Player rows are JSON in the shape of the app's models/Player (ids as numbers, image never null).
 */
package com.zalvevik.samaj.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Scores {

    /** Dismissals that do not credit the bowler (models/BallStats.WicketByBowler). */
    public static final List<String> NOT_BOWLERS_WICKET = Arrays.asList("Run Out", "Action Out (Mankaded)",
            "Retired Hurt", "Retired", "Retired Out", "Absent", "Timed Out", "Hit the Ball Twice", "Obstr. the Field");

    private Scores() {
    }

    // ---------------------------------------------------------------- rows

    /** The match row of mid, or null. */
    public static JsonObject match(Db db, String mid) {
        return db.table("matches", "mid").get(mid);
    }

    /** The innings row (mid, inn), or null when that innings has not been started (addInning). */
    public static JsonObject inning(Db db, String mid, int inn) {
        return db.table("innings", "id").first(r -> Db.s(r, "mid").equals(mid) && num(r, "inn") == inn);
    }

    /** The innings (1 or 2) that team tid batted in match mid, or 0 when it has not batted yet. */
    public static int inningOf(Db db, String mid, String tid) {
        for (int inn = 1; inn <= 2; inn++) {
            JsonObject row = inning(db, mid, inn);
            if (row != null && Db.s(row, "tid").equals(tid)) return inn;
        }
        return 0;
    }

    /** The balls of innings inn of match mid as addBall stored them, in bowling order (ball_no); undone balls left out. */
    public static List<JsonObject> balls(Db db, String mid, int inn) {
        List<JsonObject> out = db.table("balls", "id").where(r -> Db.s(r, "mid").equals(mid) && num(r, "inn") == inn
                && num(r, "toAdd") == 1);
        out.sort(Comparator.comparingInt(r -> num(r, "ball_no")));
        return out;
    }

    /** A whole-number field of a row (a JSON number or a numeric string), 0 when absent or not a number. */
    public static int num(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The uids in the squad of team tid for match mid (MatchTeamsTabFragment picks them). */
    public static List<String> squad(Db db, String mid, String tid) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : db.table("squads", "id").where(r -> Db.s(r, "mid").equals(mid) && Db.s(r, "tid").equals(tid))) {
            if (!out.contains(Db.s(r, "uid"))) out.add(Db.s(r, "uid"));
        }
        return out;
    }

    /** The uids of team tid's players: its roster (team_players) and anyone in its squads. */
    public static List<String> roster(Db db, String tid) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : db.table("team_players", "id").where(r -> Db.s(r, "tid").equals(tid))) {
            if (!out.contains(Db.s(r, "uid"))) out.add(Db.s(r, "uid"));
        }
        for (JsonObject r : db.table("squads", "id").where(r -> Db.s(r, "tid").equals(tid))) {
            if (!out.contains(Db.s(r, "uid"))) out.add(Db.s(r, "uid"));
        }
        return out;
    }

    /**
     * A player of match mid for team tid as the app's Player: uid, name, image, location, sid, tid,
     * toid, mid (numbers), inSquad, is_captain, and zero figures (see figures for the real ones).
     */
    public static JsonObject player(Db db, String mid, String tid, String uid) {
        JsonObject user = db.table("users", "uid").get(uid);
        JsonObject tp = db.table("team_players", "id").first(r -> Db.s(r, "tid").equals(tid) && Db.s(r, "uid").equals(uid));
        JsonObject m = match(db, mid);
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("name", pick(user, tp, "name"));
        p.addProperty("image", pick(user, tp, "image"));
        p.addProperty("location", pick(user, tp, "location"));
        p.addProperty("sid", pick(user, tp, "sid"));
        p.addProperty("tid", asNum(tid));
        p.addProperty("toid", asNum(m == null ? "" : Db.s(m, "toid")));
        p.addProperty("mid", asNum(mid));
        p.addProperty("inSquad", squad(db, mid, tid).contains(uid) ? 1 : 0);
        p.addProperty("is_captain", tp == null ? 0 : num(tp, "captain"));
        zero(p);
        return p;
    }

    /** The team (tid1 or tid2 of the match) that uid plays for in match mid, "" when neither. */
    public static String teamOf(Db db, String mid, String uid) {
        JsonObject m = match(db, mid);
        if (m == null) return "";
        for (String tid : new String[]{Db.s(m, "tid1"), Db.s(m, "tid2")}) {
            if (squad(db, mid, tid).contains(uid)) return tid;
        }
        for (String tid : new String[]{Db.s(m, "tid1"), Db.s(m, "tid2")}) {
            if (roster(db, tid).contains(uid)) return tid;
        }
        return "";
    }

    // ---------------------------------------------------------------- one innings

    /**
     * Totals of an innings from its balls: r (runs with extras), w (wickets, isWkt), b (legal balls,
     * isCount), extras, fours, sixes, current_over (the over "o" of the last ball, 1 when none).
     */
    public static JsonObject totals(Db db, String mid, int inn) {
        int r = 0, w = 0, b = 0, extras = 0, fours = 0, sixes = 0, over = 1;
        for (JsonObject ball : balls(db, mid, inn)) {
            r += num(ball, "r") + num(ball, "extra");
            b += num(ball, "isCount");
            w += num(ball, "isWkt");
            extras += num(ball, "extra");
            if (num(ball, "isBoundary") == 1 && num(ball, "r") == 4) fours++;
            if (num(ball, "isBoundary") == 1 && num(ball, "r") == 6) sixes++;
            over = Math.max(over, num(ball, "o"));
        }
        JsonObject t = new JsonObject();
        t.addProperty("r", r);
        t.addProperty("w", w);
        t.addProperty("b", b);
        t.addProperty("extras", extras);
        t.addProperty("fours", fours);
        t.addProperty("sixes", sixes);
        t.addProperty("current_over", over);
        return t;
    }

    /**
     * Extras of an innings by kind: wd (wides with the runs run on them), nb (no-ball penalty runs,
     * rc - r of a no-ball), b (byes), lb (leg byes, also those run off a no-ball), total.
     */
    public static JsonObject extras(Db db, String mid, int inn) {
        int wd = 0, nb = 0, bye = 0, lb = 0, total = 0;
        for (JsonObject ball : balls(db, mid, inn)) {
            int extra = num(ball, "extra");
            total += extra;
            String ballType = Db.s(ball, "ballType"), extraType = Db.s(ball, "extraType");
            if (ballType.equals("WD")) {
                wd += extra;
                continue;
            }
            if (ballType.equals("NB")) {
                int penalty = Math.max(0, Math.min(extra, num(ball, "rc") - num(ball, "r")));
                nb += penalty;
                extra -= penalty;
            }
            if (extraType.equalsIgnoreCase("LB")) lb += extra;
            else if (extraType.equalsIgnoreCase("B") || extraType.equalsIgnoreCase("BYE")) bye += extra;
            else if (ballType.equals("NB")) nb += extra;
        }
        JsonObject e = new JsonObject();
        e.addProperty("wd", wd);
        e.addProperty("nb", nb);
        e.addProperty("b", bye);
        e.addProperty("lb", lb);
        e.addProperty("total", total);
        return e;
    }

    /**
     * Batting rows of an innings in the order the batsmen went in (the openers first): player() rows
     * with r, bf (legal balls and no-balls faced), fours, sixes, sr, is_out and outMsg ("not out"
     * unless dismissed; a retired batsman who comes back is not out again).
     */
    public static List<JsonObject> batting(Db db, String mid, int inn) {
        JsonObject row = inning(db, mid, inn);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        if (row == null) return new ArrayList<>();
        String tid = Db.s(row, "tid");
        add(db, mid, tid, rows, Db.s(row, "s_uid"));
        add(db, mid, tid, rows, Db.s(row, "ns_uid"));
        for (JsonObject ball : balls(db, mid, inn)) {
            for (String f : new String[]{"s_uid", "ns_uid"}) {
                JsonObject p = add(db, mid, tid, rows, Db.s(ball, f));
                if (p != null && num(p, "is_out") == 0) p.addProperty("outMsg", "not out");
            }
            JsonObject striker = rows.get(Db.s(ball, "s_uid"));
            if (striker != null) {
                inc(striker, "r", num(ball, "r"));
                if (num(ball, "isCount") == 1 || Db.s(ball, "ballType").equals("NB")) inc(striker, "bf", 1);
                if (num(ball, "isBoundary") == 1 && num(ball, "r") == 4) inc(striker, "fours", 1);
                if (num(ball, "isBoundary") == 1 && num(ball, "r") == 6) inc(striker, "sixes", 1);
            }
            JsonObject out = num(ball, "disMissed") == 1 ? add(db, mid, tid, rows, Db.s(ball, "out_uid")) : null;
            if (out != null) {
                out.addProperty("is_out", num(ball, "isOut"));
                out.addProperty("outMsg", Db.s(ball, "outMsg"));
            }
            add(db, mid, tid, rows, Db.s(ball, "next_s_uid"));
            add(db, mid, tid, rows, Db.s(ball, "next_ns_uid"));
        }
        for (JsonObject p : rows.values()) {
            int r = num(p, "r"), bf = num(p, "bf");
            p.addProperty("sr", r == 0 || bf == 0 ? 0f : r * 100f / bf);
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * Bowling rows of an innings in the order the bowlers came on (the opener first): player() rows
     * with b (legal balls), rc (runs conceded, each ball's rc), w (wickets credited to the bowler),
     * m (maidens, isMaiden) and eco.
     */
    public static List<JsonObject> bowling(Db db, String mid, int inn) {
        JsonObject row = inning(db, mid, inn);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        if (row == null) return new ArrayList<>();
        String tid = fielding(db, mid, row);
        add(db, mid, tid, rows, Db.s(row, "b_uid"));
        for (JsonObject ball : balls(db, mid, inn)) {
            JsonObject p = add(db, mid, tid, rows, Db.s(ball, "b_uid"));
            if (p == null) continue;
            inc(p, "b", num(ball, "isCount"));
            inc(p, "rc", num(ball, "rc"));
            if (num(ball, "isWkt") == 1 && !NOT_BOWLERS_WICKET.contains(Db.s(ball, "outType"))) inc(p, "w", 1);
            inc(p, "m", num(ball, "isMaiden"));
        }
        for (JsonObject p : rows.values()) {
            int b = num(p, "b");
            p.addProperty("eco", b == 0 ? 0f : Math.round(num(p, "rc") * 600f / b) / 100f);
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * Fall of wickets of an innings, one per wicket ball (isWkt): wkt (number), r (score then), b
     * (legal balls then), over ("o.b" as the app prints overs), uid (the batsman out), name, outMsg.
     */
    public static List<JsonObject> fallOfWickets(Db db, String mid, int inn) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject row = inning(db, mid, inn);
        String tid = row == null ? "" : Db.s(row, "tid");
        int r = 0, b = 0, w = 0;
        for (JsonObject ball : balls(db, mid, inn)) {
            r += num(ball, "r") + num(ball, "extra");
            b += num(ball, "isCount");
            if (num(ball, "isWkt") != 1) continue;
            w++;
            JsonObject f = new JsonObject();
            f.addProperty("wkt", w);
            f.addProperty("r", r);
            f.addProperty("b", b);
            f.addProperty("over", overs(b));
            f.addProperty("uid", Db.s(ball, "out_uid"));
            f.addProperty("name", Db.s(player(db, mid, tid, Db.s(ball, "out_uid")), "name"));
            f.addProperty("outMsg", Db.s(ball, "outMsg"));
            out.add(f);
        }
        return out;
    }

    /**
     * Who is at the crease after the last ball: {striker uid, non-striker uid, bowler uid}. Starts
     * from the innings' openers and follows each ball's next_s_uid/next_ns_uid; where a ball names its
     * dismissed batsman among the next pair while a new one came in, the dismissed one is dropped.
     * When nobody replaced him (last wicket, last ball) he stays, so there are always two batsmen.
     */
    public static String[] crease(Db db, String mid, int inn) {
        JsonObject row = inning(db, mid, inn);
        if (row == null) return new String[]{"", "", ""};
        String s = Db.s(row, "s_uid"), ns = Db.s(row, "ns_uid"), bowler = Db.s(row, "b_uid");
        for (JsonObject ball : balls(db, mid, inn)) {
            String bs = Db.s(ball, "s_uid"), bns = Db.s(ball, "ns_uid");
            String nextS = Db.s(ball, "next_s_uid"), nextNs = Db.s(ball, "next_ns_uid"), out = Db.s(ball, "out_uid");
            if (!Db.s(ball, "b_uid").isEmpty()) bowler = Db.s(ball, "b_uid");
            if (nextS.isEmpty() || nextNs.isEmpty()) {
                s = bs;
                ns = bns;
                continue;
            }
            s = nextS;
            ns = nextNs;
            if (num(ball, "disMissed") == 1 && !out.isEmpty() && (out.equals(nextS) || out.equals(nextNs))) {
                String stays = out.equals(bs) ? bns : bs;
                String comes = !nextS.equals(bs) && !nextS.equals(bns) ? nextS
                        : !nextNs.equals(bs) && !nextNs.equals(bns) ? nextNs : "";
                if (!comes.isEmpty() && !stays.isEmpty()) {
                    s = comes;
                    ns = stays;
                }
            }
        }
        return new String[]{s, ns, bowler};
    }

    /** Balls that count for net run rate: all the innings' overs when it ended all out or by penalty, else the balls faced. */
    public static int nrrBalls(Db db, String mid, int inn) {
        JsonObject row = inning(db, mid, inn);
        if (row == null) return 0;
        JsonObject t = totals(db, mid, inn);
        String endType = Db.s(row, "endType");
        int playing = squad(db, mid, Db.s(row, "tid")).size();
        boolean allOut = endType.equals("allout") || endType.equals("penalty")
                || playing > 1 && num(t, "w") >= playing - 1;
        return allOut && num(row, "overs") > 0 ? num(row, "overs") * 6 : num(t, "b");
    }

    // ---------------------------------------------------------------- one player, one match

    /**
     * One player's figures in match mid (both innings): the player() row with batting r, bf, fours,
     * sixes, sr, is_out, outMsg, batted (1 if he went in) and bowling b, rc, w, m, eco, bowled (1 if
     * he bowled). fetchPlayerList (match modes) and fetchInning send these.
     */
    public static JsonObject figures(Db db, String mid, String uid) {
        return figures(db, mid, teamOf(db, mid, uid), uid);
    }

    /** figures(db, mid, uid) for a player known to play for team tid. */
    public static JsonObject figures(Db db, String mid, String tid, String uid) {
        JsonObject p = player(db, mid, tid, uid);
        p.addProperty("batted", 0);
        p.addProperty("bowled", 0);
        for (int inn = 1; inn <= 2; inn++) {
            for (JsonObject bat : batting(db, mid, inn)) {
                if (!Db.s(bat, "uid").equals(uid)) continue;
                for (String f : new String[]{"r", "bf", "fours", "sixes", "is_out", "outMsg", "sr"}) p.add(f, bat.get(f));
                p.addProperty("batted", 1);
            }
            for (JsonObject bowl : bowling(db, mid, inn)) {
                if (!Db.s(bowl, "uid").equals(uid)) continue;
                for (String f : new String[]{"b", "rc", "w", "m", "eco"}) p.add(f, bowl.get(f));
                p.addProperty("bowled", 1);
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- the match

    /**
     * Writes the derived totals on the match row: r1, b1, w1 of team tid1 and r2, b2, w2 of tid2
     * (from the innings each batted), playing1/playing2 (squad sizes); returns the row. Call it before
     * sending a match to the app.
     */
    public static JsonObject refresh(Db db, JsonObject match) {
        if (match == null) return null;
        String mid = Db.s(match, "mid");
        for (int i = 1; i <= 2; i++) {
            String tid = Db.s(match, "tid" + i);
            int inn = inningOf(db, mid, tid);
            JsonObject t = inn == 0 ? null : totals(db, mid, inn);
            match.addProperty("r" + i, num(t, "r"));
            match.addProperty("b" + i, num(t, "b"));
            match.addProperty("w" + i, num(t, "w"));
            match.addProperty("playing" + i, squad(db, mid, tid).size());
        }
        return match;
    }

    /**
     * The winner of a finished match (status 3): the side with more runs, or on equal runs the
     * super-over winner tid_win unless it was a tie (is_tie 1). "" for a tie or an unfinished match.
     */
    public static String winner(Db db, JsonObject match) {
        if (match == null || num(match, "status") != 3) return "";
        String mid = Db.s(match, "mid");
        String first = battingTid(db, match, 1), second = battingTid(db, match, 2);
        int r1 = num(totals(db, mid, 1), "r"), r2 = num(totals(db, mid, 2), "r");
        if (r1 > r2) return first;
        if (r2 > r1) return second;
        return num(match, "is_tie") == 1 ? "" : Db.s(match, "tid_win");
    }

    /**
     * The line the app shows under a match (models/Match.getStatusMessage, from the stored balls):
     * "<team> won the toss and elected to Bat|Bowl" in innings 1, "<team> needs N runs in M balls"
     * during the chase, then "<team> won the match by N runs|wickets", "<team> won the match by
     * super over." or "Match tied". "" before the toss.
     */
    public static String result(Db db, JsonObject match) {
        if (match == null) return "";
        String mid = Db.s(match, "mid");
        int status = num(match, "status"), currInn = num(match, "curr_inn");
        String first = battingTid(db, match, 1), second = battingTid(db, match, 2);
        if (status < 3 && currInn <= 1) {
            String toss = Db.s(match, "tid_toss");
            if (toss.isEmpty()) return "";
            return teamName(match, toss) + " won the toss and elected to " + (toss.equals(Db.s(match, "tid_bat")) ? "Bat" : "Bowl");
        }
        JsonObject t1 = totals(db, mid, 1), t2 = totals(db, mid, 2);
        int r1 = num(t1, "r"), r2 = num(t2, "r");
        int wicketsLeft = squad(db, mid, second).size() - 1 - num(t2, "w");
        if (status == 2) {
            JsonObject row2 = inning(db, mid, 2);
            int overs = row2 != null && num(row2, "overs") > 0 ? num(row2, "overs") : num(match, "overs");
            int ballsLeft = overs * 6 - num(t2, "b");
            if (wicketsLeft > 0 && ballsLeft > 0 && r1 >= r2)
                return teamName(match, second) + " needs " + (r1 + 1 - r2) + " runs in " + ballsLeft + " balls";
        }
        if (r1 > r2) return teamName(match, first) + " won the match by " + (r1 - r2) + " runs";
        if (r2 > r1) return teamName(match, second) + " won the match by " + wicketsLeft + " wickets";
        String win = winner(db, match);
        return win.isEmpty() ? "Match tied" : teamName(match, win) + " won the match by super over.";
    }

    /** The tid batting in innings inn: the innings row's tid, else from the toss (tid_bat first). */
    public static String battingTid(Db db, JsonObject match, int inn) {
        JsonObject row = inning(db, Db.s(match, "mid"), inn);
        if (row != null && !Db.s(row, "tid").isEmpty()) return Db.s(row, "tid");
        String bat = Db.s(match, "tid_bat"), t1 = Db.s(match, "tid1"), t2 = Db.s(match, "tid2");
        if (bat.isEmpty()) return inn == 1 ? t1 : t2;
        return inn == 1 ? bat : (bat.equals(t1) ? t2 : t1);
    }

    /** name1 or name2 of the match for tid. */
    public static String teamName(JsonObject match, String tid) {
        return tid.equals(Db.s(match, "tid1")) ? Db.s(match, "name1") : Db.s(match, "name2");
    }

    /** Legal balls as the app prints overs (Constants.getOver): 7 gives "1.1". */
    public static String overs(int balls) {
        return balls / 6 + "." + balls % 6;
    }

    // ---------------------------------------------------------------- helpers

    private static String fielding(Db db, String mid, JsonObject inningRow) {
        JsonObject m = match(db, mid);
        String bat = Db.s(inningRow, "tid");
        if (m == null) return Db.s(inningRow, "tid_ball");
        return bat.equals(Db.s(m, "tid1")) ? Db.s(m, "tid2") : Db.s(m, "tid1");
    }

    private static JsonObject add(Db db, String mid, String tid, Map<String, JsonObject> rows, String uid) {
        if (uid == null || uid.isEmpty() || uid.equals("null")) return null;
        JsonObject p = rows.get(uid);
        if (p == null) {
            p = player(db, mid, tid, uid);
            rows.put(uid, p);
        }
        return p;
    }

    private static void zero(JsonObject p) {
        for (String f : new String[]{"r", "bf", "fours", "sixes", "is_out", "b", "rc", "w", "m"}) p.addProperty(f, 0);
        p.addProperty("sr", 0f);
        p.addProperty("eco", 0f);
        p.addProperty("outMsg", "not out");
    }

    private static void inc(JsonObject p, String field, int by) {
        p.addProperty(field, num(p, field) + by);
    }

    private static String pick(JsonObject a, JsonObject b, String field) {
        if (a != null && !Db.s(a, field).isEmpty()) return Db.s(a, field);
        return b == null ? "" : Db.s(b, field);
    }

    private static Number asNum(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
