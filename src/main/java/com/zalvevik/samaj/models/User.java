/*
 * Holds one member's profile as public mutable fields that default to empty strings (or 0/1 for
 * the int flags). getParam serialises the editable profile fields into a URL-encoded query string.
 * initNulls turns most string fields that were set to null back into "", so string handling after
 * it does not meet null.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

public class User {

    public String uid, name="", email="",sid="",firstname="",surname="",image="",location="";
    public int isMember=0;
    public String designation="",gender="",marriage="",bg="",education=""
            ,occupation="",mobile="",approved_by="";
    public int isadmin=0;
    public String dob="",created="",updated="";
    public int num_hide=1;


    public User() {
    }

    /**
     * The name parameter is rebuilt from firstname and surname rather than taken from the name
     * field, e.g. "Ram" and "Shah" give name=Ram%20Shah. num_hide is appended unencoded because it
     * is an int.
     */
    public String getParam() {
        return "name="+Uri.encode(firstname+" "+surname)+"&firstname="+Uri.encode(firstname)+"&surname="+Uri.encode(surname)
                +"&location="+Uri.encode(location)+"&gender="+Uri.encode(gender)+"&marriage="+Uri.encode(marriage)
                +"&bg="+Uri.encode(bg)+"&mobile="+Uri.encode(mobile)+"&dob="+Uri.encode(dob)+"&education="+Uri.encode(education)
                +"&email="+Uri.encode(email)+"&occupation="+Uri.encode(occupation)+"&num_hide="+num_hide;
    }
    /**
     * Only the listed fields are reset; sid and marriage are left untouched.
     */
    public void initNulls() {
        if(name==null) name="";
        if(location==null) location="";
        if(education==null) education="";
        if(occupation==null) occupation="";
        if(bg==null) bg="";
        if(image==null) image="";
        if(mobile==null) mobile="";
        if(email==null) email="";
        if(designation==null) designation="";
        if(approved_by==null) approved_by="";
        if(dob==null) dob="";
        if(created==null) created="";
        if(updated==null) updated="";
        if(gender==null) gender="";
        if(uid==null) uid="";
        if(firstname==null) firstname="";
        if(surname==null) surname="";
    }
}
