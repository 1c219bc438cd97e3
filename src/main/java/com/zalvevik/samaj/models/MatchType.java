/*
 * Pairs a display label, which toString returns, with a second type string, mtype.
 */
package com.zalvevik.samaj.models;

public class MatchType {
    public String match_type = "", mtype = "";

    public MatchType(String match_type, String mtype) {
        this.match_type = match_type;
        this.mtype = mtype;
    }

    @Override
    public String toString() {
        return match_type;
    }
}
