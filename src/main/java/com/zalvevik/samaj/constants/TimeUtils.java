package com.zalvevik.samaj.constants;

import android.text.format.DateUtils;

public class TimeUtils {

    /**
     * The time as "5 minutes ago", "2 days ago" and the like.
     */
    public static CharSequence getRelativeTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
