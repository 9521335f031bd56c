/*
 * Classifies analytics keys into one of the TYPE_ constants by case-insensitive substring
 * matching, and pulls an integer out of a key by dropping every non-digit character.
 */
package com.abc.abcnews.util;

import java.util.Locale;

public class AnalyticsUtils {

    /**
     * Constants for determining type of value
     * i.e. If value is a prop or eVar or pageName etc.
     */
    public static final int TYPE_PROP = 0,
                            TYPE_EVAR = 1,
                            TYPE_PAGE_NAME = 2,
                            TYPE_CHANNEL = 3,
                            TYPE_EVENTS = 4,
                            TYPE_UNKNOWN = -1;


    public static int getAnalyticsValueType(String analyticsKey) {
        int analyticsType = TYPE_UNKNOWN;

        // Lowercasing with Locale.US keeps the matching case-insensitive whatever the device
        // locale is.
        analyticsKey = analyticsKey.toLowerCase(Locale.US);

        // Checks run in order and the first match wins, so "pageName_prop" gives TYPE_PAGE_NAME,
        // not TYPE_PROP.
        if (analyticsKey.contains("pagename")) {
            analyticsType = TYPE_PAGE_NAME;
        } else if (analyticsKey.contains("video_start-evar")
                || analyticsKey.contains("analytics-evar")) {
            analyticsType = TYPE_EVAR;
        } else if (analyticsKey.contains("channel")) {
            analyticsType = TYPE_CHANNEL;
        } else if (analyticsKey.contains("video_start-events")
                || analyticsKey.contains("analytics-events")){
            analyticsType = TYPE_EVENTS;
        } else if (analyticsKey.contains("prop")) {
            analyticsType = TYPE_PROP;
        }

        return analyticsType;
    }

    public static int getNum(String src) {
        // "prop12" gives 12, and "a1b2" gives 12. A string with no digits, or with more digits
        // than an int holds, throws NumberFormatException.
        return Integer.parseInt(src.replaceAll("\\D", ""));  // \\D matches non-digit characters
    }
}
