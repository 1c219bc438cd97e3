/*
 * End-to-end tests of chat. Each test seeds messages on the server or uploads them, opens
 * ChatListActivity and MessagesActivity through ChatBase as a signed-in user, then checks what the
 * screens show alongside the server's message rows. Outgoing messages first sit in the local
 * ChatMessage box and leave it once uploaded, so box() counts what is still pending. The
 * samaj.server system property selects the backend, and the tick test points it at OFFLINE to make
 * uploads fail before restoring it. Switching users between screens goes through sign-in or Prefs,
 * so the order of those calls matters.
 */
package com.zalvevik.samaj.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.chats_activity.ChatListActivity;
import com.zalvevik.samaj.activities.chats_activity.chat_members.ChatMemberViewHolder;
import com.zalvevik.samaj.activities.chats_activity.messages.MessageViewHolder;
import com.zalvevik.samaj.activities.chats_activity.messages.MessagesActivity;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Chat;
import com.zalvevik.samaj.models.ChatMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import io.objectbox.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's six jobs through its screens, then the rules they rest on. */
public class ChatTest extends ChatBase {

    /**
     * The samaj.server value used to make uploads fail in ticksAndFailedSendStaysPending.
     */
    static final String OFFLINE = "http://127.0.0.1:9";

    /**
     * Pending outgoing messages: one right after a send, none once every upload has finished.
     */
    static Box<ChatMessage> box() {
        return Storage.get().getBox(ChatMessage.class);
    }

    /**
     * Writes a small file with an .mp4 name into the cache directory, for use as a picked or
     * uploaded video.
     */
    static File video(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        return f;
    }

    /**
     * Expected Chat rows in order: Meena, Kiran, then the named members. Each name carries "
     * Patel" as the list shows it. Ravi, the signed-in user, is not among them.
     */
    static List<String> partners(int... members) {
        List<String> out = new ArrayList<>(Arrays.asList("Meena Patel", "Kiran Patel"));
        for (int i : members) out.add("Member " + i + " Patel");
        return out;
    }

    /** Job 1: the toolbar's chat item opens Chat: members of my samajs, ten at a time, searched; avatar and card open. */
    @Test
    public void chatMembersPagedSearchedAndOpened() {
        // The chat item uses an action view, so the click below goes to that view rather than to
        // the menu item.
        MainActivity main = openMain(ravi, samaj);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.chat).getActionView().performClick();
        ChatListActivity c = next(main, ChatListActivity.class);
        View frame = c.findViewById(R.id.content_frame);
        // Waits until loading stops and some rows have arrived.
        await(() -> !refreshing(frame) && !members(c).isEmpty());
        assertEquals("Join your community", c.getTitle().toString());
        // The first page holds ten rows: Meena, Kiran and Members 1 to 8. Asha (not yet approved)
        // and Bhavin (another samaj) are absent.
        assertEquals(partners(1, 2, 3, 4, 5, 6, 7, 8), members(c));
        // Scrolling to position 9, the last row, loads the next page, which adds Members 9 and 10
        // for twelve rows.
        list(frame).scrollToPosition(9);
        eventually(partners(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), () -> members(c));

        MenuItem search = find(c.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.action_search);
        // The search view exists only once the action is expanded.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("kir", false);
        // "kir" finds "Kiran Patel", so lower-case text matches the stored capitalized name.
        eventually(Arrays.asList("Kiran Patel"), () -> members(c));
        ((SearchView) search.getActionView()).setQuery("Bhavin", false);
        // Bhavin exists on the server but outside the signed-in user's samajs, so nothing matches
        // and errorTv shows the empty message.
        eventually(Collections.emptyList(), () -> members(c));
        assertEquals("There are no memebers to show here. You can chat with members of your joined communities only.",
                ((TextView) frame.findViewById(R.id.errorTv)).getText().toString());
        ((SearchView) search.getActionView()).setQuery("", false);
        // Clearing the query brings back only the first page of ten rows, not the twelve loaded
        // before.
        eventually(partners(1, 2, 3, 4, 5, 6, 7, 8), () -> members(c));

        ChatMemberViewHolder meenaCard = card(c, "Meena Patel");
        // The card's main_samaj view shows the member's mobile number.
        assertEquals("9800000002", meenaCard.main_samaj.getText().toString());
        // Tapping the avatar starts ProfileActivity with the member's uid.
        meenaCard.logo.performClick();
        Intent profile = shadowOf(c).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid(meena), profile.getStringExtra("uid"));
        meenaCard.cardView.performClick();
        // Tapping the card starts the conversation with a Chat serialized to JSON: uid is the
        // signed-in user, uid2 the partner, and name the partner's name.
        Chat chat = Constants.gson.fromJson(shadowOf(c).getNextStartedActivity().getStringExtra("chat"), Chat.class);
        assertEquals(Arrays.asList(uid(ravi), uid(meena), "Meena Patel"), Arrays.asList(chat.uid, chat.uid2, chat.name));
    }

    /** Job 2: a conversation: both sides' messages in order, own and other bubbles, ticks, names, times, emoji sizes, avatar. */
    @Test
    public void openConversation() {
        // Hours ago run 5, 4, 3, 2, 1, which sets the expected order. Status 2, 1 and 0 show as
        // seen, delivered and sent. Ravi's message to Kiran must not appear in this chat.
        message(meena, ravi, "Kem cho Ravi?", 2, 5);
        message(ravi, meena, "Majama!", 2, 4);
        message(ravi, meena, "Kale malishu", 1, 3);
        message(ravi, meena, "\uD83D\uDE00", 0, 2);
        message(meena, ravi, "\uD83D\uDE00\uD83D\uDE00", 0, 1);
        message(ravi, kiran, "Elsewhere", 0, 1);
        MessagesActivity m = openChat(ravi, meena);
        assertEquals("Meena Patel", m.getTitle().toString());
        assertEquals(Arrays.asList("Kem cho Ravi?", "Majama!", "Kale malishu", "\uD83D\uDE00", "\uD83D\uDE00\uD83D\uDE00"), texts(m));
        // chat_bubble1 is used for the partner's messages and chat_bubble2 for the user's own.
        int[] layouts = {R.layout.chat_bubble1, R.layout.chat_bubble2, R.layout.chat_bubble2, R.layout.chat_bubble2, R.layout.chat_bubble1};
        for (int i = 0; i < layouts.length; i++) assertEquals(layouts[i], bubble(m, i).getItemViewType());
        // Own rows 1 to 3 have statuses 2, 1 and 0, which gives seen, delivered and sent.
        assertEquals(Arrays.asList("seen", "delivered", "sent"), Arrays.asList(tick(bubble(m, 1)), tick(bubble(m, 2)), tick(bubble(m, 3))));
        MessageViewHolder first = bubble(m, 0);
        assertEquals("Meena Patel", first.sender_name.getText().toString());
        // Derived from the "created" time seeded 5 hours back.
        assertEquals("5 hours ago", first.datetime.getText().toString());
        int[] sizes = {R.dimen.emoji_size_default, R.dimen.emoji_size_single_emoji, R.dimen.emoji_size_only_emojis};
        int[] rows = {0, 3, 4};
        for (int i = 0; i < 3; i++)
            assertEquals(m.getResources().getDimensionPixelSize(sizes[i]), (float) ReflectionHelpers.getField(bubble(m, rows[i]).text, "emojiSize"), 0.1f);
        first.sender_img.performClick();
        Intent profile = shadowOf(m).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Arrays.asList(uid(meena), "Meena Patel"), Arrays.asList(profile.getStringExtra("uid"), profile.getStringExtra("name")));
    }

    /** Job 3: text, an image and a video are sent: pending in the store, uploaded, then shown as sent; blank text sends nothing. */
    @Test
    public void sendTextImageAndVideo() throws Exception {
        MessagesActivity m = openChat(ravi, meena);
        // Text of spaces only adds no row.
        send(m, "   ");
        assertEquals(Collections.emptyList(), texts(m));
        send(m, "Namaste Meena ben");
        // Right after send the text message waits in the local box.
        assertEquals(1, box().count());
        eventually("sent", () -> tick(bubble(m, 0)));
        // Sends an image picked through the selectImage button, which becomes row 1.
        pick(m, m.findViewById(R.id.selectImage), picked("sabha"));
        eventually("sent", () -> tick(bubble(m, 1)));
        m.findViewById(R.id.selectVideo).performClick();
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        // The video picker is started for a result with request code 333. The file URI is fed back
        // as its result.
        assertEquals(333, r.requestCode);
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video("garba"))));
        eventually("sent", () -> tick(bubble(m, 2)));
        assertEquals(Arrays.asList("Namaste Meena ben", "image", "video"), texts(m));
        // All three uploads are done, so nothing is left pending.
        assertEquals(0, box().count());
        List<JsonObject> sent = stored(ravi, meena);
        assertEquals(3, sent.size());
        assertEquals("Namaste Meena ben", sent.get(0).get("msg").getAsString());
        // Image and video rows keep the uploaded file's URL in "image", under the server's /files/
        // path.
        for (int i = 1; i < 3; i++)
            assertTrue(sent.get(i).get("image").getAsString().startsWith(server.base() + "/files/"));
        // Meena, opening the same conversation, sees the three messages in the same order.
        assertEquals(Arrays.asList("Namaste Meena ben", "image", "video"), texts(openChat(meena, ravi)));
    }

    /** Job 4: the other side's messages are marked seen when shown, and the sender's tick turns to seen. */
    @Test
    public void incomingMarkedSeen() {
        MessagesActivity meenas = openChat(meena, ravi);
        send(meenas, "Ravi, sabha kale che");
        // Waits for the upload, so the server row exists before it is read.
        eventually("sent", () -> tick(bubble(meenas, 0)));
        JsonObject stored = stored(meena, ravi).get(0);
        MessagesActivity ravis = openChat(ravi, meena);
        assertEquals(R.layout.chat_bubble1, bubble(ravis, 0).getItemViewType());
        // The same row object returned by stored() is polled until the server marks it 2 (seen),
        // which happens once Ravi's screen shows it.
        eventually(2, () -> stored.get("status").getAsInt());
        // openChat signed Ravi in, so the uid goes back to Meena before her screen reloads.
        Prefs.get().setUid(uid(meena));
        meenas.onRefresh();
        eventually("seen", () -> tick(bubble(meenas, 0)));
    }

    /**
     * Job 5: deleting a message. MessageAdapter hides the overflow always (left as the code has it); the
     * menu behind it offers Delete on own messages, and to admins on others'; a delete is gone for both.
     */
    @Test
    public void deleteMessage() {
        // Three messages: Ravi's own, Meena's to Ravi, and Kiran's to Meena, which only the admin
        // case uses.
        JsonObject wrong = message(ravi, meena, "Galat message", 0, 2);
        message(meena, ravi, "Su thayu?", 0, 1);
        message(kiran, meena, "Spam", 0, 1);
        MessagesActivity m = openChat(ravi, meena);
        View overflow = bubble(m, 0).itemView.findViewById(R.id.overflow);
        // The overflow is GONE, but performClick still runs its listener, so the menu behind it
        // can be checked.
        assertEquals(View.GONE, overflow.getVisibility());
        bubble(m, 1).itemView.findViewById(R.id.overflow).performClick();
        // Ravi is not an admin, so Meena's message offers no items.
        assertEquals(Collections.emptyList(), popupItems());
        overflow.performClick();
        // Ravi's own message offers Delete.
        assertEquals(Arrays.asList("Delete"), popupItems());
        popupItem("Delete");
        eventually(Arrays.asList("Su thayu?"), () -> texts(m));
        // The row is removed from the server as well, not only from the screen.
        assertNull(server.db.table("messages", "cmid").get(wrong.get("cmid").getAsString()));
        assertEquals(Arrays.asList("Su thayu?"), texts(openChat(meena, ravi)));

        openMain(meena, samaj);
        // Meena is the samaj admin (1,1 in seed), so Kiran's message offers her Delete.
        MessagesActivity admin = openChat(meena, kiran);
        bubble(admin, 0).itemView.findViewById(R.id.overflow).performClick();
        popupItem("Delete");
        eventually(Collections.emptyList(), () -> texts(admin));
        // Kiran's message is gone from the server too.
        assertEquals(Collections.emptyList(), stored(kiran, meena));
    }

    /** Job 6: a received image opens full screen; a received video is set up in the player and starts. */
    @Test
    public void imageFullScreenAndVideo() throws Exception {
        // Both uploads go through addMessage as Meena. The response's "image" field holds the
        // stored file URL for the image and for the video alike.
        String image = multipart("addMessage", meena, png("mela"), "uid2", uid(ravi), "msg", "", "type", "image").get("image").getAsString();
        String clip = multipart("addMessage", meena, video("dandiya"), "uid2", uid(ravi), "msg", "", "type", "video").get("image").getAsString();
        MessagesActivity m = openChat(ravi, meena);
        assertEquals(Arrays.asList("image", "video"), texts(m));
        ImageView photo = bubble(m, 0).itemView.findViewById(R.id.image);
        // The image gets its click listener only after it has loaded, so the test waits for it
        // before tapping.
        await(photo::hasOnClickListeners);
        photo.performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The tap opens a PhotoFullPopupWindow, which is the latest popup shown.
        assertTrue(w instanceof PhotoFullPopupWindow && w.isShowing());
        assertTrue(image.startsWith(server.base() + "/files/"));

        JZVideoPlayerStandard player = bubble(m, 1).itemView.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's first data source holds the uploaded clip's URL.
        assertTrue(String.valueOf(player.dataSourceObjects[0]).contains(clip));
        player.startButton.performClick();
        // not on Wi-Fi, the player asks before it streams
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation the player moves to the preparing state.
        eventually(JZVideoPlayer.CURRENT_STATE_PREPARING, () -> player.currentState);
    }

    /** Own bubbles tick by status: seen, delivered, sent, and the watch while pending; a failed send stays pending. */
    @Test
    public void ticksAndFailedSendStaysPending() {
        // Statuses 2, 1 and 0 give the first three ticks: seen, delivered and sent.
        message(ravi, meena, "Seen one", 2, 3);
        message(ravi, meena, "Delivered one", 1, 2);
        message(ravi, meena, "Sent one", 0, 1);
        MessagesActivity m = openChat(ravi, meena);
        // The current setting is saved so it can be restored before the retry.
        String base = System.getProperty("samaj.server");
        System.setProperty("samaj.server", OFFLINE);
        // Collects the keys of failed uploads. A failed message is listed as "msg_id" followed by
        // its local iid.
        List<String> failed = failedUploads();
        send(m, "Offline message");
        await(() -> !box().getAll().isEmpty() && failed.contains("msg_id" + box().getAll().get(0).iid));
        // Lets the work queued after the failure run once more before its effect is read.
        await(() -> true);
        assertEquals("reset by MessageUploadReceiver", 0, box().getAll().get(0).uploading_status);
        List<String> ticks = new ArrayList<>();
        for (int i = 0; i < 4; i++) ticks.add(tick(bubble(m, i)));
        // The pending fourth message shows the watch tick.
        assertEquals(Arrays.asList("seen", "delivered", "sent", "watch"), ticks);
        // The failed send never reached the server.
        assertEquals(3, stored(ravi, meena).size());

        // With the server restored, reopening the conversation sends the pending message again.
        System.setProperty("samaj.server", base);
        MessagesActivity again = openChat(ravi, meena);
        assertEquals(Arrays.asList("Seen one", "Delivered one", "Sent one", "Offline message"), texts(again));
        eventually("sent", () -> tick(bubble(again, 3)));
        assertEquals(0, box().count());
        // The box is empty and the server now holds all four.
        assertEquals(4, stored(ravi, meena).size());
    }
}
