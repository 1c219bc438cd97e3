/* Part of the backend stand-in (see ApiServer): the endpoints of the scoring area (squads, toss, innings, balls, results; Scores derives figures from the balls). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ScoringEndpoints {

    private ScoringEndpoints() {
    }

    static void register(ApiServer s) {
        Db db = s.db;
        Db.Table matches = db.table("matches", "mid");
        Db.Table squads = db.table("squads", "id");
        Db.Table innings = db.table("innings", "id");
        Db.Table balls = db.table("balls", "id");

        // Toss (TossFragment): ?mid&sid&uid&toid&tid_toss&tid_bat&tid_ball&status=1&mode=toss -> 1.
        s.on("addMatch", req -> {
            JsonObject m = matches.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            m.addProperty("tid_toss", req.str("tid_toss"));
            m.addProperty("tid_bat", req.str("tid_bat"));
            m.addProperty("tid_ball", req.str("tid_ball"));
            m.addProperty("status", 1);
            if (Scores.num(m, "curr_inn") == 0) m.addProperty("curr_inn", 1);
            return "1";
        });

        // Squad of one team for a match (MatchTeamsTabFragment): ?mid&tid&toid&sid&aid and either
        // uid (the player) with add=1 (in) / add=0 (out), or uids=<uid,uid,...> (the whole squad).
        // Reply {"status":1,"tid","playing","playing1","playing2"} (squad sizes; the match's playing1/2).
        s.on("addMatchSquad", req -> {
            JsonObject m = matches.get(req.str("mid"));
            String mid = req.str("mid"), tid = req.str("tid");
            if (m == null || !tid.equals(Db.s(m, "tid1")) && !tid.equals(Db.s(m, "tid2"))) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            List<String> uids = new ArrayList<>();
            if (req.params.containsKey("uids")) {
                squads.delete(r -> Db.s(r, "mid").equals(mid) && Db.s(r, "tid").equals(tid));
                for (String u : req.str("uids").split(",")) if (!u.trim().isEmpty()) uids.add(u.trim());
            } else if (req.num("add", 1) == 1) {
                uids.add(req.str("uid"));
            } else {
                squads.delete(r -> Db.s(r, "mid").equals(mid) && Db.s(r, "tid").equals(tid) && Db.s(r, "uid").equals(req.str("uid")));
            }
            for (String u : uids) {
                if (u.isEmpty() || Scores.squad(db, mid, tid).contains(u)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("mid", mid);
                row.addProperty("tid", tid);
                row.addProperty("uid", u);
                row.addProperty("toid", Db.s(m, "toid"));
                squads.insert(row);
            }
            Scores.refresh(db, m);
            JsonObject out = new JsonObject();
            out.addProperty("status", 1);
            out.addProperty("tid", tid);
            out.addProperty("playing", Scores.squad(db, mid, tid).size());
            out.addProperty("playing1", Scores.num(m, "playing1"));
            out.addProperty("playing2", Scores.num(m, "playing2"));
            return out;
        });

        // Both teams' players of a match with inSquad (or one team's with tid): as fetchPlayerList mode=match.
        s.on("fetchMatchSquad", req -> matchPlayers(db, req, req.str("tid"), true));

        // Start an innings (SelectStrikerFragment): ?mid&sid&tid&inn&uid&toid&overs&s_uid&ns_uid&creator
        // &b_uid&mode=inn&tid_ball -> 1. The match goes live (status 2) in that innings (curr_inn).
        s.on("addInning", req -> {
            JsonObject m = matches.get(req.str("mid"));
            int inn = req.num("inn", 1);
            if (m == null || inn < 1 || inn > 2) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            JsonObject row = Scores.inning(db, req.str("mid"), inn);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("mid", req.str("mid"));
                row.addProperty("inn", inn);
                innings.insert(row);
            }
            for (String f : Arrays.asList("tid", "tid_ball", "toid", "s_uid", "ns_uid", "b_uid", "creator", "uid", "sid")) {
                row.addProperty(f, req.str(f));
            }
            row.addProperty("overs", req.num("overs", Scores.num(m, "overs")));
            row.addProperty("status", 1);
            row.addProperty("endType", "");
            row.addProperty("date", Db.now());
            m.addProperty("curr_inn", inn);
            m.addProperty("status", 2);
            Scores.refresh(db, m);
            return "1";
        });

        // The ball sync (MatchScorerActivity, OkHttp POST of BallStatsData JSON):
        // {"toid","sid","uid","mid","balls":[BallStats...]}; each ball replaces the stored copy of its
        // bid in its innings: toAdd 1 counts, toAdd 0 (an undo) is kept only to mark the ball undone,
        // so a ball sent again is not counted twice and an older copy (smaller stamp) than the stored
        // one changes nothing. Every ball is confirmed: {"iids":[bid...],"stamps":[stamp...]}.
        s.on("addBall", req -> {
            JsonObject data = new JsonParser().parse(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject match = matches.get(Db.s(data, "mid"));
            String scorer = req.headerUid != null && !req.headerUid.isEmpty() ? req.headerUid : Db.s(data, "uid");
            if (match == null) return ApiServer.NOT_FOUND;
            if (!mayScore(db, match, scorer)) return ApiServer.UNAUTHORIZED;
            JsonArray iids = new JsonArray(), stamps = new JsonArray();
            JsonArray list = data.has("balls") && data.get("balls").isJsonArray() ? data.getAsJsonArray("balls") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject ball = e.getAsJsonObject().deepCopy();
                ball.remove("biid");
                ball.addProperty("mid", Db.s(data, "mid"));
                String mid = Db.s(ball, "mid"), bid = Db.s(ball, "bid");
                if (bid.isEmpty()) {
                    bid = Db.s(ball, "toid") + Db.s(ball, "tid") + mid + Scores.num(ball, "ball_no");
                    ball.addProperty("bid", bid);
                }
                int inn = Scores.num(ball, "inn");
                String key = bid;
                JsonObject stored = balls.first(r -> Db.s(r, "mid").equals(mid) && Scores.num(r, "inn") == inn && Db.s(r, "bid").equals(key));
                boolean newer = stored == null || stamp(ball) >= stamp(stored);
                if (newer && stored != null) balls.rows.remove(stored);
                if (newer) balls.insert(ball);
                iids.add(bid);
                stamps.add(Db.s(ball, "stamp"));
            }
            Scores.refresh(db, match);
            JsonObject out = new JsonObject();
            out.add("iids", iids);
            out.add("stamps", stamps);
            return out;
        });

        // The live innings (the match's curr_inn) for the scorer: ?mid&sid&uid&toid&fetch_balls=0|1 ->
        // {"inning":MatchInning, "batsman1":striker, "batsman2":non-striker, "bowler":Player, "balls":[...]}
        // (balls only with fetch_balls=1). 404 when no innings was started, which closes the scorer.
        s.on("fetchInning", req -> {
            String mid = req.str("mid");
            JsonObject m = matches.get(mid);
            if (m == null) return ApiServer.NOT_FOUND;
            int inn = Math.max(1, Scores.num(m, "curr_inn"));
            JsonObject row = Scores.inning(db, mid, inn);
            if (row == null) return ApiServer.NOT_FOUND;
            Scores.refresh(db, m);
            JsonObject t = Scores.totals(db, mid, inn);
            String[] crease = Scores.crease(db, mid, inn);
            JsonObject in = new JsonObject();
            for (String f : Arrays.asList("mid", "toid", "tid", "creator", "date")) in.addProperty(f, Db.s(row, f));
            in.addProperty("sid", req.has("sid") ? req.str("sid") : Db.s(row, "sid"));
            in.addProperty("uid", req.has("uid") ? req.str("uid") : Db.s(row, "uid"));
            in.addProperty("inn", inn);
            in.addProperty("status", Math.max(1, Scores.num(row, "status")));
            in.addProperty("overs", Scores.num(row, "overs"));
            for (String f : Arrays.asList("r", "w", "b", "extras", "fours", "sixes", "current_over")) in.add(f, t.get(f));
            in.addProperty("s_uid", crease[0]);
            in.addProperty("ns_uid", crease[1]);
            in.addProperty("b_uid", crease[2]);
            in.addProperty("t_name", Scores.teamName(m, Db.s(row, "tid")));
            int target = inn == 2 ? Scores.num(Scores.totals(db, mid, 1), "r") + 1 : 0;
            int b = Scores.num(t, "b"), r = Scores.num(t, "r"), left = Scores.num(row, "overs") * 6 - b;
            in.addProperty("target", target);
            in.addProperty("rr", b == 0 ? 0f : r * 6f / b);
            in.addProperty("rrr", inn == 2 && left > 0 ? (target - r) * 6f / left : 0f);
            JsonObject out = new JsonObject();
            out.add("inning", in);
            out.add("batsman1", Scores.figures(db, mid, crease[0]));
            out.add("batsman2", Scores.figures(db, mid, crease[1]));
            out.add("bowler", Scores.figures(db, mid, crease[2]));
            JsonArray list = new JsonArray();
            if (req.num("fetch_balls", 0) == 1) for (JsonObject ball : Scores.balls(db, mid, inn)) list.add(ball);
            out.add("balls", list);
            return out;
        });

        // Close an innings: ?mid&sid&tid&inn&uid&toid&endType=(""|allout|declare|penalty) -> 1. The match
        // stays in this innings until addInning starts the next, so a scorer who leaves in between
        // comes back to this one (asking again is harmless).
        s.on("endInning", req -> {
            JsonObject row = Scores.inning(db, req.str("mid"), req.num("inn", 1));
            if (row == null) return ApiServer.NOT_FOUND;
            if (!mayScore(db, matches.get(req.str("mid")), req)) return ApiServer.UNAUTHORIZED;
            row.addProperty("status", 2);
            row.addProperty("endType", req.str("endType"));
            return "1";
        });

        // The result: ?<innings params>&match_status=(1 tie|2 chasing side won|3 first side won)&tid_win
        // &tid_lose&endType&tid1&tid2 -> 1. The match is finished (status 3).
        s.on("endMatch", req -> {
            JsonObject m = matches.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            int matchStatus = req.num("match_status", Scores.num(m, "match_status"));
            m.addProperty("status", 3);
            m.addProperty("match_status", matchStatus);
            m.addProperty("tid_win", req.has("tid_win") ? req.str("tid_win") : "");
            m.addProperty("tid_lose", req.has("tid_lose") ? req.str("tid_lose") : "");
            m.addProperty("is_tie", matchStatus == 1 ? 1 : 0);
            m.addProperty("endType", req.str("endType"));
            JsonObject row = Scores.inning(db, req.str("mid"), req.num("inn", Scores.num(m, "curr_inn")));
            if (row != null) {
                row.addProperty("status", 2);
                if (!req.str("endType").isEmpty() || Db.s(row, "endType").isEmpty()) row.addProperty("endType", req.str("endType"));
            }
            Scores.refresh(db, m);
            return "1";
        });

        // Max overs of an innings: ?mid&sid&tid&inn&uid&toid&overs -> 1. The chase's overs are also the
        // match's (the app counts the balls left from match.overs); a second innings is set up with
        // the app's own match.overs.
        s.on("changeMaxOvers", req -> {
            JsonObject m = matches.get(req.str("mid"));
            JsonObject row = Scores.inning(db, req.str("mid"), req.num("inn", 1));
            int overs = req.num("overs", 0);
            if (m == null || row == null || overs <= 0) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            row.addProperty("overs", overs);
            if (Scores.num(row, "inn") == 2) m.addProperty("overs", overs);
            return "1";
        });

        // The no-ball penalty run: ?mid&sid&uid&toid&nbRun=0|1 -> 1.
        s.on("changeNBRun", req -> {
            JsonObject m = matches.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            if (!mayScore(db, m, req)) return ApiServer.UNAUTHORIZED;
            m.addProperty("nbRun", req.num("nbRun", 1) == 0 ? 0 : 1);
            return "1";
        });
    }

    /**
     * fetchPlayerList in its match modes, called by the fetchPlayerList handler (CricketViewsEndpoints)
     * for mode=match_data (?mid&sid&uid&toid: both teams, ManageMatchActivity and the scorer store them)
     * and mode=match (?uid&toid&tid&mid&sid&offset&count: one team, paged). Reply {"list":[Player...]},
     * each with uid, name, image, tid, toid, mid, inSquad, is_out, outMsg and this match's figures.
     */
    static Object playerList(ApiServer s, Req req) {
        boolean data = req.str("mode").equals("match_data");
        return matchPlayers(s.db, req, data ? "" : req.str("tid"), !data);
    }

    private static Object matchPlayers(Db db, Req req, String tid, boolean paged) {
        JsonObject m = Scores.match(db, req.str("mid"));
        if (m == null) return ApiServer.NOT_FOUND;
        List<JsonObject> rows = new ArrayList<>();
        for (String t : new String[]{Db.s(m, "tid1"), Db.s(m, "tid2")}) {
            if (!tid.isEmpty() && !tid.equals(t)) continue;
            for (String uid : Scores.roster(db, t)) {
                rows.add(Scores.figures(db, Db.s(m, "mid"), t, uid));
            }
        }
        JsonArray list = new JsonArray();
        if (paged) list = Db.page(rows, req.num("offset", 0), req.num("count", 100));
        else for (JsonObject p : rows) list.add(p);
        return Db.wrap("list", list);
    }

    /**
     * Who may score a match (squads, toss, innings, balls, result): an admin of its tournament (its
     * creator or an admin of its samaj; the app's isScorer) or a developer. Others get 401.
     */
    static boolean mayScore(Db db, JsonObject match, String uid) {
        JsonObject t = db.table("tournaments", "toid").get(Db.s(match, "toid"));
        return CricketEndpoints.isAdmin(db, t, uid) || CoreEndpoints.isDeveloper(db, uid);
    }

    private static boolean mayScore(Db db, JsonObject match, Req req) {
        return match != null && mayScore(db, match, CricketEndpoints.actor(req));
    }

    private static long stamp(JsonObject ball) {
        try {
            return Long.parseLong(Db.s(ball, "stamp").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
