/*
 * Holds one post: the ids of its user, samaj and category (pcid), its type, text, image, like and
 * comment counts, creation stamp and sender details. getPostParam builds a form-style request body
 * with the text encoded by Uri.encode. getText returns the text encoded by URLEncoder instead.
 * getDateTime turns created into relative-time text through Constants and TimeUtils. The
 * constructors fill only pid, isAd or the name/comments/thumbnail trio, leaving the other fields
 * at their defaults.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.constants.TimeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;

/**
 * Every field is a primitive or a String, so standard Java serialization covers the whole object.
 */
public class Post implements Serializable {

    public int pcid;
    public String uid;
    public String sid;
    public String pid;
    public String gender;
    public boolean isAd = false;
    public int likes = 190;
    public int liked = 0;
    public String type = "image";
    public String image = "";
    public String text = "";
    public String created = "";
    public String visibility;
    public String sender_name = "";
    public String sender_image = "";
    public String cid;

    public String name;
    public int comments;
    /**
     * Set only through the three-argument constructor or setThumbnail.
     */
    private int thumbnail;

    public Post() {

    }

    public Post(String pid) {
        this.pid = pid;
    }

    public Post(String name, int comments, int thumbnail) {
        this.name = name;
        this.comments = comments;
        this.thumbnail = thumbnail;
    }

    public Post(boolean isAd) {
        this.isAd = isAd;
    }

    /**
     * For example, uid u1, sid s1, text "hi there", visibility 1 and pcid 2 give
     * uid=u1&sid=s1&text=hi%20there&visibility=1&pcid=2.
     */
    public String getPostParam(){
        // The text is URL-encoded; a null field appears as the text null.
        return "uid=" + uid + "&sid=" + sid + "&text=" + Uri.encode(text) + "&visibility=" + visibility + "&pcid=" + pcid;
    }
    /**
     * Parses created with Constants.utcFormat, formats the resulting Date with
     * Constants.indianFormat, parses that text back with the same format, and passes the millis to
     * TimeUtils.getRelativeTime. If either parse fails, the trace is printed and an empty string
     * is returned.
     */
    public String getDateTime() {

        String datetime = "";
        try {
            Date timestamp = Constants.utcFormat.parse(created);
            String output = Constants.indianFormat.format(timestamp);
            Date d = Constants.indianFormat.parse(output);
            datetime = TimeUtils.getRelativeTime(d.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return datetime;
    }

    /**
     * URLEncoder turns spaces into +, whereas Uri.encode in getPostParam gives %20; for example,
     * "hi there" becomes hi+there. If UTF-8 were unsupported, the raw text would be returned.
     */
    public String getText() {
        String text = this.text;
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }
}
