/* Part of the backend stand-in (see ApiServer): the endpoints of the gallery (albums, photos) and chat (members to chat with, messages). */
package com.zalvevik.samaj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class GalleryChatEndpoints {

    private GalleryChatEndpoints() {
    }

    /** Message status as MessageAdapter reads it: 0 sent, 1 delivered (fetched by the other), 2 seen. */
    static final int SENT = 0, DELIVERED = 1, SEEN = 2;

    static void register(ApiServer s) {
        final Db.Table albums = s.db.table("albums", "aid");
        final Db.Table photos = s.db.table("album_photos", "iid");
        final Db.Table messages = s.db.table("messages", "cmid");
        final Db.Table users = s.db.table("users", "uid");
        final Db.Table members = s.db.table("members", "rid");

        // ---- gallery ----

        // E15: {"albums":[{uid,sid,aid,name,image,total}]}, newest first
        s.on("fetchAlbumsList", req -> {
            final String sid = req.str("sid");
            final String search = req.str("search").toLowerCase();
            List<JsonObject> rows = albums.where(a -> Db.s(a, "sid").equals(sid)
                    && Db.s(a, "name").toLowerCase().contains(search));
            Collections.reverse(rows);
            JsonArray out = new JsonArray();
            for (JsonElement a : Db.page(rows, req.num("offset", 0), req.num("count", 10))) {
                out.add(album(a.getAsJsonObject(), photos));
            }
            return Db.wrap("albums", out);
        });

        // E12: multipart uid, aid (null), sid, name, optional file image -> {"aid":...}
        s.on("addAlbum", req -> {
            String sid = req.str("sid");
            if (!canManage(users, members, req.actor(), sid)) return ApiServer.UNAUTHORIZED;
            JsonObject a = new JsonObject();
            a.addProperty("uid", req.actor());
            a.addProperty("sid", sid);
            a.addProperty("name", req.str("name"));
            a.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            a.addProperty("created", Db.now());
            albums.insert(a);
            return aidReply(a);
        });

        // E13: the same fields for an existing album -> {"aid":...}; an image not sent is kept
        s.on("updateAlbum", req -> {
            JsonObject a = albums.get(req.str("aid"));
            if (a == null) return ApiServer.NOT_FOUND;
            if (!canManage(users, members, req.actor(), Db.s(a, "sid"))) return ApiServer.UNAUTHORIZED;
            if (req.has("name")) a.addProperty("name", req.str("name"));
            if (req.files.containsKey("image")) a.addProperty("image", req.files.get("image"));
            return aidReply(a);
        });

        // E14: uid, aid, sid; the album goes with its photos
        s.on("deleteAlbum", req -> {
            final String aid = req.str("aid");
            JsonObject a = albums.get(aid);
            if (a == null) return ApiServer.NOT_FOUND;
            if (!canManage(users, members, req.actor(), Db.s(a, "sid"))) return ApiServer.UNAUTHORIZED;
            photos.delete(p -> Db.s(p, "aid").equals(aid));
            albums.delete(r -> r == a);
            return null;
        });

        // E16: aid, uid, sid, offset, search, count -> {"photos":[{iid,aid,uid,sid,url,title,created}]}, newest first
        s.on("fetchAlbumPhotosList", req -> {
            final String aid = req.str("aid");
            final String search = req.str("search").toLowerCase();
            List<JsonObject> rows = photos.where(p -> Db.s(p, "aid").equals(aid)
                    && Db.s(p, "title").toLowerCase().contains(search));
            Collections.reverse(rows);
            return Db.wrap("photos", Db.page(rows, req.num("offset", 0), req.num("count", 20)));
        });

        // E17: multipart uid, aid, sid, title, file image -> the stored photo
        s.on("addAlbumPhoto", req -> {
            JsonObject a = albums.get(req.str("aid"));
            if (a == null) return ApiServer.NOT_FOUND;
            if (!canManage(users, members, req.actor(), Db.s(a, "sid"))) return ApiServer.UNAUTHORIZED;
            if (!req.files.containsKey("image")) return new ApiServer.Reply(400, "{\"error\":\"no image\"}");
            JsonObject p = new JsonObject();
            p.addProperty("aid", Db.s(a, "aid"));
            p.addProperty("uid", req.actor());
            p.addProperty("sid", Db.s(a, "sid"));
            p.addProperty("url", req.files.get("image"));
            p.addProperty("title", req.str("title"));
            p.addProperty("created", Db.now());
            photos.insert(p);
            return p;
        });

        // E18: uid, aid, iid, sid
        s.on("deleteAlbumPhoto", req -> {
            JsonObject p = photos.get(req.str("iid"));
            if (p == null) return ApiServer.NOT_FOUND;
            if (!canManage(users, members, req.actor(), Db.s(p, "sid"))) return ApiServer.UNAUTHORIZED;
            photos.delete(r -> r == p);
            return null;
        });

        // ---- chat ----

        // E19: uid, sid, offset, search, count -> {"members":[User]}: the approved members of the samajs
        // I am an approved member of, other than me, found by name, mobile or location
        s.on("fetchMyMembersList", req -> {
            final String me = req.has("uid") ? req.str("uid") : req.actor();
            final Set<String> sids = new HashSet<>();
            for (JsonObject m : members.where(m -> Db.s(m, "uid").equals(me) && Db.s(m, "approved").equals("1"))) {
                sids.add(Db.s(m, "sid"));
            }
            final String search = req.str("search").toLowerCase();
            Set<String> seen = new HashSet<>();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members.rows) {
                String uid = Db.s(m, "uid");
                if (uid.equals(me) || !sids.contains(Db.s(m, "sid")) || !Db.s(m, "approved").equals("1")) continue;
                JsonObject u = users.get(uid);
                if (u == null || !seen.add(uid)) continue;
                if (!(Db.s(u, "name").toLowerCase().contains(search) || Db.s(u, "mobile").toLowerCase().contains(search)
                        || Db.s(u, "location").toLowerCase().contains(search))) continue;
                rows.add(u);
            }
            return Db.wrap("members", Db.page(rows, req.num("offset", 0), req.num("count", 10)));
        });

        // the conversation between uid (me) and uid2, newest page first by offset/count, in time order:
        // {"messages":[ChatMessage]}; my incoming messages that were only sent become delivered
        s.on("fetchMessagesList", req -> {
            final String me = req.has("uid") ? req.str("uid") : req.actor();
            final String other = req.str("uid2");
            List<JsonObject> rows = messages.where(m -> (Db.s(m, "uid").equals(me) && Db.s(m, "uid2").equals(other))
                    || (Db.s(m, "uid").equals(other) && Db.s(m, "uid2").equals(me)));
            Collections.reverse(rows);
            JsonArray page = Db.page(rows, req.num("offset", 0), req.num("count", 20));
            JsonArray out = new JsonArray();
            for (int i = page.size() - 1; i >= 0; i--) {
                JsonObject m = page.get(i).getAsJsonObject();
                if (Db.s(m, "uid2").equals(me) && m.get("status").getAsInt() == SENT) m.addProperty("status", DELIVERED);
                out.add(message(m, users));
            }
            return Db.wrap("messages", out);
        });

        // send: multipart uid (me), uid2, sender, msg, type (text/image/video), optional file image
        // -> the stored message
        s.on("addMessage", req -> {
            String sender = req.has("sender") ? req.str("sender") : req.actor();
            String uid2 = req.str("uid2");
            if (!sender.equals(req.actor())) return ApiServer.UNAUTHORIZED;
            if (!req.has("uid2") || users.get(uid2) == null) return ApiServer.NOT_FOUND;
            if (!req.has("msg") && !req.files.containsKey("image")) return new ApiServer.Reply(400, "{\"error\":\"empty message\"}");
            JsonObject m = new JsonObject();
            m.addProperty("uid", sender);
            m.addProperty("uid2", uid2);
            m.addProperty("sender", sender);
            m.addProperty("msg", req.str("msg"));
            m.addProperty("type", req.has("type") ? req.str("type") : "text");
            m.addProperty("image", req.files.containsKey("image") ? req.files.get("image") : "");
            m.addProperty("status", SENT);
            m.addProperty("created", Db.now());
            messages.insert(m);
            return message(m, users);
        });

        // E20: cmid, status, uid (the reader, the message's uid2), uid2; the status only moves up
        s.on("updateMessageStatus", req -> {
            JsonObject m = messages.get(req.str("cmid"));
            if (m == null) return ApiServer.NOT_FOUND;
            if (!Db.s(m, "uid2").equals(req.str("uid"))) return ApiServer.UNAUTHORIZED;
            int status = Math.min(SEEN, req.num("status", SEEN));
            if (status > m.get("status").getAsInt()) m.addProperty("status", status);
            return null;
        });

        // E21: cmid, uid (me), uid2: the sender, a developer, or an admin of a samaj of the sender
        // deletes it for both
        s.on("deleteMessage", req -> {
            JsonObject m = messages.get(req.str("cmid"));
            if (m == null) return ApiServer.NOT_FOUND;
            String me = req.has("uid") ? req.str("uid") : req.actor();
            boolean allowed = Db.s(m, "sender").equals(me) || isDeveloper(users, me);
            for (JsonObject r : members.where(r -> Db.s(r, "uid").equals(Db.s(m, "sender")) && Db.s(r, "approved").equals("1"))) {
                if (isAdmin(members, me, Db.s(r, "sid"))) allowed = true;
            }
            if (!allowed) return ApiServer.UNAUTHORIZED;
            messages.delete(r -> r == m);
            return null;
        });
    }

    private static JsonObject aidReply(JsonObject album) {
        JsonObject o = new JsonObject();
        o.add("aid", album.get("aid"));
        return o;
    }

    /** An album as the app reads it, with the count of its photos. */
    private static JsonObject album(JsonObject a, Db.Table photos) {
        JsonObject o = a.deepCopy();
        final String aid = Db.s(a, "aid");
        o.addProperty("total", photos.where(p -> Db.s(p, "aid").equals(aid)).size());
        return o;
    }

    /** A message with its sender's name, image and gender. */
    private static JsonObject message(JsonObject m, Db.Table users) {
        JsonObject o = m.deepCopy();
        JsonObject u = users.get(Db.s(m, "sender"));
        o.addProperty("sender_name", u == null ? "" : Db.s(u, "name"));
        o.addProperty("sender_image", u == null ? "" : Db.s(u, "image"));
        o.addProperty("gender", u == null || Db.s(u, "gender").isEmpty() ? "male" : Db.s(u, "gender"));
        return o;
    }

    private static boolean isDeveloper(Db.Table users, String uid) {
        JsonObject u = users.get(uid);
        return u != null && Db.s(u, "developer").equals("1");
    }

    private static boolean isAdmin(Db.Table members, final String uid, final String sid) {
        return members.first(m -> Db.s(m, "uid").equals(uid) && Db.s(m, "sid").equals(sid)
                && Db.s(m, "approved").equals("1") && Db.s(m, "isadmin").equals("1")) != null;
    }

    /** Albums and photos are managed by the samaj's admins and by developers. */
    private static boolean canManage(Db.Table users, Db.Table members, String uid, String sid) {
        return isDeveloper(users, uid) || isAdmin(members, uid, sid);
    }
}
