/*
 * Shared base for the chat tests. Before each test it seeds the server's users and samaj
 * memberships. Its helpers then act as a user would: open Chat as a chosen user, tap a member's
 * card into a conversation, and read back what the screens show from their adapters and bubble
 * views. Messages can be put straight into the server's "messages" table (keyed by cmid) and read
 * back per direction. Everything except seed runs after seed, because the helpers look up the
 * users it stores in these fields.
 */
package com.zalvevik.samaj.chat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.chats_activity.ChatListActivity;
import com.zalvevik.samaj.activities.chats_activity.chat_members.ChatMemberViewHolder;
import com.zalvevik.samaj.activities.chats_activity.messages.MessageAdapter;
import com.zalvevik.samaj.activities.chats_activity.messages.MessageViewHolder;
import com.zalvevik.samaj.activities.chats_activity.messages.MessagesActivity;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.gallery.ScreenTestBase;
import com.zalvevik.samaj.models.ChatMessage;
import com.zalvevik.samaj.models.User;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The chat's input: "Surat Samaj" with Ravi and Kiran (members), Meena (its admin) and ten more
 * members "Member 1" to "Member 10"; Asha, whose membership waits for approval, and Bhavin of
 * "Vadodara Samaj" can't be chatted with.
 */
abstract class ChatBase extends ScreenTestBase {

    /**
     * Server rows created in seed; helpers read their "uid" and "name" fields.
     */
    JsonObject samaj, ravi, meena, kiran;

    @Before
    public void seed() {
        samaj = samaj("Surat Samaj");
        ravi = user("Ravi", "9800000001");
        meena = user("Meena", "9800000002");
        meena.addProperty("gender", "Female");
        kiran = user("Kiran", "9800000003");
        // The last two flags differ by member. Meena alone gets 1,1, and Asha alone gets 0 in the
        // first flag, which the class comment describes as approval still pending.
        member(ravi, samaj, 1, 0);
        member(meena, samaj, 1, 1);
        member(kiran, samaj, 1, 0);
        member(user("Asha", "9800000004"), samaj, 0, 0);
        // Bhavin belongs only to a second samaj, so searches from Surat members must not find him.
        member(user("Bhavin", "9800000005"), samaj("Vadodara Samaj"), 1, 0);
        // Phones run from 9810000011 (i = 1) to 9810000020 (i = 10). The ten extra members make
        // the list longer than its first page.
        for (int i = 1; i <= 10; i++) member(user("Member " + i, "98100000" + (10 + i)), samaj, 1, 0);
    }

    static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** A message in the server's store, sent that many hours ago. */
    JsonObject message(JsonObject from, JsonObject to, String text, int status, int hoursAgo) {
        // Pinned to UTC so the "created" text matches hoursAgo in whatever zone the JVM runs. For
        // example, hoursAgo 5 subtracts 18,000,000 ms from now. The multiplication is in long, so
        // it cannot overflow int.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid(from));
        m.addProperty("uid2", uid(to));
        m.addProperty("sender", uid(from));
        m.addProperty("msg", text);
        m.addProperty("type", "text");
        m.addProperty("image", "");
        m.addProperty("status", status);
        m.addProperty("created", utc.format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
        // The inserted row is returned with its cmid, which tests use to look the message up or
        // check that it was deleted.
        return server.db.table("messages", "cmid").insert(m);
    }

    List<JsonObject> stored(JsonObject from, JsonObject to) {
        // Filters on sender and uid2, so it returns one direction of a conversation only.
        return server.db.table("messages", "cmid").where(m -> m.get("sender").getAsString().equals(uid(from))
                && m.get("uid2").getAsString().equals(uid(to)));
    }

    /** Chat as MainActivity starts it: ChatListActivity with no extras, loaded. */
    ChatListActivity openChatList(JsonObject me) {
        signIn(me, samaj);
        ChatListActivity c = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // The list counts as loaded once the swipe-refresh spinner stops.
        await(() -> !refreshing(c.findViewById(R.id.content_frame)));
        return c;
    }

    static boolean refreshing(View v) {
        return ((SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    static RecyclerView list(View v) {
        return v.findViewById(R.id.recycler_view);
    }

    static List<String> members(ChatListActivity c) {
        List<String> out = new ArrayList<>();
        // Null entries stay null, so each index here equals the adapter position that card()
        // passes to holder().
        for (Object u : ((SwipeScrollAdapter<?>) list(c.findViewById(R.id.content_frame)).getAdapter()).dataList)
            out.add(u == null ? null : ((User) u).name);
        return out;
    }

    static ChatMemberViewHolder card(ChatListActivity c, String name) {
        // A name not in the list gives index -1.
        return holder(list(c.findViewById(R.id.content_frame)), members(c).indexOf(name));
    }

    /** Opens the conversation from the member's card in Chat, and waits for its messages. */
    MessagesActivity openChat(JsonObject me, JsonObject other) {
        ChatListActivity c = openChatList(me);
        card(c, other.get("name").getAsString()).cardView.performClick();
        // next() builds MessagesActivity from the intent the card click started.
        MessagesActivity m = next(c, MessagesActivity.class);
        // Looks in the decor view, where this screen's swipe layout and list are found.
        await(() -> !refreshing(m.getWindow().getDecorView()));
        return m;
    }

    static List<ChatMessage> messages(MessagesActivity m) {
        // Copied, so later changes to the adapter don't change the list the caller holds.
        return new ArrayList<>(((MessageAdapter) list(m.getWindow().getDecorView()).getAdapter()).dataList);
    }

    static List<String> texts(MessagesActivity m) {
        List<String> out = new ArrayList<>();
        // Non-text messages are reported by their type, such as "image" or "video".
        for (ChatMessage c : messages(m)) out.add(c.type.equals("text") ? c.msg : c.type);
        return out;
    }

    static MessageViewHolder bubble(MessagesActivity m, int pos) {
        return holder(list(m.getWindow().getDecorView()), pos);
    }

    /** The tick an own bubble shows: watch (pending), sent, delivered or seen. */
    static String tick(MessageViewHolder h) {
        // The names and ids pair up by index. The result joins the name of every visible tick: ""
        // if none is visible, "sentdelivered" if two were visible.
        String[] names = {"watch", "sent", "delivered", "seen"};
        int[] ids = {R.id.status_watch, R.id.status_sent, R.id.status_delivered, R.id.status_seen};
        String out = "";
        for (int i = 0; i < ids.length; i++)
            if (h.itemView.findViewById(ids[i]).getVisibility() == View.VISIBLE) out += names[i];
        return out;
    }

    /** Types the text and taps send. */
    static void send(MessagesActivity m, String text) {
        ((EditText) m.findViewById(R.id.messageEditText)).setText(text);
        // The text is set first, so the click sends whatever the field holds at that moment.
        m.findViewById(R.id.sendMessageButton).performClick();
    }
}
