/*
 * Holds one notification's fields and turns its created timestamp into relative-time text.
 */
package com.zalvevik.samaj.models;

import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.constants.TimeUtils;

import java.text.ParseException;
import java.util.Date;

public class Notification {
    public String nid, sid, uid, title, created, image, dataid;
    public int screen;
    public String msg;

    public String getDateTime() {
        String dateTime = "";
        try {
            // created is parsed as UTC, formatted with indianFormat and parsed back, and the
            // millis of that Date go to getRelativeTime. A ParseException is printed and leaves
            // the text empty.
            Date date = Constants.utcFormat.parse(created);
            String istDate = Constants.indianFormat.format(date);
            date = Constants.indianFormat.parse(istDate);

            dateTime = TimeUtils.getRelativeTime(date.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
