/*
 * Describes the BallStats entity to ObjectBox: its names, its entity id, one Property per stored
 * field, the id property, and the factory and id getter used with BallStatsCursor. The interface
 * methods only return static fields, so all metadata is fixed once the class loads.
 * BallStatsCursor copies each Property's id into its own constants, so the id numbers declared
 * here decide where every value is written and must not drift.
 */
package com.zalvevik.samaj.models;

import io.objectbox.EntityInfo;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BallStats_ implements EntityInfo<BallStats> {

    public static final Class<BallStats> __ENTITY_CLASS = BallStats.class;

    public static final String __DB_NAME = "BallStats";

    /**
     * Fixed entity number 7 for this type; getEntityId returns it unchanged.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "BallStats";

    /**
     * A single factory shared by every getCursorFactory caller; it creates a new BallStatsCursor
     * for each cursor handle.
     */
    public static final CursorFactory<BallStats> __CURSOR_FACTORY = new BallStatsCursor.Factory();
    @Internal
    static final BallStatsIdGetter __ID_GETTER = new BallStatsIdGetter();
    /**
     * This must stay above the Property fields. Static fields initialize in source order, and each
     * Property receives __INSTANCE, which would still be null if this line moved below them.
     */
    public final static BallStats_ __INSTANCE = new BallStats_();

    /**
     * Property arguments are entity info, ordinal, property id, type and name. The ordinal must equal the
     * position in __ALL_PROPERTIES, and the id is what the cursor writes under. Ids do not follow
     * ordinal order (f_uid1 is 38, out_uid 34), so neither can be derived from the other. true
     * marks biid as the id property.
     */
    public final static io.objectbox.Property biid = new io.objectbox.Property(__INSTANCE, 0, 2, long.class, "biid", true, "biid");

    public final static io.objectbox.Property bid = new io.objectbox.Property(__INSTANCE, 1, 3, String.class, "bid");

    public final static io.objectbox.Property toid = new io.objectbox.Property(__INSTANCE, 2, 4, String.class, "toid");

    public final static io.objectbox.Property tid = new io.objectbox.Property(__INSTANCE, 3, 5, String.class, "tid");

    public final static io.objectbox.Property mid = new io.objectbox.Property(__INSTANCE, 4, 6, String.class, "mid");

    public final static io.objectbox.Property creator = new io.objectbox.Property(__INSTANCE, 5, 7, String.class, "creator");

    public final static io.objectbox.Property uid = new io.objectbox.Property(__INSTANCE, 6, 8, String.class, "uid");

    public final static io.objectbox.Property sid = new io.objectbox.Property(__INSTANCE, 7, 9, String.class, "sid");

    /**
     * Ordinal 8 but id 10. BallStatsCursor writes this int through a long slot.
     */
    public final static io.objectbox.Property inn = new io.objectbox.Property(__INSTANCE, 8, 10, int.class, "inn");

    public final static io.objectbox.Property s_uid = new io.objectbox.Property(__INSTANCE, 9, 11, String.class, "s_uid");

    public final static io.objectbox.Property ns_uid = new io.objectbox.Property(__INSTANCE, 10, 12, String.class, "ns_uid");

    public final static io.objectbox.Property b_uid = new io.objectbox.Property(__INSTANCE, 11, 13, String.class, "b_uid");

    public final static io.objectbox.Property f_uid1 = new io.objectbox.Property(__INSTANCE, 12, 38, String.class, "f_uid1");

    public final static io.objectbox.Property f_uid2 = new io.objectbox.Property(__INSTANCE, 13, 39, String.class, "f_uid2");

    public final static io.objectbox.Property out_uid = new io.objectbox.Property(__INSTANCE, 14, 34, String.class, "out_uid");

    public final static io.objectbox.Property next_uid = new io.objectbox.Property(__INSTANCE, 15, 35, String.class, "next_uid");

    public final static io.objectbox.Property next_s_uid = new io.objectbox.Property(__INSTANCE, 16, 36, String.class, "next_s_uid");

    public final static io.objectbox.Property next_ns_uid = new io.objectbox.Property(__INSTANCE, 17, 37, String.class, "next_ns_uid");

    public final static io.objectbox.Property outMsg = new io.objectbox.Property(__INSTANCE, 18, 42, String.class, "outMsg");

    public final static io.objectbox.Property ball_no = new io.objectbox.Property(__INSTANCE, 19, 14, int.class, "ball_no");

    public final static io.objectbox.Property o = new io.objectbox.Property(__INSTANCE, 20, 15, int.class, "o");

    /**
     * Carries the highest id here, 51, at ordinal 21; BallStatsCursor's __ID_rc takes this value,
     * so rc is written under 51.
     */
    public final static io.objectbox.Property rc = new io.objectbox.Property(__INSTANCE, 21, 51, int.class, "rc");

    public final static io.objectbox.Property r = new io.objectbox.Property(__INSTANCE, 22, 16, int.class, "r");

    public final static io.objectbox.Property runType = new io.objectbox.Property(__INSTANCE, 23, 17, String.class, "runType");

    public final static io.objectbox.Property extra = new io.objectbox.Property(__INSTANCE, 24, 18, int.class, "extra");

    public final static io.objectbox.Property extraType = new io.objectbox.Property(__INSTANCE, 25, 19, String.class, "extraType");

    public final static io.objectbox.Property ballType = new io.objectbox.Property(__INSTANCE, 26, 20, String.class, "ballType");

    public final static io.objectbox.Property disMissed = new io.objectbox.Property(__INSTANCE, 27, 44, int.class, "disMissed");

    public final static io.objectbox.Property isWkt = new io.objectbox.Property(__INSTANCE, 28, 43, int.class, "isWkt");

    public final static io.objectbox.Property isOut = new io.objectbox.Property(__INSTANCE, 29, 21, int.class, "isOut");

    public final static io.objectbox.Property outType = new io.objectbox.Property(__INSTANCE, 30, 22, String.class, "outType");

    public final static io.objectbox.Property isBoundary = new io.objectbox.Property(__INSTANCE, 31, 23, int.class, "isBoundary");

    public final static io.objectbox.Property isCount = new io.objectbox.Property(__INSTANCE, 32, 24, int.class, "isCount");

    public final static io.objectbox.Property isMaiden = new io.objectbox.Property(__INSTANCE, 33, 50, int.class, "isMaiden");

    public final static io.objectbox.Property last_updated = new io.objectbox.Property(__INSTANCE, 34, 25, String.class, "last_updated");

    public final static io.objectbox.Property toAdd = new io.objectbox.Property(__INSTANCE, 35, 28, int.class, "toAdd");

    public final static io.objectbox.Property stamp = new io.objectbox.Property(__INSTANCE, 36, 29, String.class, "stamp");

    /**
     * There are 37 entries, ordinals 0 to 36 with no gaps. A new property needs the next ordinal,
     * an entry at that position here, and a matching write in BallStatsCursor.put, or its value is
     * never stored.
     */
    public final static io.objectbox.Property[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            biid,
            bid,
            toid,
            tid,
            mid,
            creator,
            uid,
            sid,
            inn,
            s_uid,
            ns_uid,
            b_uid,
            f_uid1,
            f_uid2,
            out_uid,
            next_uid,
            next_s_uid,
            next_ns_uid,
            outMsg,
            ball_no,
            o,
            rc,
            r,
            runType,
            extra,
            extraType,
            ballType,
            disMissed,
            isWkt,
            isOut,
            outType,
            isBoundary,
            isCount,
            isMaiden,
            last_updated,
            toAdd,
            stamp
    };

    /**
     * Same object as biid, the only Property created with the id flag set to true.
     */
    public final static io.objectbox.Property __ID_PROPERTY = biid;

    /**
     * These overrides return the static fields above with no computation, so changing a constant
     * changes what ObjectBox is given.
     */
    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<BallStats> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BallStats> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BallStats> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Returns the long biid field directly. It stays 0 until BallStatsCursor.put writes the
     * assigned id back.
     */
    @Internal
    static final class BallStatsIdGetter implements IdGetter<BallStats> {
        @Override
        public long getId(BallStats object) {
            return object.biid;
        }
    }

}
