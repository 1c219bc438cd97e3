/*
 * Describes the Chat entity to ObjectBox: its fixed name, model id 4, the Chat class, eleven
 * Property objects and iid as the id property. __CURSOR_FACTORY points at ChatCursor.Factory,
 * which pairs this metadata with its cursor. Static fields initialise from top to bottom, so
 * __INSTANCE exists before the Property fields that reference it, and __ALL_PROPERTIES is filled
 * last.
 */
package com.zalvevik.samaj.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Chat". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Chat_ implements EntityInfo<Chat> {

    public static final String __DB_NAME = "Chat";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "Chat";

    public static final Class<Chat> __ENTITY_CLASS = Chat.class;

    public static final CursorFactory<Chat> __CURSOR_FACTORY = new ChatCursor.Factory();

    @Internal
    static final ChatIdGetter __ID_GETTER = new ChatIdGetter();

    public final static Chat_ __INSTANCE = new Chat_();

    /**
     * Only iid carries the id flag, and the final "iid" argument is its database name.
     */
    public final static Property iid = new Property(__INSTANCE, 0, 1, long.class, "iid", true, "iid");

    /**
     * Model ids are not consecutive. Id 3 is never used, and name at position 4 has id 5 while
     * uid2 just before it has id 6.
     */
    public final static Property cmid = new Property(__INSTANCE, 1, 2, String.class, "cmid");

    public final static Property uid = new Property(__INSTANCE, 2, 4, String.class, "uid");

    public final static Property uid2 = new Property(__INSTANCE, 3, 6, String.class, "uid2");

    public final static Property name = new Property(__INSTANCE, 4, 5, String.class, "name");

    public final static Property sid = new Property(__INSTANCE, 5, 7, String.class, "sid");

    public final static Property last_msg = new Property(__INSTANCE, 6, 8, String.class, "last_msg");

    public final static Property type = new Property(__INSTANCE, 7, 9, String.class, "type");

    public final static Property image = new Property(__INSTANCE, 8, 10, String.class, "image");

    /**
     * count is held as a String, not as a number.
     */
    public final static Property count = new Property(__INSTANCE, 9, 11, String.class, "count");

    public final static Property created = new Property(__INSTANCE, 10, 12, String.class, "created");
    
    /**
     * The array order must match the positions 0 to 10 given above, because each position indexes
     * this array.
     */
    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        iid,
        cmid,
        uid,
        uid2,
        name,
        sid,
        last_msg,
        type,
        image,
        count,
        created
    };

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
    public Class<Chat> getEntityClass() {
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
    public IdGetter<Chat> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Chat> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads iid directly; getIdGetter returns this single instance.
     */
    @Internal
    static final class ChatIdGetter implements IdGetter<Chat> {
        @Override
        public long getId(Chat object) {
            return object.iid;
        }
    }

}
