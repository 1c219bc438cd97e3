/*
 * Holds one sponsor entry with its target ids, title, image, link and a text stamp, plus an
 * isAddButton flag set by the two-argument constructor. getParams builds a query string, starting
 * with ?, from tosid, toid and the encoded title.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

public class Sponsor{

    public String toshid = "";
    public String tosid;
    public String toid;
    public String title = "";
    public String stamp = "0";
    public String image = "";
    public String url = "";

    public boolean isAddButton = false;

    public Sponsor() {
    }

    /**
     * String references are shared with the source, but Strings are immutable, so later
     * reassigning a field on one object does not change the other.
     */
    public Sponsor(Sponsor sponsor){
        this.tosid = sponsor.tosid;
        this.toid = sponsor.toid;
        this.title = sponsor.title;
        this.stamp = sponsor.stamp;
        this.image = sponsor.image;
        this.url = sponsor.url;
        this.isAddButton = sponsor.isAddButton;
    }

    public Sponsor(String title,boolean isAddButton) {
        this.isAddButton = isAddButton;
        this.title = title;
    }

    /**
     * Stores the current epoch milliseconds as decimal text.
     */
    public void setStamp(){
        stamp = System.currentTimeMillis() + "";
    }

    /**
     * Only title is encoded; tosid and toid are added as they are, and a null one appears as the
     * text null.
     */
    public String getParams() {
        return "?tosid=" + tosid + "&toid=" + toid + "&title=" + Uri.encode(title);
    }


}
