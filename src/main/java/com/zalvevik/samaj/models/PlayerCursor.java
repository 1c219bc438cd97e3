/*
 * Writes Player objects into the ObjectBox store within a transaction. put reads every stored
 * field of the entity and passes it to the native cursor in a chain of collect calls, each pairing
 * a property id from Player_ with a value. The first call opens the record with PUT_FLAG_FIRST.
 * The last call closes it with PUT_FLAG_COMPLETE, carries the key and returns the id the record
 * was stored under. The static __ID_ fields cache the model ids read from Player_ when the class
 * loads, and Factory lets the store build one of these cursors for each transaction.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class PlayerCursor extends Cursor<Player>{

    /**
     * Shared getter from Player_ that reads iid; getId delegates to it.
     */
    private final static Player_.PlayerIdGetter ID_GETTER = Player_.__ID_GETTER;


    /**
     * Model property ids are copied once from the Property objects in Player_, so put works with
     * plain ints. For example, __ID_outMsg is 47 and __ID_fours is 1. Changing an id in Player_
     * changes what put sends for that field.
     */
    private final static int __ID_fours = Player_.fours.id;
    private final static int __ID_sixes = Player_.sixes.id;
    private final static int __ID_outMsg = Player_.outMsg.id;
    private final static int __ID_o = Player_.o.id;
    private final static int __ID_of = Player_.of.id;
    private final static int __ID_eco = Player_.eco.id;
    private final static int __ID_sr = Player_.sr.id;
    private final static int __ID_avg = Player_.avg.id;
    private final static int __ID_bf = Player_.bf.id;
    private final static int __ID_r = Player_.r.id;
    private final static int __ID_rc = Player_.rc.id;
    private final static int __ID_b = Player_.b.id;
    private final static int __ID_w = Player_.w.id;
    private final static int __ID_matches = Player_.matches.id;
    private final static int __ID_m = Player_.m.id;
    private final static int __ID_hr = Player_.hr.id;
    private final static int __ID_toid = Player_.toid.id;
    private final static int __ID_tid = Player_.tid.id;
    private final static int __ID_mid = Player_.mid.id;
    private final static int __ID_inSquad = Player_.inSquad.id;
    private final static int __ID_is_captain = Player_.is_captain.id;
    private final static int __ID_isAdded = Player_.isAdded.id;
    private final static int __ID_isSelected = Player_.isSelected.id;
    private final static int __ID_is_out = Player_.is_out.id;
    private final static int __ID_name = Player_.name.id;
    private final static int __ID_email = Player_.email.id;
    private final static int __ID_sid = Player_.sid.id;
    private final static int __ID_firstname = Player_.firstname.id;
    private final static int __ID_surname = Player_.surname.id;
    private final static int __ID_uid = Player_.uid.id;
    private final static int __ID_image = Player_.image.id;
    private final static int __ID_location = Player_.location.id;
    private final static int __ID_isMember = Player_.isMember.id;
    private final static int __ID_designation = Player_.designation.id;
    private final static int __ID_gender = Player_.gender.id;
    private final static int __ID_marriage = Player_.marriage.id;
    private final static int __ID_bg = Player_.bg.id;
    private final static int __ID_education = Player_.education.id;
    private final static int __ID_occupation = Player_.occupation.id;
    private final static int __ID_mobile = Player_.mobile.id;
    private final static int __ID_approved_by = Player_.approved_by.id;
    private final static int __ID_isadmin = Player_.isadmin.id;
    private final static int __ID_dob = Player_.dob.id;
    private final static int __ID_created = Player_.created.id;
    private final static int __ID_updated = Player_.updated.id;
    private final static int __ID_num_hide = Player_.num_hide.id;

    /**
     * Passes Player_.__INSTANCE so the base cursor has the entity metadata. tx and cursor are the
     * transaction and native handle supplied by the store, normally through Factory.
     */
    public PlayerCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Player_.__INSTANCE, boxStore);
    }

    /**
     * The key is whatever iid currently holds, read through PlayerIdGetter.
     */
    @Override
    public final long getId(Player entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return ID of the put entity (might be newly assigned when it was 0 before).
     */
    @Override
    public final long put(Player entity) {
        // A string is paired with its property id only when it is non-null; a null string gets id
        // 0, which leaves that slot unused, so the field is not written. Each collect400000 call
        // takes four such string pairs.
        String outMsg = entity.outMsg;
        int __id3 = outMsg != null ? __ID_outMsg : 0;
        String name = entity.name;
        int __id25 = name != null ? __ID_name : 0;
        String email = entity.email;
        int __id26 = email != null ? __ID_email : 0;
        String sid = entity.sid;
        int __id27 = sid != null ? __ID_sid : 0;

        // PUT_FLAG_FIRST marks the start of the chain, and the key argument stays 0 until the
        // final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id3, outMsg, __id25, name, __id26, email, __id27, sid);

        String firstname = entity.firstname;
        int __id28 = firstname != null ? __ID_firstname : 0;
        String surname = entity.surname;
        int __id29 = surname != null ? __ID_surname : 0;
        String uid = entity.uid;
        int __id30 = uid != null ? __ID_uid : 0;
        String image = entity.image;
        int __id31 = image != null ? __ID_image : 0;

        // The middle calls pass flag 0 and keep adding to the same record opened above.
        collect400000(cursor, 0, 0, __id28, firstname, __id29, surname, __id30, uid, __id31, image);

        String location = entity.location;
        int __id32 = location != null ? __ID_location : 0;
        String designation = entity.designation;
        int __id34 = designation != null ? __ID_designation : 0;
        String gender = entity.gender;
        int __id35 = gender != null ? __ID_gender : 0;
        String marriage = entity.marriage;
        int __id36 = marriage != null ? __ID_marriage : 0;

        collect400000(cursor, 0, 0, __id32, location, __id34, designation, __id35, gender, __id36, marriage);

        String bg = entity.bg;
        int __id37 = bg != null ? __ID_bg : 0;
        String education = entity.education;
        int __id38 = education != null ? __ID_education : 0;
        String occupation = entity.occupation;
        int __id39 = occupation != null ? __ID_occupation : 0;
        String mobile = entity.mobile;
        int __id40 = mobile != null ? __ID_mobile : 0;

        collect400000(cursor, 0, 0, __id37, bg, __id38, education, __id39, occupation, __id40, mobile);

        String approved_by = entity.approved_by;
        int __id41 = approved_by != null ? __ID_approved_by : 0;
        String dob = entity.dob;
        int __id43 = dob != null ? __ID_dob : 0;
        String created = entity.created;
        int __id44 = created != null ? __ID_created : 0;
        String updated = entity.updated;
        int __id45 = updated != null ? __ID_updated : 0;

        collect400000(cursor, 0, 0, __id41, approved_by, __id43, dob, __id44, created, __id45, updated);

        // Numeric fields follow, several per call. Each call has a single float slot, the pair
        // just before the trailing 0, 0, which here carries o. That is why the five floats o, of,
        // eco, sr and avg need five calls. Unused slots pass id 0.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_fours, entity.fours, __ID_sixes, entity.sixes, __ID_bf, entity.bf, __ID_r, entity.r,
                __ID_rc, entity.rc, __ID_b, entity.b, __ID_o, entity.o, 0, 0);

        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_w, entity.w, __ID_matches, entity.matches, __ID_m, entity.m, __ID_hr, entity.hr,
                __ID_toid, entity.toid, __ID_tid, entity.tid, __ID_of, entity.of, 0, 0);

        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_mid, entity.mid, __ID_inSquad, entity.inSquad, __ID_is_captain, entity.is_captain, __ID_isAdded, entity.isAdded,
                __ID_is_out, entity.is_out, __ID_isMember, entity.isMember, __ID_eco, entity.eco, 0, 0);

        // isSelected is a boolean, so it is sent as 1 or 0 in a numeric slot. Apart from that,
        // only isadmin, num_hide and sr in the float slot are filled.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __ID_isadmin, entity.isadmin, __ID_num_hide, entity.num_hide, __ID_isSelected, entity.isSelected ? 1 : 0, 0, 0,
                0, 0, 0, 0, __ID_sr, entity.sr, 0, 0);

        // Only this call passes the key from entity.iid together with PUT_FLAG_COMPLETE, which
        // ends the record. It also carries avg, the last float. Calls before it must all have run
        // on the same cursor.
        long __assignedId = collect313311(cursor, entity.iid, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, __ID_avg, entity.avg, 0, 0);
        // Writing the id back means a later put of the same object targets this record rather than
        // adding another.
        entity.iid = __assignedId;
        return __assignedId;
    }

    /**
     * Player_.__CURSOR_FACTORY holds one instance of this factory. The store calls createCursor
     * with a transaction and a native handle whenever it needs a Player cursor.
     */
    @Internal
    static final class Factory implements CursorFactory<Player> {
        @Override
        public Cursor<Player> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new PlayerCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
