/*
 * Stores a Chat in ObjectBox through three native collect calls on one cursor handle. The first
 * call opens the put, and the last closes it with the entity's iid and returns the id, which is
 * copied back into iid. All ten string fields are sent once, and a null field goes with property
 * id 0 so its slot is skipped.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ChatCursor extends Cursor<Chat> {
    /**
     * Property ids are read from Chat_ when this class loads. Each must match the field passed
     * beside it in put.
     */
    private final static Chat_.ChatIdGetter ID_GETTER = Chat_.__ID_GETTER;
    private final static int __ID_cmid = Chat_.cmid.id;
    private final static int __ID_uid = Chat_.uid.id;
    private final static int __ID_uid2 = Chat_.uid2.id;
    private final static int __ID_name = Chat_.name.id;
    private final static int __ID_sid = Chat_.sid.id;
    private final static int __ID_last_msg = Chat_.last_msg.id;
    private final static int __ID_type = Chat_.type.id;
    private final static int __ID_image = Chat_.image.id;
    private final static int __ID_count = Chat_.count.id;
    private final static int __ID_created = Chat_.created.id;


    public ChatCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Chat_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Chat entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * An iid of 0 gets a new id from the store; a non-zero iid overwrites that record.
     */
    @Override
    public final long put(Chat entity) {
        String cmid = entity.cmid;
        // Id 0 for a null value makes the collect call skip that slot.
        int __id1 = cmid != null ? __ID_cmid : 0;
        String uid = entity.uid;
        int __id2 = uid != null ? __ID_uid : 0;
        String uid2 = entity.uid2;
        int __id3 = uid2 != null ? __ID_uid2 : 0;
        String name = entity.name;
        int __id4 = name != null ? __ID_name : 0;

        // Flag 1 must be on the first call; the key is 0 because the id goes only with the closing
        // call.
        collect400000(cursor, 0, 1,
                __id1, cmid, __id2, uid, __id3, uid2, __id4, name);

        String sid = entity.sid;
        int __id5 = sid != null ? __ID_sid : 0;
        String last_msg = entity.last_msg;
        int __id6 = last_msg != null ? __ID_last_msg : 0;
        String type = entity.type;
        int __id7 = type != null ? __ID_type : 0;
        String image = entity.image;
        int __id8 = image != null ? __ID_image : 0;

        collect400000(cursor, 0, 0,
                __id5, sid, __id6, last_msg, __id7, type, __id8, image);

        String count = entity.count;
        int __id9 = count != null ? __ID_count : 0;
        String created = entity.created;
        int __id10 = created != null ? __ID_created : 0;

        // Flag 2 closes the put with entity.iid as the key. Only two string slots are used, and
        // every other slot of this collect313311 layout carries id 0, so nothing more is written.
        long __assignedId = collect313311(cursor, entity.iid, 2,
                __id9, count, __id10, created, 0, null,
                0, null, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        entity.iid = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<Chat> {
        @Override
        public Cursor<Chat> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ChatCursor(tx, cursor, boxStore);
        }
    }
}
