/*
 * ObjectBox entity for a chat between uid and uid2, keyed by iid, with its display and
 * last-message fields stored as strings.
 */
package com.zalvevik.samaj.models;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class Chat {
    @Id
    public long iid;
    public String uid;
    public String uid2;
    public String name;
    public String cmid;
    public String last_msg;
    public String image;
    public String type;
    public String created;
    /**
     * count is a String, not a number, and starts as "0"; the other strings start null.
     */
    public String count="0";
    public String sid;

    public Chat() {
    }

    /**
     * Leaves every other field null; ChatCursor skips null strings when storing.
     */
    public Chat(String uid, String uid2) {
        this.uid = uid;
        this.uid2 = uid2;
    }

}
