/*
 * Formats epoch-millisecond timestamps as text through one lazily created shared instance. Each
 * call builds its own SimpleDateFormat, so no formatter state is shared between callers or
 * threads.
 */
package com.syvatix.sdk.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int before it is widened to long.
     */
    @Deprecated
    private final long DAY = 1000 * 60 * 60 * 24;


    /**
     * The JVM initialises this holder only when getInstance first reads it, which creates the
     * singleton lazily without locking.
     */
    private static class LazyHolder {
        private static final TimeUtils instance = new TimeUtils();
    }

    public static TimeUtils getInstance() {
        return LazyHolder.instance;
    }

    public String getStringFormat(long timestamp) {
        return getStringFormat(timestamp, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public String getStringFormat(long timestamp, String formatPattern) {
        Date date = new Date(timestamp);
        // Locale.US keeps month names and digits the same on every device, while the time zone
        // stays the device default.
        DateFormat formatter = new SimpleDateFormat(formatPattern, Locale.US);
        return formatter.format(date);
    }

    @Deprecated
    public long getDAY() {
        return DAY;
    }
}
