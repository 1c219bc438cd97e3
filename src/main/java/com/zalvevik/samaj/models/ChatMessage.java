/*
 * Holds one chat message, stored by ObjectBox and Serializable. Helpers build an encoded request
 * string, copy another message, render a relative send time and track upload progress through
 * uploading_status.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.constants.TimeUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

@Entity
public class ChatMessage implements Serializable {
    @Id
    public long iid;
    public String uid = "";
    public String uid2;
    public String cmid = "";
    public String sender = "";
    public int status = -1;
    public String msg = "";
    public String image = "";
    public String sender_name;
    public String sender_image="";
    public String gender="male";
    public String uri;
    public String type="text";
    public String created="";
    public int uploading_status = 0;

    /**
     * Builds a form-style string from five fields, each passed through Uri.encode so that
     * characters such as & or = inside msg cannot split the pairs. cmid, image and the other
     * fields are not included.
     */
    public String getParams() {
        return "uid=" + Uri.encode(uid) + "&uid2=" + Uri.encode(uid2)
                + "&sender=" + Uri.encode(sender) + "&msg=" + Uri.encode(msg) + "&type=" + Uri.encode(type);
    }

    /**
     * Copies every field except iid and uploading_status, so the target keeps its own store id and
     * upload state.
     */
    public void copy(ChatMessage source) {
        uid = source.uid;
        uid2 = source.uid2;
        cmid = source.cmid;
        sender = source.sender;
        status = source.status;
        msg = source.msg;
        image = source.image;
        sender_name = source.sender_name;
        sender_image = source.sender_image;
        gender = source.gender;
        uri = source.uri;
        type = source.type;
        created = source.created;
    }

    /**
     * Returns "now" for any created value containing "now". Otherwise it parses created with
     * Constants.utcFormat, formats and reparses it with Constants.indianFormat, and converts the
     * time to relative text. Any exception leaves the empty string as the result.
     */
    public String getDateTime() {
        String relativeTime = "";
        if (created != null && created.contains("now"))
            return "now";
        try {
            Date date = Constants.utcFormat.parse(created);
            String istDate = Constants.indianFormat.format(date);
            date = Constants.indianFormat.parse(istDate);
            relativeTime = TimeUtils.getRelativeTime(date.getTime()).toString();
        } catch (ParseException e) {

        } catch (Exception e) {

        }
        return relativeTime;
    }

    /**
     * uploading_status uses 0 for idle or reset, 1 for uploading and 2 for uploaded; any other
     * value makes both checks false.
     */
    public boolean isUploading() {
        return uploading_status == 1;
    }

    public void setUploading() {
        this.uploading_status = 1;
    }

    public void reset() {
        this.uploading_status = 0;
    }

    public boolean isUploaded() {
        return uploading_status == 2;
    }

    public void setUploaded() {
        this.uploading_status = 2;
    }
}
