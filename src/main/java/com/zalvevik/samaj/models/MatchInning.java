/*
 * Holds the live state of one cricket innings: ids, score counters, the batting pair and the
 * bowler. Its helpers build request query strings from that state and derive over numbers from the
 * ball count b.
 */
package com.zalvevik.samaj.models;

import com.zalvevik.samaj.constants.Constants;

public class MatchInning {
    public String uid, mid = "", sid, tid, toid;
    public int inn, status = -1, r, w, overs = 0, overs_thrown, sixes, fours, extras, b, current_over = 1, target;
    public String t_name, date, time = "", s_uid, ns_uid, b_uid, creator;
    public Team team;
    public Player batsman1, batsman2, bowler;
    public float rr, rrr;

    public String getParams() {
        return "mid=" + mid + "&sid=" + sid + "&tid=" + tid + "&inn=" + inn + "&uid=" + uid + "&toid=" + toid;
    }

    public String getStrikeSelectionParams() {
        return "mid=" + mid + "&sid=" + sid + "&tid=" + tid + "&inn=" + inn + "&uid=" + uid + "&toid=" + toid + "&overs=" + overs + "&s_uid=" + s_uid + "&ns_uid=" + ns_uid + "&creator=" + creator + "&b_uid=" + b_uid + "&mode=inn";
    }

    /**
     * Keeps b_uid in step with bowler, since getStrikeSelectionParams sends b_uid.
     */
    public void setBowler(Player bowler) {
        this.bowler = bowler;
        this.b_uid = bowler.uid;
    }

    /**
     * Any s_uid that does not equal batsman1's uid yields batsman2, so s_uid and batsman1 must be
     * set first.
     */
    public Player getStriker() {
        if (s_uid.equals(batsman1.uid))
            return batsman1;
        else
            return batsman2;
    }

    public Player getNonStriker() {
        if (ns_uid.equals(batsman1.uid))
            return batsman1;
        else
            return batsman2;
    }

    public String getStatus() {
        return "";
    }

    public float getOversFaced() {
        return Constants.getOver(b);
    }

    /**
     * Rounds b up to whole overs and never returns less than 1: b=0 gives 1, b=7 gives 2, and b=12
     * gives 2.
     */
    public int getCurrentOver() {
        int crntOver;
        if ((b % 6) == 0)
            crntOver = b / 6;
        else
            crntOver = (b / 6) + 1;
        if (crntOver == 0)
            crntOver = 1;
        return crntOver;
    }

    /**
     * With overs=5 and b=17 this gives 13; there is no lower bound, so a b above overs*6 gives a
     * negative count.
     */
    public int getBallsRemaining() {
        return overs * 6 - b;
    }
}
