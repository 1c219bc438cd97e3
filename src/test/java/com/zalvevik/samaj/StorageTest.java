/*
 * One test checks the ObjectBox store reached through Storage.get(). Each entity type is put into
 * its box, then read back with a property query, and the row count and fields found are checked
 * against what was put. All five boxes come from the same store. Each query filters on its own
 * entity's properties, so rows from earlier steps don't change later counts.
 */
package com.zalvevik.samaj;

import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.models.AlbumPhoto;
import com.zalvevik.samaj.models.AlbumPhoto_;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.BallStats_;
import com.zalvevik.samaj.models.Chat;
import com.zalvevik.samaj.models.ChatMessage;
import com.zalvevik.samaj.models.ChatMessage_;
import com.zalvevik.samaj.models.Chat_;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Player_;

import org.junit.Test;

import java.util.List;

import io.objectbox.Box;

import static org.junit.Assert.assertEquals;

/** The ObjectBox store opens through Storage and keeps each of the five entities, found as the app queries them. */
public class StorageTest extends AppTestBase {

    @Test
    public void storePutsAndQueriesEachEntity() {
        Box<AlbumPhoto> photos = Storage.get().getBox(AlbumPhoto.class);
        // Aid "4" is used twice and "5" once, so the query below must find exactly the two "4"
        // rows and skip the "5" row.
        for (String aid : new String[]{"4", "5", "4"}) {
            AlbumPhoto p = new AlbumPhoto();
            p.aid = aid;
            p.uri = "/sdcard/p" + aid + ".jpg";
            // The status assertion below expects setUploading() to leave status at 1.
            p.setUploading();
            photos.put(p);
        }
        List<AlbumPhoto> inAlbum = photos.query().equal(AlbumPhoto_.aid, "4").build().find();
        assertEquals(2, inAlbum.size());
        assertEquals("/sdcard/p4.jpg", inAlbum.get(0).uri);
        assertEquals(1, inAlbum.get(0).status);

        Box<ChatMessage> messages = Storage.get().getBox(ChatMessage.class);
        ChatMessage m = new ChatMessage();
        m.uid = "7";
        m.msg = "Namaste";
        messages.put(m);
        assertEquals("Namaste", ((ChatMessage) messages.query().equal(ChatMessage_.uid, "7").build().findFirst()).msg);

        // This box comes from boxStore.boxFor instead of getBox, so both ways of reaching a box
        // are checked against the same store.
        Box<Chat> chats = Storage.get().boxStore.boxFor(Chat.class);
        chats.put(new Chat("7", "9"));
        assertEquals("7", ((Chat) chats.query().equal(Chat_.uid2, "9").build().findFirst()).uid);

        Box<BallStats> balls = Storage.get().getBox(BallStats.class);
        BallStats b = new BallStats();
        b.mid = "12";
        b.r = 4;
        b.stamp = "s1";
        balls.put(b);
        // Chained equal() conditions with no and() between them must still combine, so only the
        // row matching both mid "12" and stamp "s1" is found.
        assertEquals(4, ((BallStats) balls.query().equal(BallStats_.mid, "12").equal(BallStats_.stamp, "s1").build().findFirst()).r);

        Box<Player> players = Storage.get().getBox(Player.class);
        for (int i = 1; i <= 3; i++) {
            Player p = new Player();
            p.iid = 100 + i;
            p.tid = 3;
            p.mid = 12;
            // Only player 2 is out, so the not-out query over tid 3 and mid 12 finds players 1 and
            // 3, two rows.
            p.is_out = i == 2 ? 1 : 0;
            p.name = "Player " + i;
            players.put(p);
        }
        // is_out is compared with the long 0L.
        List<Player> notOut = players.query().equal(Player_.tid, 3).and().equal(Player_.mid, 12).and()
                .equal(Player_.is_out, 0L).build().find();
        assertEquals(2, notOut.size());
        // get(103) returns "Player 3", which the test only gets if the iid set above (100 + 3) is
        // the key the box stores it under.
        assertEquals("Player 3", players.get(103).name);
    }
}
