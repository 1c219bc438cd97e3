/*
 * Holds a samaj with its ids, contact details, request and message counters, logo and feature
 * image names, and builds its update request. initNulls fills five string fields with empty text.
 * getParam sends sid, msid, description, email, location and name.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

public class Samaj {

    public String name = "";
    public String description;
    public String email;
    public String location;
    public String sid;
    /**
     * An int, so getParam always sends it as a number and needs no encoding.
     */
    public int msid ;
    public int requests = 0;
    public int new_msgs = 0;
    public int notifications = 0;
    public String logo = "";
    public String feature = "";
    public int isShared;
    public int approved = 0;
    public String matrimonials;
    public String members;
    public String main_samaj;
    public String updated_by;

    public Samaj(){

    }

    public Samaj(String sid) {
        this.sid = sid;
    }

    /**
     * String conversion shows the name, which is empty by default; it becomes null only if name is
     * set to null.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getParam() {
        // Each value is encoded and a null one appears as null; initNulls covers name,
        // location and description but not email or sid.
        return "sid=" + Uri.encode(sid) + "&msid=" + msid + "&description=" + Uri.encode(description) + "&email=" + Uri.encode(email)+ "&location=" + Uri.encode(location) + "&name=" + Uri.encode(name);
    }

    /**
     * Only these five string fields are touched; the counters are ints and already default to 0.
     */
    public void initNulls(){
        if (name == null) name = "";
        if (location == null) location = "";
        if (description == null) description = "";
        if (feature == null) feature = "";
        if (logo == null) logo = "";
    }
}
