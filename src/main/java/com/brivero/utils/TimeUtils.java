package com.brivero.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting.
 */
public class TimeUtils {

    /**
     * Elapsed and total time of a track as "m:ss / m:ss", e.g. (65, 180) gives "1:05 / 3:00".
     */
    public static String secsAsProgressString(int elapsedSecs, int totalSecs) {
        return secsAsString(elapsedSecs) + " / " + secsAsString(totalSecs);
    }

    private static String secsAsString(int secs) {
        if (secs < 0) {
            secs = 0;
        }
        return (secs / 60) + ":" + String.format("%02d", secs % 60);
    }

    /**
     * Seconds since 1970.
     */
    public static long nowSecs() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Now as an HTTP date in GMT, in English: "Wed, 16 Dec 2026 08:05:00 GMT".
     */
    public static String english_gmt() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
