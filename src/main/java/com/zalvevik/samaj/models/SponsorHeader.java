/*
 * Holds the header of a sponsor group with its ids, title, stamp, item total and uid. getParams
 * builds the query for it and reads the uid from Prefs.get(), not from the uid field.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

import com.zalvevik.samaj.DataStore.Prefs;

public class SponsorHeader{

    public String toshid = "";
    public String toid;
    public String title = "";
    public String stamp = "0";

    public int total = 0;
    public String uid;

    public SponsorHeader() {
    }

    public SponsorHeader(String title, boolean isAddButton) {
        this.title = title;
    }

    /**
     * Stores the current epoch milliseconds as decimal text, which getParams then sends.
     */
    public void setStamp(){
        stamp = System.currentTimeMillis() + "";
    }

    /**
     * Starts with ?, so it forms the whole query part of a URL; title is the only encoded value.
     */
    public String getParams() {
        return "?toshid=" + toshid + "&toid=" + toid + "&title=" + Uri.encode(title) + "&uid=" + Prefs.get().getUid() + "&stamp=" + stamp;
    }


}
