/*
 * Seeds the in-process server with users, two samajs, memberships, a tournament with a group,
 * teams, players and a fixture, an album with a photo, a message, a post and a matrimonial
 * profile. It then opens each activity in a table with extras built from the server's own replies.
 * For each row it waits until the shared Volley queue has stayed idle and polls the rendered text
 * for an expected string. It records a failure when the activity finishes, when the text never
 * appears, or when anything throws. The failures are gathered so that one run reports every broken
 * screen in a single assertion.
 */
package com.zalvevik.samaj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvevik.samaj.activities.add_activity_from_users.SearchAddActivity;
import com.zalvevik.samaj.activities.chats_activity.ChatListActivity;
import com.zalvevik.samaj.activities.chats_activity.messages.MessagesActivity;
import com.zalvevik.samaj.activities.cricket.CricketActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.GroupViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.TeamViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.AddTournamentActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.AddNewMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group.TeamSelectionViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors.NewSponsorActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams.AddTeamActivity;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.NewAlbumActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity.AlbumPhotosFullActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotosActivity;
import com.zalvevik.samaj.activities.main_activity.home.Comments.CommentsActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.share_activity.ShareActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.global.CreateActivity;
import com.zalvevik.samaj.models.Chat;
import com.zalvevik.samaj.models.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.Serializable;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity of the manifest opens with the extras its callers put (the models as the server
 * gave them), loads what it asks the server for, and stays open. StartActivity is StartActivityTest's.
 */
public class ScreensTest extends AppTestBase {

    /**
     * Set first thing in the test because call sends this user's uid as a header on every seeding
     * request.
     */
    private JsonObject me;

    @Test
    public void everyActivityOpensWithItsCallersExtras() throws Exception {
        me = user("Asha", "9876543210");
        JsonObject samaj = samaj("Surat Samaj");
        // Asha is an approved admin of Surat Samaj, and signIn stores her uid and sid in Prefs and
        // marks her logged in, as the screens expect.
        member(me, samaj, 1, 1);
        signIn(me, samaj);
        // The query fragment that samaj-scoped endpoints take, for example "uid=U&sid=S".
        String uid = s(me, "uid"), sid = s(samaj, "sid"), my = "uid=" + uid + "&sid=" + sid;
        JsonObject ravi = user("Ravi", "9000000001");
        member(ravi, samaj, 1, 0);
        samaj("Vapi Samaj");
        // Kiran joins unapproved (approved 0), which gives the fragment 213 row the "Kiran Patel"
        // it looks for; Vapi Samaj is what the mode 1000 row expects to see.
        member(user("Kiran", "9000000002"), samaj, 0, 0);

        JsonObject tournament = call("addTournament?" + my + "&name=Summer Cup&location=Surat&date=2026-12-20");
        // Tournament endpoints take the fragment "at", which adds the admin uid as aid and the
        // tournament id.
        String toid = s(tournament, "toid"), at = my + "&aid=" + uid + "&toid=" + toid;
        JsonObject group = call("addTeamGroup?" + at + "&name=Group A");
        // Teams are created with an empty gid and placed into the group by the loop below.
        JsonObject strikers = call("addTeam?" + at + "&gid=&name=Surat Strikers&location=Surat");
        JsonObject warriors = call("addTeam?" + at + "&gid=&name=Vapi Warriors&location=Vapi");
        String[] batters = new String[4];
        // i = 0 and 1 work on Strikers, and 2 and 3 on Warriors. Each pass adds the team to the
        // group with a distinct stamp and creates one player, so batters holds P0 and P1 of
        // Strikers, then P2 and P3 of Warriors, with mobiles 9000000100 to 9000000103.
        for (int i = 0; i < 4; i++) {
            JsonObject team = i < 2 ? strikers : warriors;
            call("addTeamToGroup?" + at + "&tid=" + s(team, "tid") + "&gid=" + s(group, "gid") + "&add=1&stamp=" + i);
            batters[i] = s(call("addPlayer?aid=" + uid + "&toid=" + toid + "&tid=" + s(team, "tid") + "&firstname=P" + i
                    + "&surname=Shah&name=P" + i + " Shah&mobile=900000010" + i), "uid");
        }
        // Navsari Kings stays outside the group, so the fragment 1002 search row can offer it as a
        // team to add.
        call("addTeam?" + at + "&gid=&name=Navsari Kings&location=Navsari");
        // The group is replaced by the row the list endpoint returns, so the extra carries the
        // fields that screens receive from that list.
        group = first(call("fetchTeamGroupList?" + at + "&offset=0&count=10"), "list");
        JsonObject match = call("addFixture?" + at + "&tid1=" + s(strikers, "tid") + "&tid2=" + s(warriors, "tid")
                + "&overs=5&match_type=League&mtype=L&date=2026-12-21&time=10:00");
        String mid = s(match, "mid");
        JsonObject sponsor = call("addTournamentSponsorTitle?" + at + "&title=Gold&stamp=1");
        // The flag is added only to this local copy, for the sponsor extra that NewSponsorActivity
        // receives.
        sponsor.addProperty("isAddButton", true);
        JsonObject player = call("fetchPlayerList?" + at + "&tid=" + s(strikers, "tid")).getAsJsonArray("list").get(0).getAsJsonObject();
        // Records the toss with Strikers batting. tossed is captured before any inning exists and
        // feeds the "Select striker" row.
        call("addMatch?" + at + "&mid=" + mid + "&tid_toss=" + s(strikers, "tid") + "&tid_bat=" + s(strikers, "tid")
                + "&tid_ball=" + s(warriors, "tid") + "&status=1&mode=toss");
        JsonObject tossed = first(call("fetchFixtureList?" + at + "&type=2&offset=0&count=10"), "list");
        // Opens inning 1 with P0 and P1 batting and P2 bowling. live is captured after this, and
        // its scorer row expects "P2 Shah".
        call("addInning?" + at + "&mid=" + mid + "&tid=" + s(strikers, "tid") + "&inn=1&overs=5&s_uid=" + batters[0]
                + "&ns_uid=" + batters[1] + "&b_uid=" + batters[2] + "&creator=" + uid + "&mode=inn&tid_ball=" + s(warriors, "tid"));
        JsonObject live = first(call("fetchFixtureList?" + at + "&type=2&offset=0&count=10"), "list");

        call("addAlbum?" + my + "&name=Diwali 2026");
        // The photo row copies the album row's fields and adds a url. The album is then fetched
        // again so its extra reflects the album after the photo exists, which the photo screens
        // expect as rows=1.
        JsonObject photo = first(call("fetchAlbumsList?" + my + "&offset=0&count=10"), "albums").deepCopy();
        photo.addProperty("url", server.base() + "/files/lamps.jpg");
        server.db.table("album_photos", "iid").insert(photo);
        JsonObject album = first(call("fetchAlbumsList?" + my + "&offset=0&count=10"), "albums");
        // Sent with Asha's uid header, so it is Asha's message to Ravi that the chat screens list.
        call("addMessage?uid2=" + s(ravi, "uid") + "&msg=Namaste Ravi");
        call("addPost?" + my + "&visibility=Public&pcid=1&text=Diwali mela on Sunday&type=text");
        JsonObject post = first(call("fetchPostList?" + my + "&offset=0&count=10&pcid=1&visibility=Members"), "posts");
        String mtr = s(call("addMatrimonial?" + my + "&name=Meera Shah&father=Kiran Shah&gender=Female"), "mid");
        JsonObject matrimonial = call("fetchMatrimonial?mid=" + mtr + "&" + my);
        // The Chat is built locally, with name set, and passed as Gson JSON in the "chat" extra.
        Chat chat = new Chat(uid, s(ravi, "uid"));
        chat.name = "Ravi Patel";

        // Each row holds the activity class, then a string that must appear in the collected text,
        // then key/value extra pairs. A null or Uri third cell means no extras, and a Uri makes
        // the intent an ACTION_VIEW link. "|rows=1|Surat Samaj" pins a list with exactly one row
        // whose first text is Surat Samaj, because texts writes a RecyclerView's count just before
        // its children.
        Object[][] screens = {
                {SamajListActivity.class, "Agarwal Samaj", null},
                {SamajListActivity.class, "Vapi Samaj", "mode", 1000, "msid", 1},
                {SamajListActivity.class, "|rows=1|Surat Samaj", "mode", 1002, "msid", 1},
                {SamajListActivity.class, "Agarwal Samaj", Uri.parse("samajbook://samaj/join/" + sid)},
                {SamajActivity.class, "Surat Samaj of Surat", "samaj", samaj.toString()},
                {SamajActivity.class, "Surat Samaj of Surat", "samaj", "{\"sid\":\"" + sid + "\"}", "mode", "join"},
                {CreateActivity.class, "Register your Samaj", "fragment", 0},
                {CreateActivity.class, "info@example.org", "fragment", 6, "object", samaj.toString()},
                {MainActivity.class, "Diwali mela on Sunday", null},
                {MainActivity.class, "Ravi Patel", "fragment", 215},
                {MainActivity.class, "Kiran Patel", "fragment", 213},
                {MainActivity.class, "Notifications", "fragment", 214},
                {MainActivity.class, "Diwali 2026", "fragment", 218},
                {ProfileActivity.class, "Diwali mela on Sunday", "uid", uid, "sid", sid},
                {ProfileActivity.class, "9000000001", "uid", s(ravi, "uid"), "name", "Ravi Patel", "image", ""},
                {ProfileActivity.class, "9876543210", "fragment", ProfileActivity.EDIT, "object", me.toString()},
                {MatrimonialActivity.class, "New Matrimonial Profile", "fragment", 8},
                {MatrimonialActivity.class, "Gender: Female", "matrimonial", matrimonial.toString(), "fragment", 5},
                {MatrimonialActivity.class, "Gender: Female", "matrimonial", "{\"mid\":\"" + mtr + "\"}", "fragment", 112},
                {ShareActivity.class, "Shared", "matrimonial", matrimonial.toString(), "fragment", 9},
                {NewPostActivity.class, "General", "pcid", 1},
                {NewPostActivity.class, "Update", "post", post.toString()},
                {CommentsActivity.class, "Diwali mela on Sunday", "post", Constants.gson.fromJson(post, Post.class)},
                {NewAlbumActivity.class, "Save", null},
                {NewAlbumActivity.class, "Diwali 2026", "album", album.toString()},
                {PhotosActivity.class, "rows=1", "album", album.toString()},
                {AlbumPhotosFullActivity.class, "rows=1", "album", album.toString(), "selected", 0},
                {ChatListActivity.class, "Ravi Patel", null},
                {MessagesActivity.class, "Namaste Ravi", "chat", Constants.gson.toJson(chat)},
                {CricketActivity.class, "Summer Cup", "msid", 1, "sid", sid},
                {TournamentViewActivity.class, "Group A", "tournament", tournament.toString()},
                {AddTournamentActivity.class, "SAVE TOURNAMENT", null},
                {AddTournamentActivity.class, "UPDATE TOURNAMENT", "tournament", tournament.toString()},
                {AddTeamActivity.class, "Group A", "toid", toid, "group", group.toString()},
                {AddTeamActivity.class, "UPDATE TEAM", "team", strikers.toString(), "toid", toid},
                {NewSponsorActivity.class, "Gold", "tournament", tournament.toString(), "sponsor", sponsor.toString()},
                {AddNewMatchActivity.class, "League", "tournament", tournament.toString()},
                {TeamSelectionViewActivity.class, "Vapi Warriors", "group", group.toString(), "team_type", "team1", "tournament", tournament.toString()},
                {SearchAddActivity.class, "Ravi Patel", "fragment", 1001, "title", "Players | Surat Strikers", "team", strikers.toString()},
                {SearchAddActivity.class, "Navsari Kings", "fragment", 1002, "title", "Teams | Group A", "group", group.toString(), "toid", toid},
                {SearchAddActivity.class, "Ravi Patel", "fragment", 1003, "title", "Sponsors | Surat Strikers", "team", strikers.toString()},
                {GroupViewActivity.class, "Vapi Warriors", "tournament", tournament.toString(), "group", group.toString()},
                {TeamViewActivity.class, "P1 Shah", "team", strikers.toString(), "tournament", tournament.toString()},
                {MatchViewActivity.class, "elected to Bat", "match", live.toString(), "tournament", tournament.toString()},
                {PlayerViewActivity.class, "Surat Strikers", "player", player.toString(), "tournament", tournament.toString()},
                {ManageMatchActivity.class, "P1 Shah", "match", match.toString(), "tournament", tournament.toString(), "fragment", 1006},
                {ManageMatchActivity.class, "Select striker", "match", tossed.toString(), "tournament", tournament.toString(), "fragment", 1005},
                {MatchScorerActivity.class, "P2 Shah", "match", live.toString(), "tournament", tournament.toString()},
        };
        // getInstance returns the queue the app itself uses, so the listener sees the screens' own
        // Volley requests.
        RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        AtomicInteger inFlight = new AtomicInteger();
        // Counts queued minus finished requests; the do-while loop below gives requests sent
        // through other clients up to 5 seconds.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        };
        queue.addRequestEventListener(counter);
        StringBuilder failures = new StringBuilder();
        try {
            for (int r = 0; r < screens.length; r++) {
                Object[] row = screens[r];
                String name = "#" + r + " " + ((Class<?>) row[0]).getSimpleName();
                try {
                    Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) row[0]);
                    if (row[2] instanceof Uri) intent.setAction(Intent.ACTION_VIEW).setData((Uri) row[2]);
                    // Starts at index 2 and steps by pairs; rows of length 3 (null or Uri) add no
                    // extras.
                    for (int i = 2; i + 1 < row.length; i += 2) {
                        // Integers are unboxed so that getInt reads them. Strings stay Strings,
                        // and any other value goes in as Serializable, so a model such as Post
                        // must implement it or the cast throws and the row fails.
                        if (row[i + 1] instanceof Integer) intent.putExtra((String) row[i], (int) (Integer) row[i + 1]);
                        else if (row[i + 1] instanceof String) intent.putExtra((String) row[i], (String) row[i + 1]);
                        else intent.putExtra((String) row[i], (Serializable) row[i + 1]);
                    }
                    // setup drives the activity through create, start, resume and becoming
                    // visible, which is when most screens start loading.
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup();
                    Activity activity = controller.get();
                    // quiet counts passes in a row that end with nothing in flight, and it resets
                    // to 0 whenever a request started during the 100 ms idle. Three quiet passes
                    // are needed, so a screen that loads on create and again on resume is still
                    // waited for.
                    for (int quiet = 0; quiet < 3; quiet = inFlight.get() == 0 ? quiet + 1 : 0) {
                        waitUntil(() -> inFlight.get() == 0);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    StringBuilder shown = new StringBuilder();
                    long end = System.currentTimeMillis() + 5000; // replies that come by OkHttp are not counted
                    do {
                        // Cleared on each pass so that text from an earlier frame is not matched
                        // after views change.
                        shown.setLength(0);
                        texts(activity.getWindow().getDecorView(), shown);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    } while (!shown.toString().contains((String) row[1]) && System.currentTimeMillis() < end);
                    // A finishing activity fails even when the text was seen, because the row
                    // requires the screen to stay open.
                    if (activity.isFinishing()) failures.append(name).append(": finished\n");
                    else if (!shown.toString().contains((String) row[1])) failures.append(name).append(": no ").append(row[1]).append('\n');
                    // Tearing down each activity keeps its requests and views from leaking into
                    // the next row.
                    controller.pause().stop().destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                    failures.append(name).append(": ").append(e).append('\n');
                }
            }
        } finally {
            // The queue is an app-wide singleton, so the listener is removed to stop it counting
            // in later tests.
            queue.removeRequestEventListener(counter);
        }
        // Comparing against an empty string puts every failed row's line into the assertion
        // message.
        assertEquals("", failures.toString());
    }

    /**
     * Depth-first walk that skips invisible or gone views together with their subtrees. Each
     * non-empty TextView, including subclasses such as buttons, adds "|" and its text. A
     * RecyclerView adds its adapter's item count, which counts items whether or not they are laid
     * out.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append('|').append(((TextView) view).getText());
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) out.append("|rows=").append(((RecyclerView) view).getAdapter().getItemCount());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    /**
     * A GET with Asha's uid header. Spaces become %20, so a name such as "Summer Cup" survives in
     * the URL.
     */
    private JsonObject call(String query) throws Exception {
        URL url = new URL(server.base() + "/api/" + query.replace(" ", "%20"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setRequestProperty("uid", s(me, "uid"));
        // A status of 400 or more is read from the error stream, and its body goes into the
        // AssertionError so a failed seeding call shows the server's reason.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            if (c.getResponseCode() >= 400) throw new AssertionError(query + " -> " + c.getResponseCode() + " " + body);
            JsonElement reply = new JsonParser().parse(body);
            // A reply that is not an object, such as an array, becomes an empty object, and
            // reading a field from it later throws.
            return reply.isJsonObject() ? reply.getAsJsonObject() : new JsonObject();
        }
    }

    private static JsonObject first(JsonObject reply, String list) {
        JsonArray a = reply.getAsJsonArray(list);
        // An empty list throws here, which stops the test during seeding before any screen opens.
        return a.get(0).getAsJsonObject();
    }

    private static String s(JsonObject o, String field) {
        // A missing field returns null from get, so this throws NullPointerException rather than
        // returning null.
        return o.get(field).getAsString();
    }
}
