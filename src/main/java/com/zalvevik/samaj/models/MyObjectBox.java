/*
 * Builds the ObjectBox schema for five stored classes (AlbumPhoto, BallStats, Chat, ChatMessage
 * and Player) and returns a store builder that carries it. builder calls getModel, which declares
 * for each entity its id pair, its last property id pair and each property's name, type code, id
 * pair and flags, then serialises the result into bytes for the BoxStoreBuilder constructor. The
 * same five classes are then registered on the builder. A field added to or retyped in one of
 * these classes needs a matching property line here, with its id unique inside that entity.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Has only static methods and no fields; each call to builder makes a fresh model and a fresh
 * builder.
 */
public class MyObjectBox {
        /**
     * Creates a BoxStoreBuilder with the generated model and registers all generated ObjectBox entity classes in the builder.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Five registrations, one for each entity block of the same name declared in getModel.
        builder.entity(AlbumPhoto_.__INSTANCE);
        builder.entity(BallStats_.__INSTANCE);
        builder.entity(Chat_.__INSTANCE);
        builder.entity(ChatMessage_.__INSTANCE);
        builder.entity(Player_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The entity ids used below are 1, 3, 4, 7 and 8, and this pair names 9, above all of
        // them. A new entity needs an id above 9, with this pair moved to it.
        modelBuilder.lastEntityId(9, 1843088599091880925L);
        // Both pairs are zero: no property below declares an index and no entity declares a
        // relation.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        // Every block keeps the same order: entity name, entity id and last property id, entity
        // flags, one line per property, then entityDone to close the block before the next entity
        // starts.
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AlbumPhoto");
        // The last property pair repeats the id pair on the status line, which has the highest
        // property id in this entity.
        entityBuilder.id(1, 1006621268826918379L).lastPropertyId(9, 8575745568638941347L);
        entityBuilder.flags(1);
        // The second argument is the type code. Matching the Player block against Player's fields:
        // 6 is the long id, 5 int, 7 float, 9 String and 1 boolean. Flag 1 marks the id, and flag
        // 4 appears on every other primitive.
        entityBuilder.property("iid", 6).id(1, 7178453435777242837L).flags(1);
        // Ids do not follow list position: uri carries 8 but is listed before title (6) and
        // created (7), so ids must be read from each line.
        entityBuilder.property("aid", 9).id(2, 86791779807596015L);
        entityBuilder.property("uid", 9).id(3, 8242753217978388615L);
        entityBuilder.property("sid", 9).id(4, 3810530709789065034L);
        entityBuilder.property("url", 9).id(5, 6797773724078376084L);
        entityBuilder.property("uri", 9).id(8, 923048402539004826L);
        entityBuilder.property("title", 9).id(6, 5142957061295482134L);
        entityBuilder.property("created", 9).id(7, 675095429597275441L);
        // status is AlbumPhoto's only int and its only property with flag 4; all its other
        // properties except iid are Strings.
        entityBuilder.property("status", 5).id(9, 8575745568638941347L).flags(4);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("BallStats");
        // BallStats has entity id 7, and its last property pair matches rc (id 51), the highest id
        // here, even though rc sits in the middle of the block.
        entityBuilder.id(7, 614596959922653400L).lastPropertyId(51, 3664216249460954389L);
        entityBuilder.flags(1);
        // The id property here has id 2. Ids 1, 26, 27, 30 to 33, 40, 41 and 45 to 49 are not
        // used, so ids within an entity are not contiguous.
        entityBuilder.property("biid", 6).id(2, 596743695053039077L).flags(1);
        entityBuilder.property("bid", 9).id(3, 1979670773831076065L);
        entityBuilder.property("toid", 9).id(4, 356517750400034103L);
        entityBuilder.property("tid", 9).id(5, 3457817162498004519L);
        // BallStats stores mid, tid, toid and the player uids as Strings (code 9), while Player
        // stores mid, tid and toid as ints (code 5).
        entityBuilder.property("mid", 9).id(6, 3709508491734312393L);
        entityBuilder.property("creator", 9).id(7, 8024763652730669475L);
        entityBuilder.property("uid", 9).id(8, 2084342560770623636L);
        entityBuilder.property("sid", 9).id(9, 5214764401228606166L);
        entityBuilder.property("inn", 5).id(10, 8542727962092506370L).flags(4);
        entityBuilder.property("s_uid", 9).id(11, 5225747498257161251L);
        entityBuilder.property("ns_uid", 9).id(12, 6710489899167290019L);
        entityBuilder.property("b_uid", 9).id(13, 3414890297255627179L);
        entityBuilder.property("f_uid1", 9).id(38, 6081703842663232771L);
        entityBuilder.property("f_uid2", 9).id(39, 663972271619674854L);
        entityBuilder.property("out_uid", 9).id(34, 243542095625996474L);
        entityBuilder.property("next_uid", 9).id(35, 4485982251030812574L);
        entityBuilder.property("next_s_uid", 9).id(36, 3241331964187639305L);
        entityBuilder.property("next_ns_uid", 9).id(37, 6135521994635786190L);
        entityBuilder.property("outMsg", 9).id(42, 1195523933899380378L);
        entityBuilder.property("ball_no", 5).id(14, 929096928001626963L).flags(4);
        entityBuilder.property("o", 5).id(15, 9003203900912836550L).flags(4);
        // rc holds 51, the id named in the lastPropertyId call above. A property added to
        // BallStats needs an id above 51, and that call must be updated to match it.
        entityBuilder.property("rc", 5).id(51, 3664216249460954389L).flags(4);
        entityBuilder.property("r", 5).id(16, 5233102318591106285L).flags(4);
        entityBuilder.property("runType", 9).id(17, 1756928927701672872L);
        entityBuilder.property("extra", 5).id(18, 7440685282770559805L).flags(4);
        entityBuilder.property("extraType", 9).id(19, 5306229775329872734L);
        entityBuilder.property("ballType", 9).id(20, 6514176608514058196L);
        entityBuilder.property("disMissed", 5).id(44, 6963733302540259535L).flags(4);
        entityBuilder.property("isWkt", 5).id(43, 5335966598417894235L).flags(4);
        entityBuilder.property("isOut", 5).id(21, 6185777601987560955L).flags(4);
        entityBuilder.property("outType", 9).id(22, 6948658615974685818L);
        entityBuilder.property("isBoundary", 5).id(23, 1198386765522728507L).flags(4);
        entityBuilder.property("isCount", 5).id(24, 6001650905403173126L).flags(4);
        entityBuilder.property("isMaiden", 5).id(50, 9191324245674601713L).flags(4);
        entityBuilder.property("last_updated", 9).id(25, 1722274750300042877L);
        entityBuilder.property("toAdd", 5).id(28, 6097381335203271415L).flags(4);
        entityBuilder.property("stamp", 9).id(29, 4611238690730666629L);
        // entityDone must follow the last property before modelBuilder.entity opens the next
        // entity.
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("Chat");
        // Chat has entity id 4, and its last property pair matches created, the final line of this
        // block.
        entityBuilder.id(4, 983059843887062111L).lastPropertyId(12, 7979462023869655928L);
        entityBuilder.flags(1);
        // iid takes property id 1 here, just as it does in AlbumPhoto and ChatMessage, so property
        // ids only need to be unique within one entity.
        entityBuilder.property("iid", 6).id(1, 2851552042560305518L).flags(1);
        entityBuilder.property("cmid", 9).id(2, 7318227665143111412L);
        entityBuilder.property("uid", 9).id(4, 5938561600686702858L);
        entityBuilder.property("uid2", 9).id(6, 8560264898621244488L);
        entityBuilder.property("name", 9).id(5, 1257700024902167684L);
        entityBuilder.property("sid", 9).id(7, 4485134023641935115L);
        entityBuilder.property("last_msg", 9).id(8, 3724150647298838444L);
        entityBuilder.property("type", 9).id(9, 2633643172809473641L);
        entityBuilder.property("image", 9).id(10, 3512601392038015829L);
        // count is stored as a String (code 9), not an int, so it is read back as text.
        entityBuilder.property("count", 9).id(11, 7037936346436666089L);
        entityBuilder.property("created", 9).id(12, 7979462023869655928L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("ChatMessage");
        // ChatMessage has entity id 3. Its last property pair matches uri (21), which is listed
        // before uploading_status (20).
        entityBuilder.id(3, 8398935552717771350L).lastPropertyId(21, 2917147589489295418L);
        entityBuilder.flags(1);
        entityBuilder.property("iid", 6).id(1, 6950489828058176139L).flags(1);
        entityBuilder.property("uid", 9).id(16, 4517366236353860581L);
        entityBuilder.property("cmid", 9).id(10, 8090948339525183848L);
        entityBuilder.property("sender", 9).id(17, 3473364098414255026L);
        entityBuilder.property("uid2", 9).id(18, 1863867286332144268L);
        // status and uploading_status are ChatMessage's only ints, both with flag 4; everything
        // else except iid is a String.
        entityBuilder.property("status", 5).id(19, 4680056045574828106L).flags(4);
        entityBuilder.property("msg", 9).id(5, 524496812296482659L);
        entityBuilder.property("image", 9).id(6, 2775592429159948577L);
        entityBuilder.property("sender_name", 9).id(11, 3731916572693640190L);
        entityBuilder.property("sender_image", 9).id(12, 4424352687553339419L);
        entityBuilder.property("gender", 9).id(13, 7653995070272305262L);
        entityBuilder.property("type", 9).id(7, 2890723527166502274L);
        entityBuilder.property("created", 9).id(8, 3318466615444820718L);
        entityBuilder.property("uri", 9).id(21, 2917147589489295418L);
        entityBuilder.property("uploading_status", 5).id(20, 8905049147010257475L).flags(4);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("Player");
        // Player has entity id 8, and its last property pair matches is_captain (49); ids 21 and
        // 48 are not used.
        entityBuilder.id(8, 7401112414255761016L).lastPropertyId(49, 5028422723500027453L);
        entityBuilder.flags(1);
        // Flags 129 instead of 1, because Player's @Id is assignable: iid is set from getIID, not
        // by the store.
        entityBuilder.property("iid", 6).id(22, 7330612478463949369L).flags(129);
        // Every public field of Player has one line in this block, and the type codes match its
        // declarations: five floats (o, of, eco, sr, avg), ints, one boolean and Strings.
        entityBuilder.property("fours", 5).id(1, 218024790522971104L).flags(4);
        entityBuilder.property("sixes", 5).id(2, 2567312507164986079L).flags(4);
        entityBuilder.property("outMsg", 9).id(47, 5918531518139344046L);
        entityBuilder.property("o", 7).id(3, 7849005987272382608L).flags(4);
        entityBuilder.property("of", 7).id(4, 5207886332466781989L).flags(4);
        entityBuilder.property("eco", 7).id(5, 3103298534422955465L).flags(4);
        entityBuilder.property("sr", 7).id(6, 8542377595686860924L).flags(4);
        entityBuilder.property("avg", 7).id(7, 3618502493177226649L).flags(4);
        entityBuilder.property("bf", 5).id(8, 942903098242321996L).flags(4);
        entityBuilder.property("r", 5).id(9, 8558475453319152508L).flags(4);
        entityBuilder.property("rc", 5).id(10, 3904859772603156493L).flags(4);
        entityBuilder.property("b", 5).id(11, 8286837189776782641L).flags(4);
        entityBuilder.property("w", 5).id(12, 4142653903770027844L).flags(4);
        entityBuilder.property("matches", 5).id(13, 2262209843697943540L).flags(4);
        entityBuilder.property("m", 5).id(14, 558536848524922072L).flags(4);
        entityBuilder.property("hr", 5).id(15, 4879243422115625631L).flags(4);
        entityBuilder.property("toid", 5).id(16, 6508472587163657570L).flags(4);
        entityBuilder.property("tid", 5).id(17, 946599189261022601L).flags(4);
        entityBuilder.property("mid", 5).id(18, 2697528829820882470L).flags(4);
        entityBuilder.property("inSquad", 5).id(19, 368554770147914915L).flags(4);
        entityBuilder.property("is_captain", 5).id(49, 5028422723500027453L).flags(4);
        entityBuilder.property("isAdded", 5).id(20, 776147079964168912L).flags(4);
        // isSelected is the only boolean property in the whole model, and so the only property
        // with code 1.
        entityBuilder.property("isSelected", 1).id(46, 7528436096417709261L).flags(4);
        entityBuilder.property("is_out", 5).id(45, 1076043733364615773L).flags(4);
        entityBuilder.property("name", 9).id(23, 2045832600192403007L);
        entityBuilder.property("email", 9).id(24, 8939857993673771371L);
        entityBuilder.property("sid", 9).id(25, 3376325053554761444L);
        entityBuilder.property("firstname", 9).id(26, 7903255652749170065L);
        entityBuilder.property("surname", 9).id(27, 3985886577123519300L);
        // uid is stored as a String even though Player.getIID parses it as part of a long.
        entityBuilder.property("uid", 9).id(28, 2810007673202805476L);
        entityBuilder.property("image", 9).id(29, 2484242771250443313L);
        entityBuilder.property("location", 9).id(30, 4918653857568509376L);
        entityBuilder.property("isMember", 5).id(31, 4025646545245454227L).flags(4);
        entityBuilder.property("designation", 9).id(32, 6814720643920587264L);
        entityBuilder.property("gender", 9).id(33, 3624462116923829324L);
        entityBuilder.property("marriage", 9).id(34, 8440798750982206683L);
        entityBuilder.property("bg", 9).id(35, 4984920775107256300L);
        entityBuilder.property("education", 9).id(36, 1477906504660318587L);
        entityBuilder.property("occupation", 9).id(37, 1143014252079029691L);
        entityBuilder.property("mobile", 9).id(38, 3630698890659455571L);
        entityBuilder.property("approved_by", 9).id(39, 1317359153857455296L);
        entityBuilder.property("isadmin", 5).id(40, 5087945645180945215L).flags(4);
        entityBuilder.property("dob", 9).id(41, 5150837507175293213L);
        entityBuilder.property("created", 9).id(42, 3310848437408078106L);
        entityBuilder.property("updated", 9).id(43, 1344475929445024386L);
        entityBuilder.property("num_hide", 5).id(44, 1402942272321106939L).flags(4);
        entityBuilder.entityDone();
        // Serialises all five blocks into the byte array that builder passes to the
        // BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
