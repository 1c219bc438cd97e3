/* Part of the backend stand-in (see ApiServer): the endpoints of core (login, user permissions; the users, samajs and members tables that every area reads). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonObject;

import java.util.Random;

final class CoreEndpoints {

    /** The fields of models/User.java that hold text; a new users row starts with them empty. */
    private static final String[] USER_TEXT = {"name", "email", "sid", "firstname", "surname", "image", "location",
            "designation", "gender", "marriage", "bg", "education", "occupation", "approved_by", "dob", "updated"};
    private static final Random RANDOM = new Random();

    private CoreEndpoints() {
    }

    static void register(ApiServer s) {
        final Db db = s.db;
        final Db.Table users = db.table("users", "uid");

        // mobile -> {"otp":int,"uid":"..."}: finds or creates the user of that mobile, with a fresh OTP
        s.on("login", req -> {
            final String mobile = req.str("mobile").trim();
            if (mobile.length() != 10) return new ApiServer.Reply(400, "{\"error\":\"mobile must have 10 digits\"}");
            JsonObject user = users.first(u -> Db.s(u, "mobile").equals(mobile));
            if (user == null) {
                user = new JsonObject();
                for (String f : USER_TEXT) user.addProperty(f, "");
                user.addProperty("mobile", mobile);
                user.addProperty("isMember", 0);
                user.addProperty("isadmin", 0);
                user.addProperty("num_hide", 1);
                user.addProperty("developer", 0);
                user.addProperty("created", Db.now());
                users.insert(user);
            }
            int otp = 1000 + RANDOM.nextInt(9000);
            user.addProperty("otp", otp);
            JsonObject out = new JsonObject();
            out.addProperty("otp", otp);
            out.addProperty("uid", Db.s(user, "uid"));
            return out;
        });

        // uid, sid -> the user's roles in the samaj and the samaj with its counts (pending requests, the user's
        // notifications, chat messages to the user not yet seen, members, matrimonial profiles shared into
        // the samaj); 401 for an unknown uid
        s.on("fetchUserPermissions", req -> {
            final String uid = req.str("uid"), sid = req.str("sid");
            if (user(db, uid) == null) return ApiServer.UNAUTHORIZED;
            JsonObject member = member(db, uid, sid);
            JsonObject row = db.table("samajs", "sid").get(sid);
            JsonObject samaj = row == null ? new JsonObject() : row.deepCopy();
            samaj.addProperty("sid", sid);
            if (!samaj.has("logo") || samaj.get("logo").isJsonNull()) samaj.addProperty("logo", "");
            samaj.addProperty("requests", db.table("members", "rid").where(m -> Db.s(m, "sid").equals(sid) && num(m, "approved") == 0).size());
            samaj.addProperty("members", String.valueOf(db.table("members", "rid").where(m -> Db.s(m, "sid").equals(sid) && num(m, "approved") == 1).size()));
            samaj.addProperty("notifications", db.table("notifications", "nid").where(n -> Db.s(n, "uid").equals(uid)).size());
            samaj.addProperty("new_msgs", db.table("messages", "cmid").where(m -> Db.s(m, "uid2").equals(uid) && num(m, "status") < 2).size());
            samaj.addProperty("matrimonials", String.valueOf(db.table("samaj_matrimonials", "id").where(m -> Db.s(m, "sid").equals(sid)).size()));
            JsonObject out = new JsonObject();
            out.addProperty("isadmin", isAdmin(db, uid, sid) ? 1 : 0);
            out.addProperty("approved", isApproved(db, uid, sid) ? 1 : 0);
            out.addProperty("developer", isDeveloper(db, uid) ? 1 : 0);
            out.addProperty("rid", member == null ? 0 : num(member, "rid"));
            out.add("samaj", samaj);
            return out;
        });

        // app_version -> {"update":0|1}: 1 when some user has already reported a newer version
        s.on("checkUpdate", req -> {
            final int version = req.num("app_version", 0);
            JsonObject me = user(db, req.actor());
            if (me != null && version > num(me, "app_version")) me.addProperty("app_version", version);
            JsonObject out = new JsonObject();
            out.addProperty("update", users.first(u -> num(u, "app_version") > version) != null ? 1 : 0);
            return out;
        });
    }

    /** The users row of uid, or null. */
    public static JsonObject user(Db db, String uid) {
        return db.table("users", "uid").get(uid);
    }

    /** The members row of uid in sid, approved or pending, or null. */
    public static JsonObject member(Db db, String uid, String sid) {
        return db.table("members", "rid").first(m -> Db.s(m, "uid").equals(uid) && Db.s(m, "sid").equals(sid));
    }

    public static boolean isApproved(Db db, String uid, String sid) {
        JsonObject m = member(db, uid, sid);
        return m != null && num(m, "approved") == 1;
    }

    public static boolean isAdmin(Db db, String uid, String sid) {
        JsonObject m = member(db, uid, sid);
        return m != null && num(m, "approved") == 1 && num(m, "isadmin") == 1;
    }

    public static boolean isDeveloper(Db db, String uid) {
        JsonObject u = user(db, uid);
        return u != null && num(u, "developer") == 1;
    }

    /** A whole-number field, 0 when absent or not a number. */
    static int num(JsonObject row, String field) {
        try {
            return Integer.parseInt(Db.s(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
