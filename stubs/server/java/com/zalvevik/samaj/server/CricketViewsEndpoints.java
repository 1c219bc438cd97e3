/* Part of the backend stand-in (see ApiServer): the endpoints of the cricket views area (groups, teams, players, sponsors of a team, scorecards, stars, player view). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables: "tournaments" (toid; uid the creator, sid, status, image), "groups" (gid; toid, name),
 * "teams" (tid; toid, gid, name, location, image, uid the owner), "team_players" (id; tid, uid,
 * captain), "team_sponsors" (id; tid, uid), "matches" (mid), and the scoring tables through Scores.
 * Who may change a tournament's groups, teams, players and sponsors: its admins (the creator, or an
 * admin of its samaj) and developers, and only while it has not started (status < 1); others get
 * 401, which the app shows as "You are not authorized.".
 */
final class CricketViewsEndpoints {

    private CricketViewsEndpoints() {
    }

    static void register(ApiServer s) {
        Db db = s.db;
        Db.Table groups = db.table("groups", "gid");
        Db.Table teams = db.table("teams", "tid");
        Db.Table teamPlayers = db.table("team_players", "id");
        Db.Table teamSponsors = db.table("team_sponsors", "id");
        Db.Table matches = db.table("matches", "mid");

        // E1 groups of a tournament (GroupViewActivity, GroupListFragment, TeamSelectionViewActivity):
        // ?uid&toid&sid&offset&count[&search][&gid] -> {"list":[TeamGroup{gid,toid,name,teams}]}.
        s.on("fetchTeamGroupList", req -> {
            String toid = req.str("toid"), search = req.str("search").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : groups.where(g -> Db.s(g, "toid").equals(toid))) {
                if (!Db.s(g, "name").toLowerCase(Locale.ROOT).contains(search)) continue;
                rows.add(group(db, g));
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 100)));
        });

        // E2 a team into a group (add=1, AddTeamToGroupAdapter) or out of it (no add, GroupTeamAdapter):
        // ?uid&sid&tid&gid&toid[&stamp&add=1&aid] -> {"status":1}.
        s.on("addTeamToGroup", req -> {
            JsonObject team = teams.get(req.str("tid"));
            JsonObject g = groups.get(req.str("gid"));
            if (team == null || g == null || !Db.s(g, "toid").equals(Db.s(team, "toid"))) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req)))
                return ApiServer.UNAUTHORIZED;
            if (req.num("add", 0) == 1) {
                team.addProperty("gid", Db.s(g, "gid"));
            } else if (Db.s(team, "gid").equals(Db.s(g, "gid"))) {
                team.addProperty("gid", "");
            }
            return null;
        });

        // E5 one team (TeamViewActivity): ?sid&tid&toid&gid&aid -> Team (not wrapped).
        s.on("fetchTeam", req -> {
            JsonObject team = teams.get(req.str("tid"));
            return team == null ? ApiServer.NOT_FOUND : team(db, team);
        });

        // E6 a team's players (PlayerListFragment): ?uid&toid&tid&sid&offset&search&count ->
        // {"list":[Player{uid,name,image,location,tid,toid,is_captain}]}. The match modes
        // (mode=match_data, mode=match) are the scoring area's.
        s.on("fetchPlayerList", req -> {
            if (req.has("mode")) return ScoringEndpoints.playerList(s, req);
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return Db.wrap("list", new JsonArray());
            String search = req.str("search").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject tp : teamPlayers.where(r -> Db.s(r, "tid").equals(Db.s(team, "tid")))) {
                JsonObject p = member(db, team, Db.s(tp, "uid"));
                p.addProperty("is_captain", Scores.num(tp, "captain"));
                if (Db.s(p, "name").toLowerCase(Locale.ROOT).contains(search)) rows.add(p);
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 100)));
        });

        // E7 the team's only captain (PlayerAdapter): ?aid&uid&sid&tid&toid&mid -> {"status":1}.
        s.on("selectCaptain", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null || teamPlayers.first(r -> isRow(r, team, req.str("uid"))) == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req)))
                return ApiServer.UNAUTHORIZED;
            for (JsonObject tp : teamPlayers.where(r -> Db.s(r, "tid").equals(Db.s(team, "tid")))) {
                tp.addProperty("captain", Db.s(tp, "uid").equals(req.str("uid")) ? 1 : 0);
            }
            return null;
        });

        // E8 a player off the team (PlayerAdapter): ?uid(player)&tid&toid&sid&aid -> {"status":1}.
        s.on("removeTeamPlayer", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req))) return ApiServer.UNAUTHORIZED;
            teamPlayers.delete(r -> isRow(r, team, req.str("uid")));
            return null;
        });

        // A team's sponsors (SponsorListFragment): ?uid&toid&tid&sid&offset&search&count ->
        // {"list":[Player{uid,name,image,location,tid,toid}]}.
        s.on("fetchTeamSponsors", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return Db.wrap("list", new JsonArray());
            String search = req.str("search").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ts : teamSponsors.where(r -> Db.s(r, "tid").equals(Db.s(team, "tid")))) {
                JsonObject p = member(db, team, Db.s(ts, "uid"));
                if (Db.s(p, "name").toLowerCase(Locale.ROOT).contains(search)) rows.add(p);
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 100)));
        });

        // A user as a sponsor of the team (the add page SponsorListFragment opens, SearchAddActivity
        // 1003): ?uid(sponsor)&tid&toid&sid&aid -> {"status":1}.
        s.on("addTeamSponsor", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null || CoreEndpoints.user(db, req.str("uid")) == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req)))
                return ApiServer.UNAUTHORIZED;
            if (teamSponsors.first(r -> isRow(r, team, req.str("uid"))) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("tid", Db.s(team, "tid"));
                row.addProperty("toid", Db.s(team, "toid"));
                row.addProperty("uid", req.str("uid"));
                teamSponsors.insert(row);
            }
            return null;
        });

        // E9 a sponsor off the team (SponsorAdapter): ?uid(sponsor)&tid&toid&sid&aid -> {"status":1}.
        s.on("removeTeamSponsor", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req))) return ApiServer.UNAUTHORIZED;
            teamSponsors.delete(r -> isRow(r, team, req.str("uid")));
            return null;
        });

        // E10 a whole team with its players and sponsors: ?uid&sid&toid&tid -> {"status":1}.
        s.on("deleteTeam", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, Db.s(team, "toid"), CricketEndpoints.actor(req))) return ApiServer.UNAUTHORIZED;
            String tid = Db.s(team, "tid");
            teamPlayers.delete(r -> Db.s(r, "tid").equals(tid));
            teamSponsors.delete(r -> Db.s(r, "tid").equals(tid));
            teams.delete(r -> Db.s(r, "tid").equals(tid));
            return null;
        });

        // A team's matches (MatchListFragment): ?uid&toid&tid&sid&offset&count -> {"list":[Match]}.
        s.on("fetchTeamMatches", req -> {
            String tid = req.str("tid"), toid = req.str("toid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : matches.where(m -> (Db.s(m, "tid1").equals(tid) || Db.s(m, "tid2").equals(tid))
                    && (toid.isEmpty() || Db.s(m, "toid").equals(toid)))) {
                rows.add(match(db, m));
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 100)));
        });

        // E3 one innings' scorecard (ScorecardInningFragment): ?uid&toid&mid&inn&sid ->
        // {"inning":MatchInning, "to_bat":"names, ...", "batting":[Player], "bowling":[Player]}.
        s.on("fetchInningScorecard", req -> {
            JsonObject m = matches.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            return scorecard(db, m, req.num("inn", 1));
        });

        // E4 the match's stars (StarsTabFragment): ?uid&toid&mid&sid&offset&search&mode=squad&count ->
        // {"list":[LeaderBoardModel]}: best batsman ("bat"), best bowler ("ball") and, once the match
        // is over, the player of the match ("mom"); one player may carry several ("mom,bat").
        s.on("fetchMatchStars", req -> {
            JsonObject m = matches.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            return Db.wrap("list", Db.page(stars(db, m), req.num("offset", 0), req.num("count", 100)));
        });

        // A player's details and figures (PlayerViewActivity): ?uid(player)&toid(""=all)&sid&aid ->
        // {"player":Player, "batting":[Stats{title,value}], "bowling":[Stats]}.
        s.on("fetchPlayerStats", req -> {
            String uid = req.str("uid"), toid = req.str("toid");
            JsonObject user = CoreEndpoints.user(db, uid);
            JsonObject tp = teamPlayers.first(r -> Db.s(r, "uid").equals(uid));
            if (user == null && tp == null) return ApiServer.NOT_FOUND;
            return playerStats(db, uid, toid, matches.where(m -> toid.isEmpty() || Db.s(m, "toid").equals(toid)));
        });
    }

    // ---------------------------------------------------------------- roles

    /** Whether uid may change tournament toid's teams now: admin or developer, before the start. */
    static boolean mayEdit(Db db, String toid, String uid) {
        return CricketEndpoints.mayEdit(db, db.table("tournaments", "toid").get(toid), uid, 1);
    }

    // ---------------------------------------------------------------- rows as the app reads them

    private static boolean isRow(JsonObject r, JsonObject team, String uid) {
        return Db.s(r, "tid").equals(Db.s(team, "tid")) && Db.s(r, "uid").equals(uid);
    }

    /** TeamGroup: gid, toid, name, teams (how many teams it holds). */
    private static JsonObject group(Db db, JsonObject g) {
        String gid = Db.s(g, "gid");
        JsonObject out = new JsonObject();
        out.addProperty("gid", gid);
        out.addProperty("toid", Db.s(g, "toid"));
        out.addProperty("name", Db.s(g, "name"));
        out.addProperty("teams", db.table("teams", "tid").where(t -> Db.s(t, "gid").equals(gid) && !gid.isEmpty()).size());
        return out;
    }

    /** Team with every String non-null, group_name from its group and total_players. */
    static JsonObject team(Db db, JsonObject row) {
        JsonObject t = row.deepCopy();
        for (String f : new String[]{"tid", "toid", "gid", "name", "location", "image", "uid", "sid", "captain", "sponser"}) {
            t.addProperty(f, Db.s(row, f));
        }
        JsonObject g = Db.s(row, "gid").isEmpty() ? null : db.table("groups", "gid").get(Db.s(row, "gid"));
        t.addProperty("group_name", g == null ? "" : Db.s(g, "name"));
        if (g == null) t.addProperty("gid", "");
        t.addProperty("total_players", db.table("team_players", "id").where(r -> Db.s(r, "tid").equals(Db.s(row, "tid"))).size());
        return t;
    }

    /** A user of a team's list (players, sponsors) as the app's Player, with the team's tid and toid. */
    private static JsonObject member(Db db, JsonObject team, String uid) {
        JsonObject p = Scores.player(db, "", Db.s(team, "tid"), uid);
        p.addProperty("toid", Scores.num(team, "toid"));
        return p;
    }

    /** A match as the fixture card reads it: derived totals, names and images from the teams, no null String. */
    static JsonObject match(Db db, JsonObject row) {
        Scores.refresh(db, row);
        JsonObject m = row.deepCopy();
        for (int i = 1; i <= 2; i++) {
            JsonObject team = db.table("teams", "tid").get(Db.s(row, "tid" + i));
            if (Db.s(m, "name" + i).isEmpty()) m.addProperty("name" + i, team == null ? "" : Db.s(team, "name"));
            if (Db.s(m, "image" + i).isEmpty()) m.addProperty("image" + i, team == null ? "" : Db.s(team, "image"));
        }
        for (String f : new String[]{"mid", "toid", "tid1", "tid2", "match_type", "date", "time", "tid_toss", "tid_bat", "tid_ball", "tid_win", "tid_lose"}) {
            m.addProperty(f, Db.s(row, f));
        }
        return m;
    }

    /** The name of team tid of the match, from the match row or else the team's row. */
    private static String teamName(Db db, JsonObject m, String tid) {
        String name = Scores.teamName(m, tid);
        if (!name.isEmpty()) return name;
        JsonObject team = db.table("teams", "tid").get(tid);
        return team == null ? "" : Db.s(team, "name");
    }

    // ---------------------------------------------------------------- scorecard

    private static JsonObject scorecard(Db db, JsonObject m, int inn) {
        String mid = Db.s(m, "mid");
        JsonObject row = Scores.inning(db, mid, inn);
        String tid = row != null ? Db.s(row, "tid")
                : Db.s(m, "tid_bat").isEmpty() ? "" : Scores.battingTid(db, m, inn);
        JsonObject t = Scores.totals(db, mid, inn);
        String[] crease = row == null ? new String[]{"", "", ""} : Scores.crease(db, mid, inn);

        JsonObject in = new JsonObject();
        in.addProperty("mid", mid);
        in.addProperty("toid", Db.s(m, "toid"));
        in.addProperty("sid", row == null ? "" : Db.s(row, "sid"));
        in.addProperty("uid", row == null ? "" : Db.s(row, "uid"));
        in.addProperty("creator", row == null ? "" : Db.s(row, "creator"));
        in.addProperty("date", row == null ? "" : Db.s(row, "date"));
        in.addProperty("tid", tid);
        in.addProperty("t_name", tid.isEmpty() ? "" : teamName(db, m, tid));
        in.addProperty("inn", inn);
        in.addProperty("status", row == null ? -1 : Scores.num(row, "status"));
        in.addProperty("overs", row != null && Scores.num(row, "overs") > 0 ? Scores.num(row, "overs") : Scores.num(m, "overs"));
        for (String f : new String[]{"r", "w", "b", "extras", "fours", "sixes", "current_over"}) in.add(f, t.get(f));
        in.addProperty("s_uid", crease[0]);
        in.addProperty("ns_uid", crease[1]);
        in.addProperty("b_uid", crease[2]);
        int b = Scores.num(t, "b");
        in.addProperty("target", inn == 2 ? Scores.num(Scores.totals(db, mid, 1), "r") + 1 : 0);
        in.addProperty("rr", b == 0 ? 0f : Scores.num(t, "r") * 6f / b);

        List<JsonObject> batting = Scores.batting(db, mid, inn);
        List<String> batted = new ArrayList<>();
        for (JsonObject p : batting) batted.add(Db.s(p, "uid"));
        StringBuilder toBat = new StringBuilder();
        if (!tid.isEmpty()) {
            for (String uid : Scores.squad(db, mid, tid)) {
                if (batted.contains(uid)) continue;
                if (toBat.length() > 0) toBat.append(", ");
                toBat.append(Db.s(Scores.player(db, mid, tid, uid), "name"));
            }
        }

        JsonObject out = new JsonObject();
        out.add("inning", in);
        out.addProperty("to_bat", toBat.toString());
        out.add("batting", array(batting));
        out.add("bowling", array(Scores.bowling(db, mid, inn)));
        return out;
    }

    // ---------------------------------------------------------------- stars

    /** One player's figures over both innings of the match, keyed by uid, in the order they appear. */
    private static Map<String, JsonObject> matchFigures(Db db, String mid) {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        for (int inn = 1; inn <= 2; inn++) {
            JsonObject row = Scores.inning(db, mid, inn);
            if (row == null) continue;
            for (JsonObject p : Scores.batting(db, mid, inn)) {
                JsonObject f = figure(all, p);
                for (String k : new String[]{"r", "bf", "fours", "sixes"}) f.addProperty(k, Scores.num(f, k) + Scores.num(p, k));
                f.addProperty("batted", 1);
            }
            for (JsonObject p : Scores.bowling(db, mid, inn)) {
                JsonObject f = figure(all, p);
                for (String k : new String[]{"b", "rc", "w", "m"}) f.addProperty(k, Scores.num(f, k) + Scores.num(p, k));
                f.addProperty("bowled", 1);
            }
        }
        return all;
    }

    private static JsonObject figure(Map<String, JsonObject> all, JsonObject p) {
        JsonObject f = all.get(Db.s(p, "uid"));
        if (f == null) {
            f = new JsonObject();
            for (String k : new String[]{"uid", "name", "image"}) f.addProperty(k, Db.s(p, k));
            f.addProperty("tid", Scores.num(p, "tid") == 0 ? "" : Db.s(p, "tid"));
            all.put(Db.s(p, "uid"), f);
        }
        return f;
    }

    private static List<JsonObject> stars(Db db, JsonObject m) {
        String mid = Db.s(m, "mid");
        Map<String, JsonObject> all = matchFigures(db, mid);
        JsonObject bat = null, ball = null, mom = null;
        String winner = Scores.winner(db, m);
        for (JsonObject f : all.values()) {
            fillTeam(db, m, f);
            if (Scores.num(f, "batted") == 1 && (bat == null || Scores.num(f, "r") > Scores.num(bat, "r")
                    || Scores.num(f, "r") == Scores.num(bat, "r") && Scores.num(f, "bf") < Scores.num(bat, "bf")))
                bat = f;
            if (Scores.num(f, "bowled") == 1 && Scores.num(f, "b") > 0 && (ball == null || Scores.num(f, "w") > Scores.num(ball, "w")
                    || Scores.num(f, "w") == Scores.num(ball, "w") && Scores.num(f, "rc") < Scores.num(ball, "rc")))
                ball = f;
            if (Scores.num(m, "status") == 3 && (winner.isEmpty() || Db.s(f, "tid").equals(winner))
                    && (mom == null || points(f) > points(mom)))
                mom = f;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : new JsonObject[]{mom, bat, ball}) {
            if (f == null || out.contains(f)) continue;
            List<String> types = new ArrayList<>();
            if (f == mom) types.add("mom");
            if (f == bat) types.add("bat");
            if (f == ball) types.add("ball");
            out.add(f);
            f.addProperty("star_type", String.join(",", types));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : out) list.add(star(f));
        return list;
    }

    /** Player of the match points: a run each, 20 a wicket. */
    private static int points(JsonObject f) {
        return Scores.num(f, "r") + 20 * Scores.num(f, "w");
    }

    private static void fillTeam(Db db, JsonObject m, JsonObject f) {
        if (Db.s(f, "tid").isEmpty()) f.addProperty("tid", Scores.teamOf(db, Db.s(m, "mid"), Db.s(f, "uid")));
        f.addProperty("t_name", Db.s(f, "tid").isEmpty() ? "" : teamName(db, m, Db.s(f, "tid")));
    }

    /** LeaderBoardModel of a star: every figure as a String, maidens under maiden as on the leaderboards. */
    private static JsonObject star(JsonObject f) {
        int r = Scores.num(f, "r"), bf = Scores.num(f, "bf"), b = Scores.num(f, "b"), rc = Scores.num(f, "rc");
        JsonObject out = new JsonObject();
        for (String k : new String[]{"uid", "name", "image", "t_name", "star_type"}) out.addProperty(k, Db.s(f, k));
        for (String k : new String[]{"r", "bf", "fours", "sixes", "b", "rc", "w"}) out.addProperty(k, String.valueOf(Scores.num(f, k)));
        out.addProperty("maiden", String.valueOf(Scores.num(f, "m")));
        out.addProperty("sr", bf == 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", r * 100f / bf));
        out.addProperty("eco", b == 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", rc * 6f / b));
        return out;
    }

    // ---------------------------------------------------------------- player view

    private static JsonObject playerStats(Db db, String uid, String toid, List<JsonObject> matchRows) {
        int matchesPlayed = 0, innings = 0, runs = 0, balls = 0, notOut = 0, fours = 0, sixes = 0, fifties = 0, hundreds = 0;
        int highest = -1;
        boolean highestNotOut = false;
        int bowlInnings = 0, bowled = 0, maidens = 0, conceded = 0, wickets = 0, bestW = -1, bestR = 0;
        String tid = "";
        for (JsonObject m : matchRows) {
            String mid = Db.s(m, "mid");
            // a squad counts once the match began (toss), not for a fixture still to be played
            boolean played = Scores.num(m, "status") >= 1
                    && (Scores.squad(db, mid, Db.s(m, "tid1")).contains(uid) || Scores.squad(db, mid, Db.s(m, "tid2")).contains(uid));
            for (int inn = 1; inn <= 2; inn++) {
                for (JsonObject p : Scores.batting(db, mid, inn)) {
                    if (!Db.s(p, "uid").equals(uid)) continue;
                    played = true;
                    innings++;
                    int r = Scores.num(p, "r");
                    boolean out = Scores.num(p, "is_out") == 1;
                    runs += r;
                    balls += Scores.num(p, "bf");
                    fours += Scores.num(p, "fours");
                    sixes += Scores.num(p, "sixes");
                    if (!out) notOut++;
                    if (r >= 100) hundreds++;
                    else if (r >= 50) fifties++;
                    if (r > highest || r == highest && !out) {
                        highest = r;
                        highestNotOut = !out;
                    }
                }
                for (JsonObject p : Scores.bowling(db, mid, inn)) {
                    if (!Db.s(p, "uid").equals(uid)) continue;
                    played = true;
                    bowlInnings++;
                    int w = Scores.num(p, "w"), rc = Scores.num(p, "rc");
                    bowled += Scores.num(p, "b");
                    maidens += Scores.num(p, "m");
                    conceded += rc;
                    wickets += w;
                    if (w > bestW || w == bestW && rc < bestR) {
                        bestW = w;
                        bestR = rc;
                    }
                }
            }
            if (played) {
                matchesPlayed++;
                if (tid.isEmpty()) tid = Scores.teamOf(db, mid, uid);
            }
        }
        int outs = innings - notOut;

        JsonArray batting = new JsonArray();
        stat(batting, "Matches", matchesPlayed);
        stat(batting, "Innings", innings);
        stat(batting, "Runs", runs);
        stat(batting, "Balls", balls);
        stat(batting, "Highest", highest < 0 ? "" : highest + (highestNotOut ? "*" : ""));
        stat(batting, "Average", outs == 0 ? "" : String.format(Locale.ROOT, "%.2f", runs / (float) outs));
        stat(batting, "Strike Rate", balls == 0 ? "" : String.format(Locale.ROOT, "%.2f", runs * 100f / balls));
        stat(batting, "Not Out", notOut);
        stat(batting, "4s", fours);
        stat(batting, "6s", sixes);
        stat(batting, "50s", fifties);
        stat(batting, "100s", hundreds);

        JsonArray bowling = new JsonArray();
        stat(bowling, "Innings", bowlInnings);
        stat(bowling, "Overs", Scores.overs(bowled));
        stat(bowling, "Maidens", maidens);
        stat(bowling, "Runs", conceded);
        stat(bowling, "Wickets", wickets);
        stat(bowling, "Best", bestW < 0 ? "" : bestW + "/" + bestR);
        stat(bowling, "Average", wickets == 0 ? "" : String.format(Locale.ROOT, "%.2f", conceded / (float) wickets));
        stat(bowling, "Economy", bowled == 0 ? "" : String.format(Locale.ROOT, "%.2f", conceded * 6f / bowled));
        stat(bowling, "Strike Rate", wickets == 0 ? "" : String.format(Locale.ROOT, "%.1f", bowled / (float) wickets));

        if (tid.isEmpty()) {
            JsonObject tp = db.table("team_players", "id").first(r -> Db.s(r, "uid").equals(uid)
                    && (toid.isEmpty() || teamIn(db, Db.s(r, "tid"), toid)));
            if (tp != null) tid = Db.s(tp, "tid");
        }
        JsonObject player = Scores.player(db, "", tid, uid);
        JsonObject team = tid.isEmpty() ? null : db.table("teams", "tid").get(tid);
        if (team != null) player.addProperty("toid", Scores.num(team, "toid"));
        String place = Db.s(player, "location");
        if (team != null) player.addProperty("location", place.isEmpty() ? Db.s(team, "name") : Db.s(team, "name") + " | " + place);

        JsonObject out = new JsonObject();
        out.add("player", player);
        out.add("batting", batting);
        out.add("bowling", bowling);
        return out;
    }

    private static boolean teamIn(Db db, String tid, String toid) {
        JsonObject team = db.table("teams", "tid").get(tid);
        return team != null && Db.s(team, "toid").equals(toid);
    }

    private static void stat(JsonArray list, String title, Object value) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("value", String.valueOf(value));
        list.add(s);
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r);
        return out;
    }
}
