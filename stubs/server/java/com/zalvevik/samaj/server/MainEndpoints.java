/* Part of the backend stand-in (see ApiServer): the endpoints of the main area (posts, comments, likes, members, designations, requests, notifications, matrimonial list and share). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tables written here: "posts" (pid; uid, sid, pcid, type, image, text, visibility, created),
 * "comments" (cid; pid, uid, sid, text, created), "likes" (id; pid, uid, created), "post_categories"
 * (pcid; name, icon), "designations" (did; sid, 0 = every samaj; title), "notifications" (nid; uid =
 * the recipient, sid, title, msg, image, dataid, screen, created: nothing here writes them, the list
 * reads what is stored), "samaj_matrimonials" (id; mid, sid). Read: "users", "samajs", "members",
 * "matrimonials" (mid; uid = owner).
 * Roles: author of a post or comment, admin of the samaj (members.isadmin 1), developer
 * (users.developer 1); other viewers (not approved members, not developers) see public posts only.
 */
final class MainEndpoints {

    private static final String[] USER_FIELDS = {"uid", "name", "email", "firstname", "surname", "image", "location",
            "gender", "marriage", "bg", "education", "occupation", "mobile", "approved_by", "dob", "created", "updated",
            "num_hide"};

    private MainEndpoints() {
    }

    static void register(ApiServer s) {
        Db.Table users = s.db.table("users", "uid");
        Db.Table samajs = s.db.table("samajs", "sid");
        Db.Table members = s.db.table("members", "rid");
        Db.Table posts = s.db.table("posts", "pid");
        Db.Table comments = s.db.table("comments", "cid");
        Db.Table likes = s.db.table("likes", "id");
        Db.Table categories = s.db.table("post_categories", "pcid");
        Db.Table designations = s.db.table("designations", "did");
        Db.Table notifications = s.db.table("notifications", "nid");
        Db.Table matrimonials = s.db.table("matrimonials", "mid");
        Db.Table shared = s.db.table("samaj_matrimonials", "id");

        // the categories the app asks for by number: 1 from Home's new post, 3 sad news, 6 samaj news
        if (categories.rows.isEmpty()) {
            category(categories, 1, "General");
            category(categories, 3, "Sad News");
            category(categories, 6, "Samaj News");
        }
        // designations for every samaj (nothing in the app creates them); did 0 first, for a member who has none
        if (designations.rows.isEmpty()) {
            JsonObject none = new JsonObject();
            none.addProperty("did", 0);
            none.addProperty("sid", 0);
            none.addProperty("title", "");
            designations.rows.add(none);
            for (String title : new String[]{"President", "Vice President", "Secretary", "Treasurer", "Committee Member"}) {
                JsonObject d = new JsonObject();
                d.addProperty("sid", 0);
                d.addProperty("title", title);
                designations.insert(d);
            }
        }

        // ---------------------------------------------------------------- posts

        s.on("fetchPostCategory", req -> {
            int pcid = req.num("pcid", 0);
            if (pcid <= 0) {
                JsonObject all = new JsonObject();
                all.addProperty("pcid", 0);
                all.addProperty("name", "All Posts");
                all.addProperty("icon", "");
                return all;
            }
            JsonObject c = categories.get(String.valueOf(pcid));
            return c == null ? ApiServer.NOT_FOUND : c;
        });

        s.on("fetchPostCategoryList", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : categories.rows) out.add(c);
            return Db.wrap("postCategories", out);
        });

        s.on("fetchPostList", req -> {
            String sid = req.str("sid");
            String viewer = req.str("uid");
            int pcid = req.num("pcid", 0);
            String author = req.has("user") ? req.str("user") : null;
            // by the viewer's stored roles: the app's visibility can be "Public" for a member whose
            // roles have not arrived yet (Home asks while MainActivity fetches them)
            boolean publicOnly = !(isMember(s, viewer, sid) || isDeveloper(s, viewer));
            List<JsonObject> rows = posts.where(p -> sid.equals(Db.s(p, "sid"))
                    && (pcid <= 0 || String.valueOf(pcid).equals(Db.s(p, "pcid")))
                    && (author == null || author.equals(Db.s(p, "uid")))
                    && (!publicOnly || "Public".equalsIgnoreCase(Db.s(p, "visibility"))));
            Collections.reverse(rows);
            JsonArray out = new JsonArray();
            for (JsonElement p : Db.page(rows, req.num("offset", 0), req.num("count", 10)))
                out.add(post(s, p.getAsJsonObject(), viewer));
            return Db.wrap("posts", out);
        });

        s.on("addPost", req -> {
            String author = req.has("uid") ? req.str("uid") : req.actor();
            String sid = req.str("sid");
            if (samajs.get(sid) == null) return ApiServer.NOT_FOUND;
            if (!(isMember(s, req.actor(), sid) || isDeveloper(s, req.actor()))) return ApiServer.UNAUTHORIZED;
            JsonObject p = new JsonObject();
            p.addProperty("uid", author);
            p.addProperty("sid", sid);
            p.addProperty("pcid", req.num("pcid", 1));
            p.addProperty("type", req.files.containsKey("image") && req.has("type") ? req.str("type") : "image");
            p.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            p.addProperty("text", req.str("text"));
            p.addProperty("visibility", req.has("visibility") ? req.str("visibility") : "Members");
            p.addProperty("created", Db.now());
            return posts.insert(p);
        });

        s.on("updatePost", req -> {
            JsonObject p = posts.get(req.str("pid"));
            if (p == null) return ApiServer.NOT_FOUND;
            String actor = req.actor();
            if (!(actor.equals(Db.s(p, "uid")) || moderates(s, actor, Db.s(p, "sid")))) return ApiServer.UNAUTHORIZED;
            p.addProperty("text", req.str("text"));
            if (req.has("pcid")) p.addProperty("pcid", req.num("pcid", 1));
            if (req.has("visibility")) p.addProperty("visibility", req.str("visibility"));
            if (req.files.containsKey("image")) {
                p.addProperty("image", req.files.get("image"));
                if (req.has("type")) p.addProperty("type", req.str("type"));
            }
            return p;
        });

        s.on("deletePost", req -> {
            JsonObject p = posts.get(req.str("pid"));
            if (p == null) return ApiServer.NOT_FOUND;
            String actor = req.has("aid") ? req.str("aid") : req.actor();
            if (!(actor.equals(Db.s(p, "uid")) || moderates(s, actor, Db.s(p, "sid")))) return ApiServer.UNAUTHORIZED;
            String pid = Db.s(p, "pid");
            posts.delete(r -> r == p);
            likes.delete(r -> pid.equals(Db.s(r, "pid")));
            comments.delete(r -> pid.equals(Db.s(r, "pid")));
            return null;
        });

        // ---------------------------------------------------------------- likes

        s.on("addLike", req -> {
            JsonObject p = posts.get(req.str("pid"));
            if (p == null) return ApiServer.NOT_FOUND;
            String pid = Db.s(p, "pid"), uid = req.str("uid");
            if (likes.first(l -> pid.equals(Db.s(l, "pid")) && uid.equals(Db.s(l, "uid"))) == null) {
                JsonObject l = new JsonObject();
                l.addProperty("pid", pid);
                l.addProperty("uid", uid);
                l.addProperty("created", Db.now());
                likes.insert(l);
            }
            return counts(s, pid, uid);
        });

        s.on("removeLike", req -> {
            JsonObject p = posts.get(req.str("pid"));
            if (p == null) return ApiServer.NOT_FOUND;
            String pid = Db.s(p, "pid"), uid = req.str("uid");
            likes.delete(l -> pid.equals(Db.s(l, "pid")) && uid.equals(Db.s(l, "uid")));
            return counts(s, pid, uid);
        });

        s.on("fetchLikesList", req -> {
            String pid = req.str("pid");
            String search = req.str("search").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : likes.where(l -> pid.equals(Db.s(l, "pid")))) {
                JsonObject u = users.get(Db.s(l, "uid"));
                if (u == null || !name(u).toLowerCase().contains(search)) continue;
                JsonObject out = new JsonObject();
                out.addProperty("uid", Db.s(u, "uid"));
                out.addProperty("name", name(u));
                out.addProperty("location", Db.s(u, "location"));
                out.addProperty("image", Db.s(u, "image"));
                out.addProperty("gender", Db.s(u, "gender"));
                rows.add(out);
            }
            Collections.reverse(rows);
            return Db.wrap("likes", Db.page(rows, req.num("offset", 0), req.num("count", 30)));
        });

        // ---------------------------------------------------------------- comments

        s.on("addComment", req -> {
            JsonObject p = posts.get(req.str("pid"));
            if (p == null) return ApiServer.NOT_FOUND;
            JsonObject c = new JsonObject();
            c.addProperty("pid", Db.s(p, "pid"));
            c.addProperty("uid", req.has("uid") ? req.str("uid") : req.actor());
            c.addProperty("sid", Db.s(p, "sid"));
            c.addProperty("text", req.str("text"));
            c.addProperty("created", Db.now());
            return comments.insert(c);
        });

        s.on("fetchCommentsList", req -> {
            String pid = req.str("pid");
            JsonArray out = new JsonArray();
            for (JsonElement c : Db.page(comments.where(c -> pid.equals(Db.s(c, "pid"))), req.num("offset", 0), req.num("count", 10))) {
                JsonObject row = c.getAsJsonObject().deepCopy();
                sender(users, row);
                out.add(row);
            }
            return Db.wrap("comments", out);
        });

        s.on("deleteComment", req -> {
            JsonObject c = comments.get(req.str("cid"));
            if (c == null) return ApiServer.NOT_FOUND;
            String actor = req.actor();
            if (!(actor.equals(Db.s(c, "uid")) || moderates(s, actor, Db.s(c, "sid")))) return ApiServer.UNAUTHORIZED;
            comments.delete(r -> r == c);
            return null;
        });

        // ---------------------------------------------------------------- members and designations

        s.on("fetchMembersList", req -> {
            String sid = req.str("sid");
            String search = req.str("search").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members.where(m -> sid.equals(Db.s(m, "sid")) && CoreEndpoints.num(m, "approved") == 1)) {
                JsonObject u = users.get(Db.s(m, "uid"));
                if (u == null) continue;
                String text = (name(u) + " " + Db.s(u, "location") + " " + Db.s(u, "occupation")).toLowerCase();
                if (!text.contains(search)) continue;
                JsonObject out = new JsonObject();
                for (String f : USER_FIELDS) if (u.has(f) && !u.get(f).isJsonNull()) out.add(f, u.get(f));
                out.addProperty("name", name(u));
                out.addProperty("sid", sid);
                out.addProperty("isadmin", CoreEndpoints.num(m, "isadmin") == 1 ? 1 : 0);
                JsonObject d = designations.get(Db.s(m, "did"));
                out.addProperty("designation", d == null ? "" : Db.s(d, "title"));
                rows.add(out);
            }
            rows.sort(Comparator.comparing(o -> Db.s(o, "name").toLowerCase()));
            return Db.wrap("members", Db.page(rows, req.num("offset", 0), req.num("count", 30)));
        });

        s.on("fetchDesignationList", req -> {
            String sid = req.str("sid");
            JsonArray out = new JsonArray();
            for (JsonObject d : designations.where(d -> "0".equals(Db.s(d, "sid")) || sid.equals(Db.s(d, "sid")))) out.add(d);
            return Db.wrap("designations", out);
        });

        s.on("makeAdmin", req -> setAdmin(s, req, 1));
        s.on("removeAdmin", req -> setAdmin(s, req, 0));

        s.on("setDesignation", req -> {
            String sid = req.str("sid");
            if (!moderates(s, req.str("aid"), sid)) return ApiServer.UNAUTHORIZED;
            JsonObject m = member(s, req.str("uid"), sid);
            int did = req.num("did", 0);
            if (m == null || (did != 0 && designations.get(String.valueOf(did)) == null)) return ApiServer.NOT_FOUND;
            m.addProperty("did", did);
            return null;
        });

        // also a member leaving (uid = aid)
        s.on("deleteMember", req -> {
            String uid = req.str("uid"), sid = req.str("sid"), aid = req.str("aid");
            if (!(aid.equals(uid) || moderates(s, aid, sid))) return ApiServer.UNAUTHORIZED;
            int n = members.delete(m -> uid.equals(Db.s(m, "uid")) && sid.equals(Db.s(m, "sid")));
            return n == 0 ? ApiServer.NOT_FOUND : null;
        });

        // ---------------------------------------------------------------- membership requests

        s.on("addMembership", req -> {
            String uid = req.str("uid"), sid = req.str("sid");
            if (samajs.get(sid) == null || users.get(uid) == null) return ApiServer.NOT_FOUND;
            JsonObject m = members.first(r -> uid.equals(Db.s(r, "uid")) && sid.equals(Db.s(r, "sid")));
            if (m != null) return m;
            m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("sid", sid);
            m.addProperty("approved", 0);
            m.addProperty("isadmin", 0);
            m.addProperty("did", 0);
            m.addProperty("created", Db.now());
            m.addProperty("msg", req.str("msg"));
            return members.insert(m);
        });

        s.on("fetchRequestList", req -> {
            String sid = req.str("sid");
            if (!moderates(s, req.str("uid"), sid)) return ApiServer.UNAUTHORIZED;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members.where(m -> sid.equals(Db.s(m, "sid")) && CoreEndpoints.num(m, "approved") != 1)) {
                JsonObject u = users.get(Db.s(m, "uid"));
                if (u == null) continue;
                JsonObject out = new JsonObject();
                out.addProperty("rid", Db.s(m, "rid"));
                out.addProperty("sid", sid);
                out.addProperty("uid", Db.s(m, "uid"));
                out.addProperty("created", Db.s(m, "created"));
                out.addProperty("msg", Db.s(m, "msg"));
                out.addProperty("name", name(u));
                out.addProperty("image", Db.s(u, "image"));
                out.addProperty("gender", Db.s(u, "gender"));
                out.addProperty("location", Db.s(u, "location"));
                out.addProperty("mobile", Db.s(u, "mobile"));
                rows.add(out);
            }
            return Db.wrap("requests", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        s.on("acceptRequest", req -> {
            JsonObject m = request(s, req);
            if (m == null) return ApiServer.NOT_FOUND;
            if (!moderates(s, req.str("aid"), req.str("sid"))) return ApiServer.UNAUTHORIZED;
            m.addProperty("approved", 1);
            m.addProperty("approved_by", req.str("aid"));
            return null;
        });

        s.on("rejectRequest", req -> {
            JsonObject m = request(s, req);
            if (m == null) return ApiServer.NOT_FOUND;
            if (!moderates(s, req.str("aid"), req.str("sid"))) return ApiServer.UNAUTHORIZED;
            members.delete(r -> r == m);
            return null;
        });

        // ---------------------------------------------------------------- notifications (per recipient uid)

        s.on("fetchNotificationsList", req -> {
            String uid = req.str("uid");
            String search = req.str("search").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : notifications.where(n -> uid.equals(Db.s(n, "uid"))
                    && (Db.s(n, "title") + " " + Db.s(n, "msg")).toLowerCase().contains(search))) {
                JsonObject out = n.deepCopy();
                for (String f : new String[]{"sid", "title", "msg", "image", "dataid", "created"})
                    if (!out.has(f) || out.get(f).isJsonNull()) out.addProperty(f, "");
                if (!out.has("screen")) out.addProperty("screen", 0);
                rows.add(out);
            }
            Collections.reverse(rows);
            return Db.wrap("notifications", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        s.on("deleteNotification", req -> {
            JsonObject n = notifications.get(req.str("nid"));
            if (n == null) return ApiServer.NOT_FOUND;
            if (!req.str("uid").equals(Db.s(n, "uid"))) return ApiServer.UNAUTHORIZED;
            notifications.delete(r -> r == n);
            return null;
        });

        s.on("clearNotifications", req -> {
            String uid = req.str("uid");
            if (uid.isEmpty()) return ApiServer.UNAUTHORIZED;
            notifications.delete(n -> uid.equals(Db.s(n, "uid")));
            return null;
        });

        // a developer verifies, un-verifies (hides) or deletes a samaj from its notification
        s.on("approveSamaj", req -> setSamajStatus(s, req.str("did"), req.str("sid"), 1));
        s.on("rejectSamaj", req -> setSamajStatus(s, req.str("aid"), req.str("sid"), -1));

        s.on("deleteSamaj", req -> {
            String sid = req.str("sid");
            if (!isDeveloper(s, req.str("uid"))) return ApiServer.UNAUTHORIZED;
            if (samajs.delete(r -> sid.equals(Db.s(r, "sid"))) == 0) return ApiServer.NOT_FOUND;
            members.delete(m -> sid.equals(Db.s(m, "sid")));
            shared.delete(m -> sid.equals(Db.s(m, "sid")));
            String nid = req.str("nid");
            notifications.delete(n -> nid.equals(Db.s(n, "nid")));
            return null;
        });

        // ---------------------------------------------------------------- matrimonial list and share

        s.on("fetchMatrimonialList", req -> {
            String sid = req.str("sid"), uid = req.str("uid");
            String search = req.str("search").toLowerCase();
            boolean mine = req.num("mode", 0) == 1;
            List<JsonObject> rows = matrimonials.where(m -> (mine ? uid.equals(Db.s(m, "uid")) : isShared(s, Db.s(m, "mid"), sid))
                    && (Db.s(m, "name") + " " + Db.s(m, "curr_loc") + " " + Db.s(m, "native_loc") + " " + Db.s(m, "education")
                    + " " + Db.s(m, "father") + " " + Db.s(m, "mother")).toLowerCase().contains(search));
            Collections.reverse(rows);
            return Db.wrap("matrimonials", Db.page(rows, req.num("offset", 0), req.num("count", 30)));
        });

        // everywhere: the profile and all its shares (owner or developer)
        s.on("deleteMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            String aid = req.str("aid");
            if (!(aid.equals(Db.s(m, "uid")) || isDeveloper(s, aid))) return ApiServer.UNAUTHORIZED;
            String mid = Db.s(m, "mid");
            matrimonials.delete(r -> r == m);
            shared.delete(r -> mid.equals(Db.s(r, "mid")));
            return null;
        });

        // from this samaj only (owner, the samaj's admin, developer)
        s.on("deleteSamajMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            String aid = req.str("aid"), sid = req.str("sid"), mid = Db.s(m, "mid");
            if (!(aid.equals(Db.s(m, "uid")) || moderates(s, aid, sid))) return ApiServer.UNAUTHORIZED;
            shared.delete(r -> mid.equals(Db.s(r, "mid")) && sid.equals(Db.s(r, "sid")));
            return null;
        });

        // from every samaj, keeping the profile (owner or developer)
        s.on("deleteAllSamajMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            String aid = req.str("aid"), mid = Db.s(m, "mid");
            if (!(aid.equals(Db.s(m, "uid")) || isDeveloper(s, aid))) return ApiServer.UNAUTHORIZED;
            shared.delete(r -> mid.equals(Db.s(r, "mid")));
            return null;
        });

        // the samaj of uid (approved member), each marked isShared when it holds the profile mid
        s.on("fetchShareSamajList", req -> {
            String uid = req.str("uid"), mid = req.str("mid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members.where(m -> uid.equals(Db.s(m, "uid")) && CoreEndpoints.num(m, "approved") == 1)) {
                JsonObject samaj = samajs.get(Db.s(m, "sid"));
                if (samaj == null) continue;
                JsonObject out = samaj.deepCopy();
                out.addProperty("isShared", isShared(s, mid, Db.s(samaj, "sid")) ? 1 : 0);
                rows.add(out);
            }
            return Db.wrap("samajs", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        // into one samaj: the owner (or a developer), who must belong to that samaj
        s.on("shareMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            String sid = req.str("sid"), aid = req.str("aid");
            if (m == null || samajs.get(sid) == null) return ApiServer.NOT_FOUND;
            if (!(aid.equals(Db.s(m, "uid")) || isDeveloper(s, aid))) return ApiServer.UNAUTHORIZED;
            if (!(isMember(s, aid, sid) || isDeveloper(s, aid))) return ApiServer.UNAUTHORIZED;
            String mid = Db.s(m, "mid");
            if (!isShared(s, mid, sid)) {
                JsonObject row = new JsonObject();
                row.addProperty("mid", mid);
                row.addProperty("sid", sid);
                row.addProperty("created", Db.now());
                shared.insert(row);
            }
            return null;
        });
    }

    // -------------------------------------------------------------------- helpers

    private static void category(Db.Table categories, int pcid, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("icon", "");
        categories.insert(c);
        c.addProperty("pcid", pcid);
    }

    private static String name(JsonObject u) {
        String n = Db.s(u, "name").trim();
        return n.isEmpty() ? (Db.s(u, "firstname") + " " + Db.s(u, "surname")).trim() : n;
    }

    /** Puts the author's name, picture and gender on a post or comment row. */
    private static void sender(Db.Table users, JsonObject row) {
        JsonObject u = users.get(Db.s(row, "uid"));
        row.addProperty("sender_name", u == null ? "" : name(u));
        row.addProperty("sender_image", u == null ? "" : Db.s(u, "image"));
        row.addProperty("gender", u == null ? "" : Db.s(u, "gender"));
    }

    /** A post as the feed shows it to viewer: sender, likes, liked, comments. */
    private static JsonObject post(ApiServer s, JsonObject p, String viewer) {
        JsonObject out = p.deepCopy();
        sender(s.db.table("users", "uid"), out);
        JsonObject c = counts(s, Db.s(p, "pid"), viewer);
        for (String f : new String[]{"likes", "liked", "comments"}) out.add(f, c.get(f));
        return out;
    }

    private static JsonObject counts(ApiServer s, String pid, String uid) {
        List<JsonObject> l = s.db.table("likes", "id").where(r -> pid.equals(Db.s(r, "pid")));
        JsonObject o = new JsonObject();
        o.addProperty("likes", l.size());
        o.addProperty("comments", s.db.table("comments", "cid").where(r -> pid.equals(Db.s(r, "pid"))).size());
        o.addProperty("liked", l.stream().anyMatch(r -> uid.equals(Db.s(r, "uid"))) ? 1 : 0);
        return o;
    }

    /** The approved membership of uid in sid, or null. */
    private static JsonObject member(ApiServer s, String uid, String sid) {
        return CoreEndpoints.isApproved(s.db, uid, sid) ? CoreEndpoints.member(s.db, uid, sid) : null;
    }

    private static boolean isMember(ApiServer s, String uid, String sid) {
        return CoreEndpoints.isApproved(s.db, uid, sid);
    }

    private static boolean isDeveloper(ApiServer s, String uid) {
        return CoreEndpoints.isDeveloper(s.db, uid);
    }

    /** Admin of the samaj or developer. */
    private static boolean moderates(ApiServer s, String uid, String sid) {
        return CoreEndpoints.isAdmin(s.db, uid, sid) || CoreEndpoints.isDeveloper(s.db, uid);
    }

    private static Object setAdmin(ApiServer s, Req req, int isadmin) {
        String sid = req.str("sid");
        if (!moderates(s, req.str("aid"), sid)) return ApiServer.UNAUTHORIZED;
        JsonObject m = member(s, req.str("uid"), sid);
        if (m == null) return ApiServer.NOT_FOUND;
        m.addProperty("isadmin", isadmin);
        return null;
    }

    /** The pending request rid of uid in sid, or null. */
    private static JsonObject request(ApiServer s, Req req) {
        JsonObject m = s.db.table("members", "rid").get(req.str("rid"));
        return m != null && CoreEndpoints.num(m, "approved") != 1 && req.str("sid").equals(Db.s(m, "sid"))
                && req.str("uid").equals(Db.s(m, "uid")) ? m : null;
    }

    private static Object setSamajStatus(ApiServer s, String developer, String sid, int status) {
        if (!isDeveloper(s, developer)) return ApiServer.UNAUTHORIZED;
        JsonObject samaj = s.db.table("samajs", "sid").get(sid);
        if (samaj == null) return ApiServer.NOT_FOUND;
        samaj.addProperty("status", status);
        return null;
    }

    private static boolean isShared(ApiServer s, String mid, String sid) {
        return s.db.table("samaj_matrimonials", "id").first(r -> mid.equals(Db.s(r, "mid")) && sid.equals(Db.s(r, "sid"))) != null;
    }
}
