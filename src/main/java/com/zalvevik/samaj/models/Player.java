/*
 * ObjectBox entity holding a player's profile and per-match batting and bowling figures. Its
 * stored id iid comes from getIID, which joins mid and uid, so setUid or initForDB must run after
 * mid is set. The other methods derive overs, economy and strike rate from the ball counts bf and
 * b.
 */
package com.zalvevik.samaj.models;

import com.zalvevik.samaj.constants.Constants;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Locale;

@Entity
public class Player {
    @Id(assignable = true)
    public long iid;
    public String outMsg = "not out";
    public float sr, o, of, eco, avg;
    public int bf, r, rc, b, w, matches, m = 0, fours, sixes, hr, mid, tid, toid, inSquad = 0, is_captain = 0;
    public int isAdded;
    public boolean isSelected = false;
    public String uid;
    public int is_out = 0;
    public String name = "", email = "", sid = "", firstname = "", surname = "", image = "", location = "";
    public int isMember = 0;
    public String designation = "", gender = "", marriage = "", bg = "", education = "", occupation = "", mobile = "", approved_by = "";
    public int isadmin = 0;
    public String dob = "", created = "", updated = "";
    public int num_hide = 1;

    public float getOversPlayed() {
        return Constants.getOver(bf);
    }

    public float getEconomy() {
        float economy = 0;
        try {
            // rc is divided by getOversInDecimal(b), formatted to two decimals and parsed back to
            // round it; any exception leaves 0.
            economy = Float.parseFloat(String.format(Locale.US, "%.2f", rc / Constants.getOversInDecimal(b)));
        } catch (Exception e) {

        }
        return economy;
    }

    public void initForDB() {
        setUid(uid);
    }

    public void setUid(String uid) {
        try {
            this.uid = uid;
            // A mid of 12 with uid "345" gives iid 12345. If the joined text is not a valid long,
            // the exception is printed, uid stays set and iid keeps its old value.
            this.iid = getIID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getIID() {
        return Long.parseLong(mid + "" + uid);
    }

    public boolean isPlaying(MatchInning inning) {
        if (inning.status == -1)
            return false;
        // True only when uid equals the bowler's or either batsman's uid; an inning with status -1
        // returns false before those players are read.
        return !(!uid.equals(inning.bowler.uid) && !uid.equals(inning.batsman1.uid) && !uid.equals(inning.batsman2.uid));
    }

    public float getStrikeRate() {
        if (r == 0 || bf == 0) {
            sr = 0;
            return 0;
        }
        // r=45 and bf=30 give 150.0, which is also kept in sr.
        sr = r * 100.0F / bf;
        return sr;
    }

    /**
     * Uses the same round-up rule as MatchInning.getCurrentOver: b=7 gives 2, and b=0 gives 1.
     */
    public int getEconomyOvers() {
        int crntOver;
        if ((b % 6) == 0)
            crntOver = b / 6;
        else
            crntOver = (b / 6) + 1;
        if (crntOver == 0)
            crntOver = 1;
        return crntOver;
    }

    public float getOverThrown() {
        return Constants.getOver(b);
    }
}
