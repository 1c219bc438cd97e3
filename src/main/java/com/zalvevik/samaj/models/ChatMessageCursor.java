/*
 * Writes ChatMessage objects into the ObjectBox store and reports their ids. The static property
 * ids are copied once from ChatMessage_. put then sends the entity's fields to the native cursor
 * in three batches of four strings, followed by a last batch that carries the two int fields and
 * iid and returns the id the store used. Factory is how ChatMessage_ lets the store build one of
 * these cursors for a given transaction.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated Cursor used to access the properties of {@link ChatMessage} instances in ObjectBox DB.
 *
 * @see Cursor
 */
public final class ChatMessageCursor extends Cursor<ChatMessage> {
    /**
     * Id reads go through the same getter that ChatMessage_ exposes, so both paths read iid.
     */
    private final static ChatMessage_.ChatMessageIdGetter ID_GETTER = ChatMessage_.__ID_GETTER;
    
    /**
     * Numeric model ids of each property, cached here so put does not look up a Property on every
     * write.
     */
    private final static int __ID_uid = ChatMessage_.uid.id;
    private final static int __ID_cmid = ChatMessage_.cmid.id;
    private final static int __ID_sender = ChatMessage_.sender.id;
    private final static int __ID_uid2 = ChatMessage_.uid2.id;
    private final static int __ID_status = ChatMessage_.status.id;
    private final static int __ID_msg = ChatMessage_.msg.id;
    private final static int __ID_image = ChatMessage_.image.id;
    private final static int __ID_sender_name = ChatMessage_.sender_name.id;
    private final static int __ID_sender_image = ChatMessage_.sender_image.id;
    private final static int __ID_gender = ChatMessage_.gender.id;
    private final static int __ID_type = ChatMessage_.type.id;
    private final static int __ID_created = ChatMessage_.created.id;
    private final static int __ID_uri = ChatMessage_.uri.id;
    private final static int __ID_uploading_status = ChatMessage_.uploading_status.id;

    /**
     * The transaction and native cursor handle come from the store through Factory, and __INSTANCE
     * ties this cursor to ChatMessage's metadata.
     */
    public ChatMessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ChatMessage entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(ChatMessage entity) {
        String uid = entity.uid;
        // A null string gets property id 0 instead of its real id, which tells the native side to
        // skip that slot, so nothing is stored for a null field.
        int __id1 = uid != null ? __ID_uid : 0;
        String cmid = entity.cmid;
        int __id2 = cmid != null ? __ID_cmid : 0;
        String sender = entity.sender;
        int __id3 = sender != null ? __ID_sender : 0;
        String uid2 = entity.uid2;
        int __id4 = uid2 != null ? __ID_uid2 : 0;

        // Flag 1 opens one object's put. The three string batches and the numeric batch must run
        // in this order for the same object, because only the last batch finishes the record.
        collect400000(cursor, 0, 1,
                __id1, uid, __id2, cmid, __id3, sender, __id4, uid2);

        String msg = entity.msg;
        int __id6 = msg != null ? __ID_msg : 0;
        String image = entity.image;
        int __id7 = image != null ? __ID_image : 0;
        String sender_name = entity.sender_name;
        int __id8 = sender_name != null ? __ID_sender_name : 0;
        String sender_image = entity.sender_image;
        int __id9 = sender_image != null ? __ID_sender_image : 0;

        // A flag of 0 means more data for the same object still follows.
        collect400000(cursor, 0, 0,
                __id6, msg, __id7, image, __id8, sender_name, __id9, sender_image);

        String gender = entity.gender;
        int __id10 = gender != null ? __ID_gender : 0;
        String type = entity.type;
        int __id11 = type != null ? __ID_type : 0;
        String created = entity.created;
        int __id12 = created != null ? __ID_created : 0;
        String uri = entity.uri;
        int __id13 = uri != null ? __ID_uri : 0;

        collect400000(cursor, 0, 0,
                __id10, gender, __id11, type, __id12, created, __id13, uri);

        // Flag 2 completes the record. The entity's iid is the key: 0 asks the store for a new id,
        // and any other value overwrites that record. The trailing zeros fill unused slots. status
        // and uploading_status are primitive ints, so they are written on every put with no null
        // check.
        long __assignedId = collect004000(cursor, entity.iid, 2,
                __ID_status, entity.status, __ID_uploading_status, entity.uploading_status,
                0, 0, 0, 0);
        // Writing the id back means a later put of the same object updates its record instead of
        // inserting a new one.
        entity.iid = __assignedId;

        return __assignedId;
    }

    /**
     * The only instance shown is ChatMessage_.__CURSOR_FACTORY, which the store uses to create a
     * cursor per transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<ChatMessage> {
        @Override
        public Cursor<ChatMessage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ChatMessageCursor(tx, cursor, boxStore);
        }
    }
}
