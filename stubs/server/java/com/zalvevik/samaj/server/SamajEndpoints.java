/* Part of the backend stand-in (see ApiServer): the endpoints of the samaj area (samaj lists, register, view, join, leave, edit; profile; matrimonial forms and view). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables written here: "samajs" (sid; the fields of models/Samaj plus status 0 pending verification,
 * 1 verified, uid = creator, created), "members" (the creator of a samaj becomes its approved admin),
 * "samaj_categories" (msid; name, logo: the main samajs), "matrimonials" (mid; the fields of
 * models/Matrimonial, uid = owner, sid = the samaj it was added in), "samaj_matrimonials" (id; mid,
 * sid: a new profile is shared into its samaj), "notifications" (one for each developer when a samaj
 * is registered; its msg names the creator, which shows the developer's verify buttons).
 * "users" rows are updated by updateUser. A samaj with a negative status is hidden from the lists.
 */
final class SamajEndpoints {

    private static final String[] SAMAJ_TEXT = {"name", "description", "email", "location", "logo", "feature", "updated_by"};
    private static final String[] USER_TEXT = {"name", "email", "firstname", "surname", "image", "location", "designation",
            "gender", "marriage", "bg", "education", "occupation", "mobile", "approved_by", "dob", "created", "updated"};
    private static final String[] MATRIMONIAL_TEXT = {"name", "father", "mother", "gender", "btime", "bplace", "dob", "height",
            "education", "self_work", "annual_income", "father_work", "curr_loc", "native_loc", "gotra_self", "gotra_m",
            "gotra_gm", "gotra_mgm", "mobile"};

    private SamajEndpoints() {
    }

    static void register(ApiServer s) {
        final Db db = s.db;
        final Db.Table samajs = db.table("samajs", "sid");
        final Db.Table members = db.table("members", "rid");
        final Db.Table users = db.table("users", "uid");
        final Db.Table categories = db.table("samaj_categories", "msid");
        final Db.Table matrimonials = db.table("matrimonials", "mid");
        final Db.Table shared = db.table("samaj_matrimonials", "id");
        final Db.Table notifications = db.table("notifications", "nid");

        if (categories.rows.isEmpty()) {
            for (String name : new String[]{"Agarwal Samaj", "Brahmin Samaj", "Jain Samaj", "Maheshwari Samaj", "Patel Samaj"}) {
                JsonObject c = new JsonObject();
                c.addProperty("name", name);
                c.addProperty("logo", "");
                categories.insert(c);
            }
        }

        // ---------------------------------------------------------------- samaj lists

        // offset, count (both optional) -> {"list":[{msid,name,logo}]}: the main samajs
        s.on("fetchSamajCategoryList", req -> {
            if (!req.has("count")) return Db.wrap("list", Db.page(categories.rows, 0, categories.rows.size()));
            return Db.wrap("list", Db.page(categories.rows, req.num("offset", 0), req.num("count", 10)));
        });

        // uid, offset, search, count, msid (optional, > 0: one main samaj's) -> {"samajs":[Samaj]}
        s.on("fetchSamajList", req -> {
            final String uid = req.str("uid");
            final String search = req.str("search").trim().toLowerCase();
            final int msid = req.num("msid", 0);
            List<JsonObject> rows = samajs.where(r -> CoreEndpoints.num(r, "status") >= 0
                    && (msid <= 0 || CoreEndpoints.num(r, "msid") == msid)
                    && (Db.s(r, "name") + " " + Db.s(r, "location") + " " + mainSamaj(categories, r)).toLowerCase().contains(search));
            rows.sort((a, b) -> Db.s(a, "name").compareToIgnoreCase(Db.s(b, "name")));
            JsonArray out = new JsonArray();
            for (JsonElement r : Db.page(rows, req.num("offset", 0), req.num("count", 10))) {
                out.add(samaj(db, categories, r.getAsJsonObject(), uid));
            }
            return Db.wrap("samajs", out);
        });

        // uid, offset, count -> {"samajs":[Samaj]}: the samajs uid belongs to or has asked to join
        s.on("fetchMySamajList", req -> {
            final String uid = req.str("uid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members.where(m -> uid.equals(Db.s(m, "uid")))) {
                JsonObject r = samajs.get(Db.s(m, "sid"));
                if (r != null && CoreEndpoints.num(r, "status") >= 0) rows.add(r);
            }
            JsonArray out = new JsonArray();
            for (int i = Math.max(0, req.num("offset", 0)); i < rows.size() && i < req.num("offset", 0) + req.num("count", 10); i++) {
                out.add(samaj(db, categories, rows.get(i), uid));
            }
            return Db.wrap("samajs", out);
        });

        // ---------------------------------------------------------------- one samaj

        // sid, uid, visibility -> Samaj, approved 1 when uid is an approved member; 404 when unknown
        s.on("fetchSamaj", req -> {
            JsonObject r = samajs.get(req.str("sid"));
            if (r == null || CoreEndpoints.num(r, "status") < 0) return ApiServer.NOT_FOUND;
            return samaj(db, categories, r, req.str("uid"));
        });

        // multipart name, msid, location, description, updated_by (the form's email), uid; files logo,
        // feature -> {"status":1,"sid":..}: pending verification, the creator its approved admin
        s.on("addSamaj", req -> {
            String uid = req.str("uid");
            JsonObject creator = users.get(uid);
            if (creator == null) return ApiServer.UNAUTHORIZED;
            if (req.str("name").trim().isEmpty() || categories.get(req.str("msid")) == null) return status(0);
            JsonObject r = new JsonObject();
            for (String f : SAMAJ_TEXT) r.addProperty(f, "");
            r.addProperty("msid", req.num("msid", 0));
            r.addProperty("status", 0);
            r.addProperty("uid", uid);
            r.addProperty("created", Db.now());
            setSamaj(r, req);
            samajs.insert(r);
            String sid = Db.s(r, "sid");

            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("sid", sid);
            m.addProperty("approved", 1);
            m.addProperty("isadmin", 1);
            m.addProperty("did", 0);
            m.addProperty("created", Db.now());
            m.addProperty("msg", "");
            members.insert(m);

            String who = Db.s(creator, "name").trim().isEmpty() ? Db.s(creator, "mobile") : Db.s(creator, "name");
            for (JsonObject dev : users.where(u -> CoreEndpoints.num(u, "developer") == 1)) {
                JsonObject n = new JsonObject();
                n.addProperty("uid", Db.s(dev, "uid"));
                n.addProperty("sid", sid);
                n.addProperty("title", "New Samaj: " + Db.s(r, "name"));
                n.addProperty("msg", Db.s(r, "name") + ", " + Db.s(r, "location") + " is registered by its creator " + who
                        + " and is pending verification.");
                n.addProperty("image", Db.s(r, "logo"));
                n.addProperty("dataid", sid);
                n.addProperty("screen", 114);
                n.addProperty("created", Db.now());
                notifications.insert(n);
            }
            JsonObject out = status(1);
            out.addProperty("sid", sid);
            return out;
        });

        // multipart name, location, description, updated_by, sid, msid, uid; files logo, feature
        // (kept when not sent) -> {"status":1}; the samaj's admin or a developer
        s.on("updateSamaj", req -> {
            JsonObject r = samajs.get(req.str("sid"));
            if (r == null) return ApiServer.NOT_FOUND;
            String uid = req.actor();
            if (!(CoreEndpoints.isAdmin(db, uid, Db.s(r, "sid")) || CoreEndpoints.isDeveloper(db, uid))) return ApiServer.UNAUTHORIZED;
            if (req.has("name") && req.str("name").trim().isEmpty()) return status(0);
            if (categories.get(req.str("msid")) != null) r.addProperty("msid", req.num("msid", 0));
            setSamaj(r, req);
            return status(1);
        });

        // ---------------------------------------------------------------- users

        // uid (whose), aid (who asks), sid -> User; the mobile is left out when hidden (num_hide 0) from others
        s.on("fetchUserDetails", req -> {
            String uid = req.str("uid"), aid = req.str("aid"), sid = req.str("sid");
            JsonObject u = users.get(uid);
            if (u == null) return ApiServer.NOT_FOUND;
            JsonObject out = new JsonObject();
            out.addProperty("uid", Db.s(u, "uid"));
            for (String f : USER_TEXT) out.addProperty(f, Db.s(u, f));
            if (out.get("name").getAsString().trim().isEmpty()) {
                out.addProperty("name", (Db.s(u, "firstname") + " " + Db.s(u, "surname")).trim());
            }
            out.addProperty("num_hide", u.has("num_hide") ? CoreEndpoints.num(u, "num_hide") : 1);
            if (CoreEndpoints.num(out, "num_hide") == 0 && !aid.equals(uid) && !CoreEndpoints.isDeveloper(db, aid)) {
                out.addProperty("mobile", "");
            }
            out.addProperty("sid", sid);
            JsonObject m = CoreEndpoints.member(db, uid, sid);
            out.addProperty("isMember", m != null && CoreEndpoints.num(m, "approved") == 1 ? 1 : 0);
            out.addProperty("isadmin", CoreEndpoints.isAdmin(db, uid, sid) ? 1 : 0);
            JsonObject d = m == null ? null : db.table("designations", "did").get(Db.s(m, "did"));
            out.addProperty("designation", d == null ? "" : Db.s(d, "title"));
            return out;
        });

        // multipart uid (whose), aid (who), name, location, firstname, surname, gender, bg, mobile, marriage,
        // dob, education, occupation, email, num_hide; file image -> {"status":1}. The user, a developer or an
        // admin of a samaj the user belongs to. An empty mobile (hidden from the editor) keeps the stored one.
        s.on("updateUser", req -> {
            String uid = req.str("uid"), aid = req.str("aid");
            JsonObject u = users.get(uid);
            if (u == null) return ApiServer.NOT_FOUND;
            boolean admin = members.first(m -> uid.equals(Db.s(m, "uid")) && CoreEndpoints.isAdmin(db, aid, Db.s(m, "sid"))) != null;
            if (!(aid.equals(uid) || admin || CoreEndpoints.isDeveloper(db, aid))) return ApiServer.UNAUTHORIZED;
            if (req.str("firstname").trim().isEmpty() || req.str("surname").trim().isEmpty()) return status(0);
            for (String f : new String[]{"name", "location", "firstname", "surname", "gender", "bg", "marriage", "dob",
                    "education", "occupation", "email"}) {
                if (req.params.containsKey(f)) u.addProperty(f, req.str(f));
            }
            if (req.has("mobile")) u.addProperty("mobile", req.str("mobile"));
            if (req.params.containsKey("num_hide")) u.addProperty("num_hide", req.num("num_hide", 1));
            if (req.files.containsKey("image")) u.addProperty("image", req.files.get("image"));
            u.addProperty("updated", Db.now());
            return status(1);
        });

        // ---------------------------------------------------------------- matrimonial profiles

        // multipart the Matrimonial fields (annual_income optional), sid, uid (owner); file image -> {"mid":..};
        // the profile is shared into sid
        s.on("addMatrimonial", req -> {
            String uid = req.str("uid"), sid = req.str("sid");
            if (users.get(uid) == null || samajs.get(sid) == null) return mid(0);
            if (req.str("name").trim().isEmpty() || req.str("father").trim().isEmpty()) return mid(0);
            JsonObject m = new JsonObject();
            for (String f : MATRIMONIAL_TEXT) m.addProperty(f, req.str(f));
            m.addProperty("uid", uid);
            m.addProperty("sid", sid);
            m.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            m.addProperty("created", Db.now());
            m.addProperty("updated", Db.now());
            matrimonials.insert(m);
            String mid = Db.s(m, "mid");
            JsonObject row = new JsonObject();
            row.addProperty("mid", mid);
            row.addProperty("sid", sid);
            row.addProperty("created", Db.now());
            shared.insert(row);
            return mid(CoreEndpoints.num(m, "mid"));
        });

        // multipart mid and the fields of addMatrimonial; file image (kept when not sent) -> {"status":1};
        // the owner (uid header) or a developer
        s.on("updateMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            String actor = req.actor();
            if (!(actor.equals(Db.s(m, "uid")) || CoreEndpoints.isDeveloper(db, actor))) return ApiServer.UNAUTHORIZED;
            if ((req.params.containsKey("name") && req.str("name").trim().isEmpty())
                    || (req.params.containsKey("father") && req.str("father").trim().isEmpty())) return status(0);
            for (String f : MATRIMONIAL_TEXT) {
                if (req.params.containsKey(f)) m.addProperty(f, req.str(f));
            }
            if (req.files.containsKey("image")) m.addProperty("image", req.files.get("image"));
            m.addProperty("updated", Db.now());
            return status(1);
        });

        // mid -> Matrimonial; 404 when unknown
        s.on("fetchMatrimonial", req -> {
            JsonObject m = matrimonials.get(req.str("mid"));
            if (m == null) return ApiServer.NOT_FOUND;
            JsonObject out = m.deepCopy();
            for (String f : MATRIMONIAL_TEXT) out.addProperty(f, Db.s(m, f));
            for (String f : new String[]{"mid", "uid", "sid", "image", "created", "updated"}) out.addProperty(f, Db.s(m, f));
            return out;
        });
    }

    // -------------------------------------------------------------------- helpers

    /** Sets the form fields of addSamaj / updateSamaj on a samajs row; the email box is sent as updated_by. */
    private static void setSamaj(JsonObject r, Req req) {
        for (String f : new String[]{"name", "location", "description", "updated_by"}) {
            if (req.params.containsKey(f)) r.addProperty(f, req.str(f));
        }
        if (req.params.containsKey("updated_by")) r.addProperty("email", req.str("updated_by"));
        if (req.files.containsKey("logo")) r.addProperty("logo", req.files.get("logo"));
        if (req.files.containsKey("feature")) r.addProperty("feature", req.files.get("feature"));
    }

    /** A samaj as the app reads it, for the viewer uid: approved, member and matrimonial counts, main samaj name. */
    private static JsonObject samaj(Db db, Db.Table categories, JsonObject r, String uid) {
        final String sid = Db.s(r, "sid");
        JsonObject out = r.deepCopy();
        for (String f : SAMAJ_TEXT) out.addProperty(f, Db.s(r, f));
        out.addProperty("sid", sid);
        out.addProperty("msid", CoreEndpoints.num(r, "msid"));
        out.addProperty("status", CoreEndpoints.num(r, "status"));
        out.addProperty("main_samaj", mainSamaj(categories, r));
        out.addProperty("approved", CoreEndpoints.isApproved(db, uid, sid) ? 1 : 0);
        out.addProperty("members", String.valueOf(db.table("members", "rid")
                .where(m -> sid.equals(Db.s(m, "sid")) && CoreEndpoints.num(m, "approved") == 1).size()));
        out.addProperty("matrimonials", String.valueOf(db.table("samaj_matrimonials", "id")
                .where(m -> sid.equals(Db.s(m, "sid"))).size()));
        return out;
    }

    private static String mainSamaj(Db.Table categories, JsonObject r) {
        JsonObject c = categories.get(Db.s(r, "msid"));
        return c == null ? "" : Db.s(c, "name");
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject mid(int mid) {
        JsonObject o = new JsonObject();
        o.addProperty("mid", mid);
        return o;
    }
}
