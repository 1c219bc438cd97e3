/*
 * Holds one comment's fields, builds the form parameters for sending it, and turns its created
 * time into a relative label. getDateTime parses created with Constants.utcFormat, formats and
 * reparses the result with Constants.indianFormat, then passes the milliseconds to
 * TimeUtils.getRelativeTime.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.constants.TimeUtils;

import java.text.ParseException;
import java.util.Date;

public class Comment {

    public String uid, text, pid;
    public String gender, sender_image;
    public String created;


    public String getParams() {
        // The text is URL-encoded; a null field shows up as the text "null".
        return "uid=" + uid + "&text=" + Uri.encode(text) + "&pid=" + pid;
    }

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
}
