/*
 * Metadata ObjectBox uses to map AlbumPhoto onto the store: the entity's name and id, one Property
 * per persisted field, the id property, the id getter and the cursor factory. Every getter simply
 * returns one of these static values. AlbumPhotoCursor copies each Property's id into its own
 * __ID_ constants, so changing an id here changes which stored property a field is written to. The
 * bitmap field has no Property because it is transient.
 */
package com.zalvevik.samaj.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * This is the entity info for AlbumPhoto.
 */
public final class AlbumPhoto_ implements EntityInfo<AlbumPhoto> {

    public final static String __DB_NAME = "AlbumPhoto";
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "AlbumPhoto";
    public final static Class<AlbumPhoto> __ENTITY_CLASS = AlbumPhoto.class;
    public final static CursorFactory<AlbumPhoto> __CURSOR_FACTORY = new AlbumPhotoCursor.Factory();
    @Internal
    static final AlbumPhotoIdGetter __ID_GETTER = new AlbumPhotoIdGetter();
    /**
     * __INSTANCE is declared before the Property fields, and Java runs static initializers in text
     * order, so every Property receives a non-null entity info.
     */
    public static final AlbumPhoto_ __INSTANCE = new AlbumPhoto_();
    /**
     * After the entity info, arguments are the ordinal and then the model property id. The ids
     * are stable keys, not positions.
     */
    public static final Property<AlbumPhoto> iid = new Property(__INSTANCE, 0, 1, Long.TYPE, "iid", true, "iid");
    public static final Property<AlbumPhoto> aid = new Property(__INSTANCE, 1, 2, String.class, "aid");
    public static final Property<AlbumPhoto> uid = new Property(__INSTANCE, 2, 3, String.class, "uid");
    public static final Property<AlbumPhoto> sid = new Property(__INSTANCE, 3, 4, String.class, "sid");
    public static final Property<AlbumPhoto> url = new Property(__INSTANCE, 4, 5, String.class, "url");
    /**
     * uri sits at ordinal 5 but carries id 8, while title and created keep ids 6 and 7; ordinal
     * and id must not be swapped when editing these lines.
     */
    public static final Property<AlbumPhoto> uri = new Property(__INSTANCE, 5, 8, String.class, "uri");
    public static final Property<AlbumPhoto> title = new Property(__INSTANCE, 6, 6, String.class, "title");
    public static final Property<AlbumPhoto> created = new Property(__INSTANCE, 7, 7, String.class, "created");
    public static final Property<AlbumPhoto> status = new Property(__INSTANCE, 8, 9, Integer.TYPE, "status");
    /**
     * The array is in ordinal order, so each Property's position here equals its ordinal.
     */
    public static final Property<AlbumPhoto>[] __ALL_PROPERTIES = new Property[]{
            iid,
            aid,
            uid,
            sid,
            url,
            uri,
            title,
            created,
            status
    };
    public static final Property<AlbumPhoto> __ID_PROPERTY = iid;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<AlbumPhoto> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<AlbumPhoto>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<AlbumPhoto> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AlbumPhoto> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AlbumPhoto> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /** Internal use only: used for ID getter. */
    @Internal
    final static class AlbumPhotoIdGetter implements IdGetter<AlbumPhoto> {
        @Override
        public long getId(AlbumPhoto object) {
            // Returns the raw iid, which is 0 for an object that has not been put yet.
            return object.iid;
        }
    }

}
