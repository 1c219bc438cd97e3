/* Part of the backend stand-in (see ApiServer): the endpoints of the cricket tournaments area (tournaments, groups, teams, sponsors, fixtures, standings, stats). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables written here: "tournaments" (toid; uid the creator, sid, name, location, date, image,
 * status 0 upcoming / 1 live / 2 finished), "groups" (gid; toid, name), "teams" (tid; toid, gid,
 * name, location, image, uid the owner, sid), "team_players" (id; tid, toid, uid, captain),
 * "sponsor_titles" (toshid; toid, title, stamp, uid), "tournament_sponsors" (tosid; toshid, toid,
 * title, stamp, image, url, uid), "matches" (mid; the fixture: toid, tid1, tid2, overs, match_type,
 * mtype, date, time, status 0; the scoring area fills the rest). Standings and leaderboards are
 * computed from the matches, innings and balls through Scores.
 *
 * Roles: a tournament's admins are its creator and the admins of its samaj (isAdmin 1 in the
 * tournament rows); developers may do what admins do. Groups, teams and sponsors change only
 * before the tournament starts (status < 1); players are added and matches fixed until it is
 * finished (status < 2); a team's owner may edit his team and add players. Anyone else gets 401,
 * which the app shows as "You are not authorized.".
 */
final class CricketEndpoints {

    private static final String[] USER_TEXT = {"name", "email", "firstname", "surname", "image", "location",
            "designation", "gender", "marriage", "bg", "education", "occupation", "approved_by", "dob", "updated", "mobile"};

    private CricketEndpoints() {
    }

    static void register(ApiServer s) {
        final Db db = s.db;
        final Db.Table tournaments = db.table("tournaments", "toid");
        final Db.Table groups = db.table("groups", "gid");
        final Db.Table teams = db.table("teams", "tid");
        final Db.Table teamPlayers = db.table("team_players", "id");
        final Db.Table titles = db.table("sponsor_titles", "toshid");
        final Db.Table sponsors = db.table("tournament_sponsors", "tosid");
        final Db.Table matches = db.table("matches", "mid");
        final Db.Table users = db.table("users", "uid");

        // ------------------------------------------------------------ tournaments

        // TournamentListFragment: ?uid&sid&offset&search&count -> {"list":[Tournament]}, newest first.
        s.on("fetchTournamentsList", req -> {
            String sid = req.str("sid"), search = lower(req.str("search")), me = actor(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : tournaments.where(t -> Db.s(t, "sid").equals(sid))) {
                if (lower(Db.s(t, "name")).contains(search) || lower(Db.s(t, "location")).contains(search))
                    rows.add(0, tournament(db, t, me));
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        // AddTournamentActivity (multipart): name, location, date, sid, uid, file image -> Tournament.
        // Admins of the samaj and developers create tournaments.
        s.on("addTournament", req -> {
            String me = actor(req), sid = req.str("sid");
            if (!CoreEndpoints.isAdmin(db, me, sid) && !CoreEndpoints.isDeveloper(db, me)) return ApiServer.UNAUTHORIZED;
            if (req.str("name").trim().isEmpty()) return bad("name is required");
            JsonObject t = new JsonObject();
            t.addProperty("uid", me);
            t.addProperty("sid", sid);
            t.addProperty("name", req.str("name").trim());
            t.addProperty("location", req.str("location").trim());
            t.addProperty("date", req.str("date"));
            t.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            t.addProperty("status", 0);
            t.addProperty("created", Db.now());
            tournaments.insert(t);
            return tournament(db, t, me);
        });

        // AddTournamentActivity in edit mode (multipart): toid, name, location, date[, file image].
        s.on("updateTournament", req -> {
            JsonObject t = tournaments.get(req.str("toid"));
            if (t == null) return ApiServer.NOT_FOUND;
            String me = actor(req);
            if (!isAdmin(db, t, me) && !CoreEndpoints.isDeveloper(db, me)) return ApiServer.UNAUTHORIZED;
            if (req.str("name").trim().isEmpty()) return bad("name is required");
            t.addProperty("name", req.str("name").trim());
            t.addProperty("location", req.str("location").trim());
            t.addProperty("date", req.str("date"));
            if (req.files.containsKey("image")) t.addProperty("image", req.files.get("image"));
            return tournament(db, t, me);
        });

        // ------------------------------------------------------------ groups
        // (the list, fetchTeamGroupList, and addTeamToGroup are CricketViewsEndpoints')

        // GroupListFragment "Add Group": ?toid&uid&sid&name -> TeamGroup. A name the tournament
        // already has is not added twice.
        s.on("addTeamGroup", req -> {
            JsonObject t = tournaments.get(req.str("toid"));
            if (t == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, t, actor(req), 1)) return ApiServer.UNAUTHORIZED;
            String name = req.str("name").trim(), toid = Db.s(t, "toid");
            if (name.isEmpty()) return bad("name is required");
            JsonObject g = groups.first(r -> Db.s(r, "toid").equals(toid) && Db.s(r, "name").equalsIgnoreCase(name));
            if (g == null) {
                g = new JsonObject();
                g.addProperty("toid", toid);
                g.addProperty("name", name);
                g.addProperty("uid", actor(req));
                groups.insert(g);
            }
            return group(db, g);
        });

        // GroupAdapter: ?aid&gid&toid&sid -> "1" (the app removes the row only on that body); the
        // group's teams are left without a group.
        s.on("deleteTeamGroup", req -> {
            JsonObject g = groups.get(req.str("gid"));
            if (g == null) return ApiServer.NOT_FOUND;
            JsonObject t = tournaments.get(Db.s(g, "toid"));
            if (!mayEdit(db, t, actor(req), 1)) return ApiServer.UNAUTHORIZED;
            String gid = Db.s(g, "gid");
            for (JsonObject team : teams.where(r -> Db.s(r, "gid").equals(gid))) team.addProperty("gid", "");
            groups.delete(r -> Db.s(r, "gid").equals(gid));
            return "1";
        });

        // ------------------------------------------------------------ teams

        // SelectTeamListFragment: ?uid&toid&gid(""=all)&sid&offset&search&count; AddTeamToGroupListFragment:
        // ?uid&toid&grouping=1&sid&offset&search&count (only the teams in no group) -> {"list":[Team]}.
        s.on("fetchTeamsList", req -> {
            String toid = req.str("toid"), gid = req.str("gid"), search = lower(req.str("search"));
            boolean grouping = req.num("grouping", 0) == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject team : teams.where(r -> Db.s(r, "toid").equals(toid))) {
                String tg = groupOf(db, team);
                if (grouping && !tg.isEmpty()) continue;
                if (!grouping && !gid.isEmpty() && !gid.equals(tg)) continue;
                if (lower(Db.s(team, "name")).contains(search) || lower(Db.s(team, "location")).contains(search))
                    rows.add(team(db, team));
            }
            rows.sort(Comparator.comparing(r -> lower(Db.s(r, "name"))));
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 100)));
        });

        // StatsListFragment team filter: ?toid -> {"list":[Team]} every team of the tournament by name.
        s.on("fetchAllTeamsList", req -> {
            String toid = req.str("toid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject team : teams.where(r -> Db.s(r, "toid").equals(toid))) rows.add(team(db, team));
            rows.sort(Comparator.comparing(r -> lower(Db.s(r, "name"))));
            return Db.wrap("list", array(rows));
        });

        // AddTeamActivity (multipart): toid, gid(""), name, location, sid, uid[, file image] -> Team;
        // the creator owns the team.
        s.on("addTeam", req -> {
            JsonObject t = tournaments.get(req.str("toid"));
            if (t == null) return ApiServer.NOT_FOUND;
            String me = actor(req);
            if (!mayEdit(db, t, me, 1)) return ApiServer.UNAUTHORIZED;
            if (req.str("name").trim().isEmpty()) return bad("name is required");
            JsonObject team = new JsonObject();
            team.addProperty("toid", Db.s(t, "toid"));
            team.addProperty("gid", validGroup(db, t, req.str("gid")));
            team.addProperty("name", req.str("name").trim());
            team.addProperty("location", req.str("location").trim());
            team.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            team.addProperty("uid", me);
            team.addProperty("sid", Db.s(t, "sid"));
            team.addProperty("captain", "");
            team.addProperty("sponser", "");
            teams.insert(team);
            return team(db, team);
        });

        // AddTeamActivity in edit mode (multipart): tid, gid, name, location[, file image] -> Team.
        // The owner, the tournament's admins and developers, before the start.
        s.on("updateTeam", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return ApiServer.NOT_FOUND;
            JsonObject t = tournaments.get(Db.s(team, "toid"));
            String me = actor(req);
            if (!mayEdit(db, t, me, 1) && !(Db.s(team, "uid").equals(me) && status(db, t) < 1))
                return ApiServer.UNAUTHORIZED;
            if (req.str("name").trim().isEmpty()) return bad("name is required");
            team.addProperty("gid", validGroup(db, t, req.str("gid")));
            team.addProperty("name", req.str("name").trim());
            team.addProperty("location", req.str("location").trim());
            if (req.files.containsKey("image")) team.addProperty("image", req.files.get("image"));
            return team(db, team);
        });

        // ------------------------------------------------------------ players
        // (a team's roster, captain and removal are CricketViewsEndpoints', as is addTeamSponsor)

        // AddPlayerListFragment: ?uid&sid&tid&toid&mode=player|sponsor&offset&search&count ->
        // {"list":[Player]}: the approved members of the team's samaj, isAdded 1 for those already
        // in the team (as players, or as sponsors for mode=sponsor).
        s.on("fetchPlayerSearchList", req -> {
            JsonObject team = teams.get(req.str("tid"));
            String sid = team != null ? Db.s(team, "sid") : req.str("sid");
            String tid = team == null ? "" : Db.s(team, "tid");
            String table = req.str("mode").equals("sponsor") ? "team_sponsors" : "team_players";
            String search = lower(req.str("search"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : db.table("members", "rid").where(r -> Db.s(r, "sid").equals(sid) && Scores.num(r, "approved") == 1)) {
                JsonObject u = users.get(Db.s(m, "uid"));
                if (u == null) continue;
                String name = name(u);
                if (!lower(name).contains(search) && !Db.s(u, "mobile").contains(search)) continue;
                JsonObject p = new JsonObject();
                p.addProperty("uid", Db.s(u, "uid"));
                p.addProperty("sid", sid);
                p.addProperty("name", name);
                p.addProperty("location", Db.s(u, "location"));
                p.addProperty("image", Db.s(u, "image"));
                p.addProperty("tid", Scores.num(team, "tid"));
                p.addProperty("toid", Scores.num(team, "toid"));
                p.addProperty("isAdded", db.table(table, "id").first(r -> Db.s(r, "tid").equals(tid)
                        && Db.s(r, "uid").equals(Db.s(u, "uid"))) != null ? 1 : 0);
                rows.add(p);
            }
            rows.sort(Comparator.comparing(r -> lower(Db.s(r, "name"))));
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 30)));
        });

        // AddPlayerAdapter (GET): ?uid(player)&sid&tid&toid&aid -> {"status":1}: a member into the team.
        // AddNewPlayerFragment (multipart): name, firstname, surname, email, location, gender, bg,
        // mobile, marriage, dob, education, occupation, num_hide, tid, toid[, file image] -> {"uid"}:
        // a new profile (or the existing one of that mobile) into the team.
        s.on("addPlayer", req -> {
            JsonObject team = teams.get(req.str("tid"));
            if (team == null) return ApiServer.NOT_FOUND;
            JsonObject t = tournaments.get(Db.s(team, "toid"));
            String me = actor(req);
            boolean owner = Db.s(team, "uid").equals(me) && status(db, t) < 2;
            if (!mayEdit(db, t, me, 2) && !owner) return ApiServer.UNAUTHORIZED;
            JsonObject user;
            if (req.params.containsKey("firstname")) {
                String mobile = req.str("mobile").trim();
                if (req.str("firstname").trim().isEmpty() || mobile.isEmpty()) return bad("firstname and mobile are required");
                user = users.first(u -> Db.s(u, "mobile").equals(mobile));
                if (user == null) {
                    user = new JsonObject();
                    for (String f : USER_TEXT) user.addProperty(f, req.str(f).trim());
                    user.addProperty("sid", Db.s(team, "sid"));
                    user.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
                    user.addProperty("num_hide", req.num("num_hide", 1));
                    user.addProperty("isMember", 0);
                    user.addProperty("isadmin", 0);
                    user.addProperty("developer", 0);
                    user.addProperty("created", Db.now());
                    users.insert(user);
                }
            } else {
                user = users.get(req.str("uid"));
                if (user == null) return ApiServer.NOT_FOUND;
            }
            String uid = Db.s(user, "uid"), tid = Db.s(team, "tid");
            if (teamPlayers.first(r -> Db.s(r, "tid").equals(tid) && Db.s(r, "uid").equals(uid)) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("tid", tid);
                row.addProperty("toid", Db.s(team, "toid"));
                row.addProperty("uid", uid);
                row.addProperty("captain", 0);
                teamPlayers.insert(row);
            }
            if (!req.params.containsKey("firstname")) return null;
            JsonObject out = new JsonObject();
            out.addProperty("uid", uid);
            return out;
        });

        // ------------------------------------------------------------ tournament sponsors

        // SponsorsFragment: ?uid&toid&sid -> {"list":[{"header":SponsorHeader,"sponsors":[Sponsor]}]}.
        s.on("fetchTournamentSponsors", req -> {
            String toid = req.str("toid");
            JsonArray list = new JsonArray();
            for (JsonObject title : titles.where(r -> Db.s(r, "toid").equals(toid))) {
                String toshid = Db.s(title, "toshid");
                JsonArray items = new JsonArray();
                for (JsonObject sp : sponsors.where(r -> Db.s(r, "toshid").equals(toshid))) items.add(sponsor(sp, title));
                JsonObject header = new JsonObject();
                for (String f : new String[]{"toshid", "toid", "title", "stamp", "uid"}) header.addProperty(f, Db.s(title, f));
                header.addProperty("total", items.size());
                JsonObject section = new JsonObject();
                section.add("header", header);
                section.add("sponsors", items);
                list.add(section);
            }
            return Db.wrap("list", list);
        });

        // SponsorsFragment / SponsorsAdapter: ?toshid(""=new)&toid&title&uid&stamp -> SponsorHeader.
        // A new title sent again with the same stamp (a retry) is not added twice.
        s.on("addTournamentSponsorTitle", req -> {
            JsonObject t = tournaments.get(req.str("toid"));
            if (t == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, t, actor(req), 1)) return ApiServer.UNAUTHORIZED;
            String title = req.str("title").trim(), toid = Db.s(t, "toid"), stamp = req.str("stamp");
            if (title.isEmpty()) return bad("title is required");
            JsonObject row = req.has("toshid") ? titles.get(req.str("toshid"))
                    : titles.first(r -> Db.s(r, "toid").equals(toid) && !stamp.isEmpty() && Db.s(r, "stamp").equals(stamp));
            if (row == null && req.has("toshid")) return ApiServer.NOT_FOUND;
            if (row == null) {
                row = new JsonObject();
                row.addProperty("toid", toid);
                row.addProperty("stamp", stamp);
                row.addProperty("uid", actor(req));
                titles.insert(row);
            }
            row.addProperty("title", title);
            for (JsonObject sp : sponsors.where(r -> Db.s(r, "toshid").equals(req.str("toshid")))) sp.addProperty("title", title);
            return row;
        });

        // SponsorsAdapter: ?uid&toshid&toid&sid -> {"status":1}; only a title without sponsors.
        s.on("deleteTournamentSponsorTitle", req -> {
            JsonObject title = titles.get(req.str("toshid"));
            if (title == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, tournaments.get(Db.s(title, "toid")), actor(req), 1)) return ApiServer.UNAUTHORIZED;
            String toshid = Db.s(title, "toshid");
            if (sponsors.first(r -> Db.s(r, "toshid").equals(toshid)) != null) return bad("the title still has sponsors");
            titles.delete(r -> Db.s(r, "toshid").equals(toshid));
            return null;
        });

        // NewSponsorActivity (multipart): toid, title, stamp, toshid, uid, url[, file image] -> Sponsor.
        // An upload sent again with the same stamp (a retry) replaces its sponsor.
        s.on("addTournamentSponsor", req -> {
            JsonObject title = titles.get(req.str("toshid"));
            if (title == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, tournaments.get(Db.s(title, "toid")), actor(req), 1)) return ApiServer.UNAUTHORIZED;
            String toshid = Db.s(title, "toshid"), stamp = req.str("stamp");
            JsonObject sp = sponsors.first(r -> Db.s(r, "toshid").equals(toshid) && Db.s(r, "stamp").equals(stamp));
            if (sp == null) {
                sp = new JsonObject();
                sp.addProperty("toshid", toshid);
                sp.addProperty("toid", Db.s(title, "toid"));
                sp.addProperty("stamp", stamp);
                sp.addProperty("uid", actor(req));
                sp.addProperty("image", "");
                sponsors.insert(sp);
            }
            sp.addProperty("url", req.str("url"));
            if (req.files.containsKey("image")) sp.addProperty("image", req.files.get("image"));
            return sponsor(sp, title);
        });

        // SponsorsAdapter: ?uid&tosid&toshid&toid&sid -> {"status":1}.
        s.on("deleteTournamentSponsor", req -> {
            JsonObject sp = sponsors.get(req.str("tosid"));
            if (sp == null) return ApiServer.NOT_FOUND;
            if (!mayEdit(db, tournaments.get(Db.s(sp, "toid")), actor(req), 1)) return ApiServer.UNAUTHORIZED;
            sponsors.delete(r -> Db.s(r, "tosid").equals(req.str("tosid")));
            return null;
        });

        // ------------------------------------------------------------ fixtures

        // AddNewMatchActivity: ?uid&sid&toid&tid1&tid2&overs&match_type&mtype&date&time -> Match.
        // The tournament's admins and developers, until it is finished.
        s.on("addFixture", req -> {
            JsonObject t = tournaments.get(req.str("toid"));
            if (t == null) return ApiServer.NOT_FOUND;
            String me = actor(req);
            if (!mayEdit(db, t, me, 2)) return ApiServer.UNAUTHORIZED;
            JsonObject team1 = teams.get(req.str("tid1")), team2 = teams.get(req.str("tid2"));
            String toid = Db.s(t, "toid");
            if (team1 == null || team2 == null || !Db.s(team1, "toid").equals(toid) || !Db.s(team2, "toid").equals(toid))
                return bad("both teams must be of the tournament");
            if (Db.s(team1, "tid").equals(Db.s(team2, "tid"))) return bad("the teams must differ");
            if (req.num("overs", 0) <= 0) return bad("overs must be more than 0");
            JsonObject m = new JsonObject();
            m.addProperty("toid", toid);
            m.addProperty("sid", Db.s(t, "sid"));
            m.addProperty("uid", me);
            m.addProperty("creator", me);
            m.addProperty("tid1", Db.s(team1, "tid"));
            m.addProperty("tid2", Db.s(team2, "tid"));
            m.addProperty("name1", Db.s(team1, "name"));
            m.addProperty("name2", Db.s(team2, "name"));
            m.addProperty("image1", Db.s(team1, "image"));
            m.addProperty("image2", Db.s(team2, "image"));
            m.addProperty("overs", req.num("overs", 0));
            m.addProperty("match_type", req.str("match_type"));
            m.addProperty("mtype", req.has("mtype") ? req.str("mtype") : "-");
            m.addProperty("date", req.str("date"));
            m.addProperty("time", req.str("time"));
            m.addProperty("status", 0);
            m.addProperty("curr_inn", 0);
            m.addProperty("nbRun", 1);
            m.addProperty("wdRun", 1);
            m.addProperty("match_status", -1);
            m.addProperty("is_tie", 0);
            for (String f : new String[]{"tid_toss", "tid_bat", "tid_ball", "tid_win", "tid_lose", "endType"}) m.addProperty(f, "");
            m.addProperty("created", Db.now());
            matches.insert(m);
            return match(db, m);
        });

        // FixtureListFragment: ?uid&toid&sid&type&offset&count[&tid] -> {"list":[Match]}: type 1 the
        // upcoming matches (status 0), 2 the live ones (toss done or scoring, 1 and 2), 3 the
        // finished ones (3, the latest first); tid keeps one team's.
        s.on("fetchFixtureList", req -> {
            String toid = req.str("toid"), tid = req.str("tid");
            int type = req.num("type", 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : matches.where(r -> Db.s(r, "toid").equals(toid))) {
                if (tabOf(m) != type) continue;
                if (!tid.isEmpty() && !Db.s(m, "tid1").equals(tid) && !Db.s(m, "tid2").equals(tid)) continue;
                if (type == 3) rows.add(0, match(db, m));
                else rows.add(match(db, m));
            }
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        // MatchesTabFragment: ?toid -> {"list":[{"status":1|2|3}]} the status tabs that have matches.
        s.on("fetchMatchTabs", req -> {
            String toid = req.str("toid");
            JsonArray list = new JsonArray();
            for (int tab = 1; tab <= 3; tab++) {
                final int type = tab;
                if (matches.first(r -> Db.s(r, "toid").equals(toid) && tabOf(r) == type) == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("status", tab);
                list.add(o);
            }
            return Db.wrap("list", list);
        });

        // StandingsFragment: ?toid -> {"list":[MatchType{match_type,mtype}]} the tournament's match types.
        s.on("fetchMatchTypes", req -> {
            String toid = req.str("toid");
            Map<String, String> types = new LinkedHashMap<>();
            for (JsonObject m : matches.where(r -> Db.s(r, "toid").equals(toid))) {
                String code = Db.s(m, "mtype");
                if (code.isEmpty() || code.equals("-") || types.containsKey(code)) continue;
                types.put(code, Db.s(m, "match_type").isEmpty() ? code : Db.s(m, "match_type"));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : types.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("match_type", e.getValue());
                o.addProperty("mtype", e.getKey());
                list.add(o);
            }
            return Db.wrap("list", list);
        });

        // ------------------------------------------------------------ standings and leaderboards

        // StandingsFragment: ?uid&toid&mtype(ALL|GW|a match type)&sid ->
        // {"list":[{"group":name,"teams":[Team with matches,wins,lost,ties,nr,pts,nrr]}]} from the
        // finished matches (of that type): ALL one table by net run rate, otherwise one per group by
        // points, then net run rate.
        s.on("fetchStandings", req -> {
            String toid = req.str("toid"), mtype = req.str("mtype");
            boolean all = mtype.isEmpty() || mtype.equals("ALL"), byGroup = !all;
            List<JsonObject> finished = matches.where(r -> Db.s(r, "toid").equals(toid) && Scores.num(r, "status") == 3
                    && (all || mtype.equals("GW") || Db.s(r, "mtype").equals(mtype)));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject team : teams.where(r -> Db.s(r, "toid").equals(toid))) rows.add(standing(db, team, finished));
            JsonArray list = new JsonArray();
            if (!byGroup) {
                rows.sort(Comparator.comparingDouble((JsonObject r) -> -r.get("nrr").getAsDouble())
                        .thenComparingInt(r -> -Scores.num(r, "pts")));
                list.add(section("All Teams", rows));
                return Db.wrap("list", list);
            }
            Comparator<JsonObject> order = Comparator.comparingInt((JsonObject r) -> -Scores.num(r, "pts"))
                    .thenComparingDouble(r -> -r.get("nrr").getAsDouble());
            for (JsonObject g : groups.where(r -> Db.s(r, "toid").equals(toid))) {
                List<JsonObject> in = new ArrayList<>();
                for (JsonObject r : rows) if (Db.s(r, "gid").equals(Db.s(g, "gid"))) in.add(r);
                in.sort(order);
                list.add(section(Db.s(g, "name"), in));
            }
            List<JsonObject> none = new ArrayList<>();
            for (JsonObject r : rows) if (Db.s(r, "gid").isEmpty()) none.add(r);
            if (!none.isEmpty()) {
                none.sort(order);
                list.add(section("No Group", none));
            }
            return Db.wrap("list", list);
        });

        // StatsListFragment: ?uid&toid&sid&offset&stats=bat|ball&code&tid(""=all)&count ->
        // {"list":[LeaderBoardModel]} ordered by the chosen figure (the codes of the app's
        // arrayBattingFilterCode / arrayBowlingFilterCode).
        s.on("fetchStats", req -> {
            boolean bat = !req.str("stats").equals("ball");
            List<JsonObject> rows = leaderboard(db, req.str("toid"), req.str("tid"), bat);
            rows.sort(statOrder(bat, req.str("code")));
            return Db.wrap("list", Db.page(rows, req.num("offset", 0), req.num("count", 30)));
        });
    }

    // ---------------------------------------------------------------- roles

    /** The acting user: the uid header, else the aid parameter, else the uid parameter. */
    static String actor(Req req) {
        if (req.headerUid != null && !req.headerUid.isEmpty()) return req.headerUid;
        return req.has("aid") ? req.str("aid") : req.str("uid");
    }

    /** The tournament's creator or an admin of its samaj. */
    static boolean isAdmin(Db db, JsonObject t, String uid) {
        return t != null && (Db.s(t, "uid").equals(uid) || CoreEndpoints.isAdmin(db, uid, Db.s(t, "sid")));
    }

    /** An admin of the tournament or a developer, while its status is below limit. */
    static boolean mayEdit(Db db, JsonObject t, String uid, int limit) {
        if (t == null || status(db, t) >= limit) return false;
        return isAdmin(db, t, uid) || CoreEndpoints.isDeveloper(db, uid);
    }

    /**
     * The tournament's status; an upcoming tournament becomes live (and stays so) once one of its
     * matches has had its toss.
     */
    static int status(Db db, JsonObject t) {
        if (t == null) return 0;
        if (Scores.num(t, "status") == 0 && db.table("matches", "mid").first(m -> Db.s(m, "toid").equals(Db.s(t, "toid"))
                && Scores.num(m, "status") >= 1) != null) {
            t.addProperty("status", 1);
        }
        return Scores.num(t, "status");
    }

    // ---------------------------------------------------------------- rows as the app reads them

    /** Tournament with this user's isAdmin/isScorer, is_live and no null String. */
    private static JsonObject tournament(Db db, JsonObject t, String me) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"toid", "uid", "sid", "location", "date", "name", "image"}) out.addProperty(f, Db.s(t, f));
        int admin = isAdmin(db, t, me) ? 1 : 0;
        out.addProperty("status", status(db, t));
        out.addProperty("isAdmin", admin);
        out.addProperty("isScorer", admin);
        out.addProperty("is_live", db.table("matches", "mid").first(m -> Db.s(m, "toid").equals(Db.s(t, "toid"))
                && (Scores.num(m, "status") == 1 || Scores.num(m, "status") == 2)) != null ? 1 : 0);
        out.addProperty("showList", 1);
        return out;
    }

    private static JsonObject group(Db db, JsonObject g) {
        String gid = Db.s(g, "gid");
        JsonObject out = new JsonObject();
        out.addProperty("gid", gid);
        out.addProperty("toid", Db.s(g, "toid"));
        out.addProperty("name", Db.s(g, "name"));
        out.addProperty("teams", db.table("teams", "tid").where(t -> Db.s(t, "gid").equals(gid)).size());
        return out;
    }

    /** The team's gid when that group still exists, else "". */
    private static String groupOf(Db db, JsonObject team) {
        String gid = Db.s(team, "gid");
        return gid.isEmpty() || db.table("groups", "gid").get(gid) == null ? "" : gid;
    }

    /** gid when it is a group of tournament t, else "". */
    private static String validGroup(Db db, JsonObject t, String gid) {
        JsonObject g = gid.isEmpty() ? null : db.table("groups", "gid").get(gid);
        return g != null && Db.s(g, "toid").equals(Db.s(t, "toid")) ? gid : "";
    }

    /** Team with every String non-null, group_name and total_players. */
    private static JsonObject team(Db db, JsonObject row) {
        JsonObject t = new JsonObject();
        for (String f : new String[]{"tid", "toid", "name", "location", "image", "uid", "sid", "captain", "sponser"}) {
            t.addProperty(f, Db.s(row, f));
        }
        String gid = groupOf(db, row);
        t.addProperty("gid", gid);
        t.addProperty("group_name", gid.isEmpty() ? "" : Db.s(db.table("groups", "gid").get(gid), "name"));
        t.addProperty("total_players", db.table("team_players", "id").where(r -> Db.s(r, "tid").equals(Db.s(row, "tid"))).size());
        return t;
    }

    private static JsonObject sponsor(JsonObject sp, JsonObject title) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"tosid", "toshid", "toid", "stamp", "image", "url"}) out.addProperty(f, Db.s(sp, f));
        out.addProperty("title", Db.s(title, "title"));
        return out;
    }

    /** A match as the fixture card reads it: figures from the balls, current team names and images, no null String. */
    private static JsonObject match(Db db, JsonObject row) {
        Scores.refresh(db, row);
        JsonObject m = row.deepCopy();
        for (int i = 1; i <= 2; i++) {
            JsonObject team = db.table("teams", "tid").get(Db.s(row, "tid" + i));
            if (team != null) {
                m.addProperty("name" + i, Db.s(team, "name"));
                m.addProperty("image" + i, Db.s(team, "image"));
            }
        }
        for (String f : new String[]{"mid", "toid", "sid", "uid", "tid1", "tid2", "name1", "name2", "image1", "image2",
                "match_type", "date", "time", "tid_toss", "tid_bat", "tid_ball", "tid_win", "tid_lose", "creator"}) {
            m.addProperty(f, Db.s(m, f));
        }
        m.addProperty("msg", Scores.result(db, row));
        return m;
    }

    /** The fixture tab of a match: 1 upcoming (status 0), 2 live (1, 2), 3 finished (3). */
    private static int tabOf(JsonObject m) {
        int status = Scores.num(m, "status");
        return status >= 3 ? 3 : status >= 1 ? 2 : 1;
    }

    // ---------------------------------------------------------------- standings

    /**
     * One team's row of the points table over the finished matches: a win 2 points, a tie or no
     * result 1; net run rate = runs scored per over faced - runs conceded per over bowled over the
     * matches with a result, the full quota of overs counting for a side bowled out.
     */
    private static JsonObject standing(Db db, JsonObject team, List<JsonObject> finished) {
        String tid = Db.s(team, "tid");
        int played = 0, won = 0, lost = 0, tied = 0, nr = 0, runsFor = 0, ballsFor = 0, runsAgainst = 0, ballsAgainst = 0;
        for (JsonObject m : finished) {
            String t1 = Db.s(m, "tid1"), t2 = Db.s(m, "tid2");
            if (!tid.equals(t1) && !tid.equals(t2)) continue;
            String other = tid.equals(t1) ? t2 : t1, mid = Db.s(m, "mid");
            played++;
            String winner = Scores.winner(db, m);
            int myInn = Scores.inningOf(db, mid, tid), theirInn = Scores.inningOf(db, mid, other);
            if (winner.isEmpty() && (myInn == 0 || theirInn == 0)) {
                nr++;
                continue;
            }
            if (winner.equals(tid)) won++;
            else if (winner.isEmpty()) tied++;
            else lost++;
            runsFor += Scores.num(Scores.totals(db, mid, myInn), "r");
            ballsFor += Scores.nrrBalls(db, mid, myInn);
            runsAgainst += Scores.num(Scores.totals(db, mid, theirInn), "r");
            ballsAgainst += Scores.nrrBalls(db, mid, theirInn);
        }
        double nrr = (ballsFor == 0 ? 0 : runsFor * 6.0 / ballsFor) - (ballsAgainst == 0 ? 0 : runsAgainst * 6.0 / ballsAgainst);
        JsonObject out = team(db, team);
        out.addProperty("matches", played);
        out.addProperty("wins", won);
        out.addProperty("lost", lost);
        out.addProperty("ties", tied);
        out.addProperty("nr", nr);
        out.addProperty("pts", won * 2 + tied + nr);
        out.addProperty("nrr", Math.round(nrr * 1000) / 1000.0);
        return out;
    }

    private static JsonObject section(String name, List<JsonObject> teams) {
        JsonObject o = new JsonObject();
        o.addProperty("group", name);
        o.add("teams", array(teams));
        return o;
    }

    // ---------------------------------------------------------------- leaderboards

    /**
     * Every player's tournament figures from the innings of its matches (Scores batting/bowling
     * rows), as the app's LeaderBoardModel (all Strings): batting m, inn, r, bf, hr, notOut, avg,
     * sr, fours, sixes, fifties, centuries; bowling m, inn, w, b, rc, maiden, bavg, eco, bsr, hw.
     * m counts the matches he batted or bowled in or was in the squad of once it began (toss).
     * Averages and rates are absent where nothing divides them. Only players who batted (or
     * bowled) are listed; tid keeps one team's.
     */
    private static List<JsonObject> leaderboard(Db db, String toid, String tid, boolean bat) {
        Map<String, int[]> figures = new LinkedHashMap<>();
        Map<String, List<String>> played = new LinkedHashMap<>();
        Map<String, String> teamOf = new LinkedHashMap<>();
        for (JsonObject m : db.table("matches", "mid").where(r -> Db.s(r, "toid").equals(toid))) {
            String mid = Db.s(m, "mid");
            for (String t : new String[]{Db.s(m, "tid1"), Db.s(m, "tid2")}) {
                for (String uid : Scores.squad(db, mid, t)) {
                    if (Scores.num(m, "status") >= 1) mark(played, uid, mid);
                    teamOf.put(uid, t);
                }
            }
            for (int inn = 1; inn <= 2; inn++) {
                if (Scores.inning(db, mid, inn) == null) continue;
                List<JsonObject> rows = bat ? Scores.batting(db, mid, inn) : Scores.bowling(db, mid, inn);
                for (JsonObject p : rows) {
                    String uid = Db.s(p, "uid");
                    mark(played, uid, mid);
                    teamOf.put(uid, Db.s(p, "tid"));
                    int[] f = figures.get(uid);
                    if (f == null) figures.put(uid, f = new int[10]);
                    if (bat) {
                        int r = Scores.num(p, "r");
                        f[0]++; // innings
                        f[1] += r;
                        f[2] += Scores.num(p, "bf");
                        f[3] = Math.max(f[3], r);
                        f[4] += Scores.num(p, "is_out");
                        f[5] += Scores.num(p, "fours");
                        f[6] += Scores.num(p, "sixes");
                        if (r >= 50 && r < 100) f[7]++;
                        if (r >= 100) f[8]++;
                    } else {
                        if (Scores.num(p, "b") == 0 && Scores.num(p, "rc") == 0) continue;
                        int w = Scores.num(p, "w");
                        f[0]++;
                        f[1] += w;
                        f[2] += Scores.num(p, "b");
                        f[3] += Scores.num(p, "rc");
                        f[4] += Scores.num(p, "m");
                        f[5] = Math.max(f[5], w);
                    }
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, int[]> e : figures.entrySet()) {
            String uid = e.getKey(), team = teamOf.containsKey(uid) ? teamOf.get(uid) : "";
            int[] f = e.getValue();
            if (f[0] == 0 || !tid.isEmpty() && !tid.equals(team)) continue;
            JsonObject user = db.table("users", "uid").get(uid);
            JsonObject teamRow = db.table("teams", "tid").get(team);
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("name", user == null ? "" : name(user));
            row.addProperty("image", user == null ? "" : Db.s(user, "image"));
            row.addProperty("t_name", teamRow == null ? "" : Db.s(teamRow, "name"));
            row.addProperty("m", String.valueOf(played.get(uid).size()));
            row.addProperty("inn", String.valueOf(f[0]));
            if (bat) {
                int outs = f[4];
                row.addProperty("r", String.valueOf(f[1]));
                row.addProperty("bf", String.valueOf(f[2]));
                row.addProperty("hr", String.valueOf(f[3]));
                row.addProperty("notOut", String.valueOf(f[0] - outs));
                if (outs > 0) row.addProperty("avg", decimal((double) f[1] / outs));
                if (f[2] > 0) row.addProperty("sr", decimal(f[1] * 100.0 / f[2]));
                row.addProperty("fours", String.valueOf(f[5]));
                row.addProperty("sixes", String.valueOf(f[6]));
                row.addProperty("fifties", String.valueOf(f[7]));
                row.addProperty("centuries", String.valueOf(f[8]));
            } else {
                int w = f[1], b = f[2], rc = f[3];
                row.addProperty("w", String.valueOf(w));
                row.addProperty("b", String.valueOf(b));
                row.addProperty("rc", String.valueOf(rc));
                row.addProperty("maiden", String.valueOf(f[4]));
                row.addProperty("hw", String.valueOf(f[5]));
                if (w > 0) row.addProperty("bavg", decimal((double) rc / w));
                if (b > 0) row.addProperty("eco", decimal(rc * 6.0 / b));
                if (w > 0) row.addProperty("bsr", decimal((double) b / w));
            }
            out.add(row);
        }
        return out;
    }

    /**
     * The leaderboard order for a filter code: most first, except bowling average, economy and
     * strike rate (least first); rows without the figure last; then runs (batting) or wickets.
     */
    private static Comparator<JsonObject> statOrder(boolean bat, String code) {
        List<String> codes = bat ? Arrays.asList("r", "hr", "sr", "avg", "sixes", "fours", "fifties", "centuries")
                : Arrays.asList("w", "bavg", "eco", "bsr", "hw", "maiden", "rc", "b");
        final String field = codes.contains(code) ? code : codes.get(0);
        final boolean least = field.equals("bavg") || field.equals("eco") || field.equals("bsr");
        final String second = bat ? "r" : "w";
        return (a, b) -> {
            boolean ha = a.has(field), hb = b.has(field);
            if (ha != hb) return ha ? -1 : 1;
            if (ha) {
                int c = Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble());
                if (c != 0) return least ? c : -c;
            }
            return -Double.compare(a.get(second).getAsDouble(), b.get(second).getAsDouble());
        };
    }

    private static void mark(Map<String, List<String>> played, String uid, String mid) {
        List<String> mids = played.get(uid);
        if (mids == null) played.put(uid, mids = new ArrayList<>());
        if (!mids.contains(mid)) mids.add(mid);
    }

    // ---------------------------------------------------------------- helpers

    private static String name(JsonObject user) {
        String name = Db.s(user, "name").trim();
        return name.isEmpty() ? (Db.s(user, "firstname") + " " + Db.s(user, "surname")).trim() : name;
    }

    private static String decimal(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static ApiServer.Reply bad(String why) {
        return new ApiServer.Reply(400, "{\"error\":\"" + why + "\"}");
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) a.add(r);
        return a;
    }
}
