/*
 * Describes the Player entity to ObjectBox: its name and entity id, one Property per stored field
 * with its ordinal and model id, the key property, an id getter and the cursor factory. The
 * EntityInfo getters return these static fields, so PlayerCursor and queries read the same
 * metadata. Static fields initialise top to bottom, so __INSTANCE must stay above the Property
 * fields that take it as their first argument. __ALL_PROPERTIES must list the properties in
 * ordinal order.
 */
package com.zalvevik.samaj.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * PROPERTIES
 */
public final class Player_ implements EntityInfo<Player> {

    /**
     * The database name and the entity name are both Player. __ENTITY_ID 8 identifies this entity
     * within the model and is what getEntityId returns.
     */
    public static final String __DB_NAME = "Player";
    public static final int __ENTITY_ID = 8;
    public static final String __ENTITY_NAME = "Player";
    public static final Class<Player> __ENTITY_CLASS = Player.class;
    /**
     * A single factory instance, returned by getCursorFactory; the store uses it to create
     * PlayerCursor objects.
     */
    public static final CursorFactory<Player> __CURSOR_FACTORY = new PlayerCursor.Factory();

    @Internal
    static final PlayerIdGetter __ID_GETTER = new PlayerIdGetter();
    /**
     * This must be created before the Property fields below. Static initialisers run in textual
     * order, so moving it lower would build every Property with a null entity info.
     */
    public final static Player_ __INSTANCE = new Player_();

    // Properties (available as identifiers for queries)
    public final static Property iid =
            new Property(__INSTANCE, 0, 22, long.class, "iid", true, "iid");

    /**
     * Arguments are entity info, ordinal, model property ID, Java type and name. The ordinal must equal the
     * position in __ALL_PROPERTIES, and the model ID is what PlayerCursor sends in put(), so it
     * must not be reused for another field. The IDs do not follow the ordinals, e.g. iid is 22 and
     * outMsg is 47, so never derive one from the other.
     */
    public final static Property fours = new Property(__INSTANCE, 1, 1, int.class, "fours");
    public final static Property sixes = new Property(__INSTANCE, 2, 2, int.class, "sixes");
    public final static Property outMsg = new Property(__INSTANCE, 3, 47, String.class, "outMsg");
    /**
     * o, of, eco, sr and avg are the only float properties, and PlayerCursor.put writes each of
     * them in a separate collect call.
     */
    public final static Property o = new Property(__INSTANCE, 4, 3, float.class, "o");
    public final static Property of = new Property(__INSTANCE, 5, 4, float.class, "of");
    public final static Property eco = new Property(__INSTANCE, 6, 5, float.class, "eco");
    public final static Property sr = new Property(__INSTANCE, 7, 6, float.class, "sr");
    public final static Property avg = new Property(__INSTANCE, 8, 7, float.class, "avg");
    public final static Property bf = new Property(__INSTANCE, 9, 8, int.class, "bf");
    public final static Property r = new Property(__INSTANCE, 10, 9, int.class, "r");
    public final static Property rc = new Property(__INSTANCE, 11, 10, int.class, "rc");
    public final static Property b = new Property(__INSTANCE, 12, 11, int.class, "b");
    public final static Property w = new Property(__INSTANCE, 13, 12, int.class, "w");
    public final static Property matches = new Property(__INSTANCE, 14, 13, int.class, "matches");
    public final static Property m = new Property(__INSTANCE, 15, 14, int.class, "m");
    public final static Property hr = new Property(__INSTANCE, 16, 15, int.class, "hr");
    public final static Property toid = new Property(__INSTANCE, 17, 16, int.class, "toid");
    public final static Property tid = new Property(__INSTANCE, 18, 17, int.class, "tid");
    public final static Property mid = new Property(__INSTANCE, 19, 18, int.class, "mid");
    public final static Property inSquad = new Property(__INSTANCE, 20, 19, int.class, "inSquad");
    /**
     * is_captain (49), isSelected (46) and is_out (45) also have ids well above their ordinals.
     * PlayerCursor looks properties up by id, while ordinals only fix the position in
     * __ALL_PROPERTIES.
     */
    public final static Property is_captain = new Property(__INSTANCE, 21, 49, int.class, "is_captain");
    public final static Property isAdded = new Property(__INSTANCE, 22, 20, int.class, "isAdded");
    /**
     * This is the only boolean property; PlayerCursor stores it as 1 or 0.
     */
    public final static Property isSelected = new Property(__INSTANCE, 23, 46, boolean.class, "isSelected");
    public final static Property is_out = new Property(__INSTANCE, 24, 45, int.class, "is_out");
    /**
     * From here on every property is a String except isMember, isadmin and num_hide, which are
     * ints.
     */
    public final static Property name = new Property(__INSTANCE, 25, 23, String.class, "name");
    public final static Property email = new Property(__INSTANCE, 26, 24, String.class, "email");
    public final static Property sid = new Property(__INSTANCE, 27, 25, String.class, "sid");
    public final static Property firstname = new Property(__INSTANCE, 28, 26, String.class, "firstname");
    public final static Property surname = new Property(__INSTANCE, 29, 27, String.class, "surname");
    public final static Property uid = new Property(__INSTANCE, 30, 28, String.class, "uid");
    public final static Property image = new Property(__INSTANCE, 31, 29, String.class, "image");
    public final static Property location = new Property(__INSTANCE, 32, 30, String.class, "location");
    public final static Property isMember = new Property(__INSTANCE, 33, 31, int.class, "isMember");
    public final static Property designation = new Property(__INSTANCE, 34, 32, String.class, "designation");
    public final static Property gender = new Property(__INSTANCE, 35, 33, String.class, "gender");
    public final static Property marriage = new Property(__INSTANCE, 36, 34, String.class, "marriage");
    public final static Property bg = new Property(__INSTANCE, 37, 35, String.class, "bg");
    public final static Property education = new Property(__INSTANCE, 38, 36, String.class, "education");
    public final static Property occupation = new Property(__INSTANCE, 39, 37, String.class, "occupation");
    public final static Property mobile = new Property(__INSTANCE, 40, 38, String.class, "mobile");
    public final static Property approved_by = new Property(__INSTANCE, 41, 39, String.class, "approved_by");
    public final static Property isadmin = new Property(__INSTANCE, 42, 40, int.class, "isadmin");
    public final static Property dob = new Property(__INSTANCE, 43, 41, String.class, "dob");
    public final static Property created = new Property(__INSTANCE, 44, 42, String.class, "created");
    public final static Property updated = new Property(__INSTANCE, 45, 43, String.class, "updated");
    public final static Property num_hide = new Property(__INSTANCE, 46, 44, int.class, "num_hide");

    /**
     * Holds 47 entries, from iid at index 0 to num_hide at index 46, and each entry's index equals
     * its ordinal. getAllProperties hands out this same array, so changing an element affects
     * every caller.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            iid,
            fours,
            sixes,
            outMsg,
            o,
            of,
            eco,
            sr,
            avg,
            bf,
            r,
            rc,
            b,
            w,
            matches,
            m,
            hr,
            toid,
            tid,
            mid,
            inSquad,
            is_captain,
            isAdded,
            isSelected,
            is_out,
            name,
            email,
            sid,
            firstname,
            surname,
            uid,
            image,
            location,
            isMember,
            designation,
            gender,
            marriage,
            bg,
            education,
            occupation,
            mobile,
            approved_by,
            isadmin,
            dob,
            created,
            updated,
            num_hide
    };

    /**
     * iid is the key property, flagged by the true argument in its Property; PlayerIdGetter reads
     * the same field.
     */
    public final static Property __ID_PROPERTY = iid;


    /**
     * All the EntityInfo getters below return the static fields above unchanged.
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
    public Class<Player> getEntityClass() {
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
    public IdGetter<Player> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Player> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the iid field that PlayerCursor.put writes back after each store.
     */
    @Internal
    static final class PlayerIdGetter implements IdGetter<Player> {
        @Override
        public long getId(Player object) {
            return object.iid;
        }
    }

}
