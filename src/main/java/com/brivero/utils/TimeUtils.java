package com.brivero.utils;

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
}
