/*
 * Writes a BallStats entity into an ObjectBox store by passing its field values through a chain of
 * native collect calls on one cursor handle, then copies the id the store assigns back into the
 * entity. Property ids come from the BallStats_ metadata and are cached in static ints when the
 * class loads, so the put path does no lookups. Each non-null string and every int field is sent
 * exactly once. Values are grouped by the slot layout that each collect method name encodes.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class BallStatsCursor extends Cursor<BallStats> {
    /**
     * Shared id getter from BallStats_, so getId here and BallStats_.getIdGetter both read biid
     * the same way.
     */
    private final static BallStats_.BallStatsIdGetter ID_GETTER = BallStats_.__ID_GETTER;
    /**
     * Each __ID_ constant caches the property id that BallStats_ declares, not its ordinal. For
     * example, __ID_f_uid1 is 38 and __ID_rc is 51. They must stay in step with BallStats_, or
     * values are written under the wrong property.
     */
    private final static int __ID_bid = BallStats_.bid.id;
    private final static int __ID_toid = BallStats_.toid.id;
    private final static int __ID_tid = BallStats_.tid.id;
    private final static int __ID_mid = BallStats_.mid.id;
    private final static int __ID_creator = BallStats_.creator.id;
    private final static int __ID_uid = BallStats_.uid.id;
    private final static int __ID_sid = BallStats_.sid.id;
    private final static int __ID_inn = BallStats_.inn.id;
    private final static int __ID_s_uid = BallStats_.s_uid.id;
    private final static int __ID_ns_uid = BallStats_.ns_uid.id;
    private final static int __ID_b_uid = BallStats_.b_uid.id;
    private final static int __ID_f_uid1 = BallStats_.f_uid1.id;
    private final static int __ID_f_uid2 = BallStats_.f_uid2.id;
    private final static int __ID_out_uid = BallStats_.out_uid.id;
    private final static int __ID_next_uid = BallStats_.next_uid.id;
    private final static int __ID_next_s_uid = BallStats_.next_s_uid.id;
    private final static int __ID_next_ns_uid = BallStats_.next_ns_uid.id;
    private final static int __ID_outMsg = BallStats_.outMsg.id;
    private final static int __ID_ball_no = BallStats_.ball_no.id;
    private final static int __ID_o = BallStats_.o.id;
    private final static int __ID_rc = BallStats_.rc.id;
    private final static int __ID_r = BallStats_.r.id;
    private final static int __ID_runType = BallStats_.runType.id;
    private final static int __ID_extra = BallStats_.extra.id;
    private final static int __ID_extraType = BallStats_.extraType.id;
    private final static int __ID_ballType = BallStats_.ballType.id;
    private final static int __ID_disMissed = BallStats_.disMissed.id;
    private final static int __ID_isWkt = BallStats_.isWkt.id;
    private final static int __ID_isOut = BallStats_.isOut.id;
    private final static int __ID_outType = BallStats_.outType.id;
    private final static int __ID_isBoundary = BallStats_.isBoundary.id;
    private final static int __ID_isCount = BallStats_.isCount.id;
    private final static int __ID_isMaiden = BallStats_.isMaiden.id;
    private final static int __ID_last_updated = BallStats_.last_updated.id;
    private final static int __ID_toAdd = BallStats_.toAdd.id;
    private final static int __ID_stamp = BallStats_.stamp.id;

    /**
     * The Factory below supplies the transaction and native cursor handle. The constructor ties
     * them to the shared BallStats_ metadata instance.
     */
    public BallStatsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BallStats_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BallStats entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Returns the id of the stored record and also writes it into entity.biid. A biid of 0 asks
     * the store for a new id, and a non-zero biid overwrites that record, so calling put twice on
     * the same object updates it instead of duplicating it.
     */
    @Override
    public final long put(BallStats entity) {
        String bid = entity.bid;
        // A null string gets property id 0 in place of its real id, which makes the collect call
        // skip that slot. The property is then stored without a value rather than as an empty
        // string.
        int __id1 = bid != null ? __ID_bid : 0;
        String toid = entity.toid;
        int __id2 = toid != null ? __ID_toid : 0;
        String tid = entity.tid;
        int __id3 = tid != null ? __ID_tid : 0;
        String mid = entity.mid;
        int __id4 = mid != null ? __ID_mid : 0;

        // Flag 1 opens the multi-call put and must be on the first call. The key is 0 because the
        // id travels only with the closing call. The digits in the method name count slots by
        // type, here four strings and nothing else.
        collect400000(cursor, 0, 1,
                __id1, bid, __id2, toid, __id3, tid, __id4, mid);

        String creator = entity.creator;
        int __id5 = creator != null ? __ID_creator : 0;
        String uid = entity.uid;
        int __id6 = uid != null ? __ID_uid : 0;
        String sid = entity.sid;
        int __id7 = sid != null ? __ID_sid : 0;
        String s_uid = entity.s_uid;
        int __id8 = s_uid != null ? __ID_s_uid : 0;

        // Middle calls pass flag 0, so they only add values to the put opened above and never
        // finish it.
        collect400000(cursor, 0, 0,
                __id5, creator, __id6, uid, __id7, sid, __id8, s_uid);

        String ns_uid = entity.ns_uid;
        int __id9 = ns_uid != null ? __ID_ns_uid : 0;
        String b_uid = entity.b_uid;
        int __id10 = b_uid != null ? __ID_b_uid : 0;
        String f_uid1 = entity.f_uid1;
        int __id11 = f_uid1 != null ? __ID_f_uid1 : 0;
        String f_uid2 = entity.f_uid2;
        int __id12 = f_uid2 != null ? __ID_f_uid2 : 0;

        collect400000(cursor, 0, 0,
                __id9, ns_uid, __id10, b_uid, __id11, f_uid1, __id12, f_uid2);

        String out_uid = entity.out_uid;
        int __id13 = out_uid != null ? __ID_out_uid : 0;
        String next_uid = entity.next_uid;
        int __id14 = next_uid != null ? __ID_next_uid : 0;
        String next_s_uid = entity.next_s_uid;
        int __id15 = next_s_uid != null ? __ID_next_s_uid : 0;
        String next_ns_uid = entity.next_ns_uid;
        int __id16 = next_ns_uid != null ? __ID_next_ns_uid : 0;

        collect400000(cursor, 0, 0,
                __id13, out_uid, __id14, next_uid, __id15, next_s_uid, __id16, next_ns_uid);

        String outMsg = entity.outMsg;
        int __id17 = outMsg != null ? __ID_outMsg : 0;
        String runType = entity.runType;
        int __id18 = runType != null ? __ID_runType : 0;
        String extraType = entity.extraType;
        int __id19 = extraType != null ? __ID_extraType : 0;
        String ballType = entity.ballType;
        int __id20 = ballType != null ? __ID_ballType : 0;

        collect400000(cursor, 0, 0,
                __id17, outMsg, __id18, runType, __id19, extraType, __id20, ballType);

        String outType = entity.outType;
        int __id21 = outType != null ? __ID_outType : 0;
        String last_updated = entity.last_updated;
        int __id22 = last_updated != null ? __ID_last_updated : 0;
        String stamp = entity.stamp;
        int __id23 = stamp != null ? __ID_stamp : 0;

        // This call has three string slots, one unused byte-array slot (id 0, null), three long
        // slots and three int slots, then an unused float and double. inn, ball_no and o are ints
        // widened into the long slots, and rc, r and extra fill the int slots.
        collect313311(cursor, 0, 0,
                __id21, outType, __id22, last_updated, __id23, stamp, 0, null, __ID_inn, entity.inn,
                __ID_ball_no, entity.ball_no,
                __ID_o, entity.o, __ID_rc, entity.rc, __ID_r, entity.r, __ID_extra, entity.extra, 0, 0, 0, 0);

        // Four long slots carry four of the int flags; the other three follow in the closing call.
        collect004000(cursor, 0, 0,
                __ID_disMissed, entity.disMissed, __ID_isWkt, entity.isWkt,
                __ID_isOut, entity.isOut, __ID_isBoundary, entity.isBoundary);

        // Flag 2 closes the put, with entity.biid as the key, and returns the assigned id. The
        // fourth long slot is empty (id 0). This call must stay last, since every earlier call
        // only collects values.
        long __assignedId = collect004000(cursor, entity.biid, 2,
                __ID_isCount, entity.isCount, __ID_isMaiden, entity.isMaiden,
                __ID_toAdd, entity.toAdd, 0, 0);
        // Storing the id back lets getId and any later put treat this object as the existing
        // record.
        entity.biid = __assignedId;
        return __assignedId;
    }

    /**
     * Builds one BallStatsCursor per native cursor handle; the single instance is exposed through
     * BallStats_.getCursorFactory.
     */
    @Internal
    static final class Factory implements CursorFactory<BallStats> {
        @Override
        public Cursor<BallStats> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BallStatsCursor(tx, cursor, boxStore);
        }
    }
}
