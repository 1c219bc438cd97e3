/*
 * Describes the ChatMessage entity to ObjectBox: its name, model id, class, id property, property
 * list, id getter and cursor factory. The static Property objects serve query building and also
 * supply the ids that ChatMessageCursor copies when it loads. Each EntityInfo getter returns a
 * shared static value, so every caller sees the same objects. Static fields initialise from top to
 * bottom, so __INSTANCE has to exist before the Property fields that take it, and __ALL_PROPERTIES
 * has to come after all of them.
 */
package com.zalvevik.samaj.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ChatMessage". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ChatMessage_ implements EntityInfo<ChatMessage> {

    public static final String __DB_NAME = "ChatMessage";

    /**
     * Chat_ uses 4, so each entity has its own model id.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "ChatMessage";

    public static final Class<ChatMessage> __ENTITY_CLASS = ChatMessage.class;

    /**
     * Created once and returned by getCursorFactory each time the store needs a ChatMessageCursor.
     */
    public static final CursorFactory<ChatMessage> __CURSOR_FACTORY = new ChatMessageCursor.Factory();

    @Internal
    static final ChatMessageIdGetter __ID_GETTER = new ChatMessageIdGetter();

    public final static ChatMessage_ __INSTANCE = new ChatMessage_();

    /**
     * Arguments are the entity info, the position in __ALL_PROPERTIES, the model property id, the type and the
     * name. Only iid is marked as the id property.
     */
    public final static Property iid = new Property(__INSTANCE, 0, 1, long.class, "iid", true, "iid");

    /**
     * The position and the model id differ. uid is at position 1 with id 16, while msg is at
     * position 6 with id 5. Positions follow declaration order; the ids belong to each property.
     */
    public final static Property uid = new Property(__INSTANCE, 1, 16, String.class, "uid");

    public final static Property cmid = new Property(__INSTANCE, 2, 10, String.class, "cmid");

    public final static Property sender = new Property(__INSTANCE, 3, 17, String.class, "sender");

    public final static Property uid2 = new Property(__INSTANCE, 4, 18, String.class, "uid2");

    /**
     * status and uploading_status are primitive ints, and ChatMessageCursor writes them in its
     * numeric batch instead of a string batch.
     */
    public final static Property status = new Property(__INSTANCE, 5, 19, int.class, "status");

    public final static Property msg = new Property(__INSTANCE, 6, 5, String.class, "msg");

    public final static Property image = new Property(__INSTANCE, 7, 6, String.class, "image");

    public final static Property sender_name = new Property(__INSTANCE, 8, 11, String.class, "sender_name");

    public final static Property sender_image = new Property(__INSTANCE, 9, 12, String.class, "sender_image");

    public final static Property gender = new Property(__INSTANCE, 10, 13, String.class, "gender");

    public final static Property type = new Property(__INSTANCE, 11, 7, String.class, "type");

    public final static Property created = new Property(__INSTANCE, 12, 8, String.class, "created");

    public final static Property uri = new Property(__INSTANCE, 13, 21, String.class, "uri");

    public final static Property uploading_status = new Property(__INSTANCE, 14, 20, int.class, "uploading_status");
    
    /**
     * Element order must match each Property's position argument, 0 through 14, because the
     * position indexes this array.
     */
    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        iid,
        uid,
        cmid,
        sender,
        uid2,
        status,
        msg,
        image,
        sender_name,
        sender_image,
        gender,
        type,
        created,
        uri,
        uploading_status
    };

    /**
     * This is the same object as iid, and ChatMessageIdGetter reads that field directly.
     */
    public final static Property __ID_PROPERTY = iid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<ChatMessage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ChatMessage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ChatMessage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads iid with no reflection; ChatMessageCursor.getId goes through this same instance.
     */
    @Internal
    static final class ChatMessageIdGetter implements IdGetter<ChatMessage> {
        @Override
        public long getId(ChatMessage object) {
            return object.iid;
        }
    }

}
