package com.abc.abcnews.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Helpers for showing and handling news items.
 */
public class NewsItemUtil {

    /**
     * Publication time as shown under a headline: relative ("5 min. ago", or "5 minutes ago" in
     * the long format) for the last week, the date after that; empty for an unknown (0) time.
     *
     * @param timestamp  publication time in epoch milliseconds
     * @param longFormat true for unabbreviated words (story pages), false for list rows
     */
    public static String relativeDate(long timestamp, Context context, boolean longFormat) {
        if (timestamp <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (now - timestamp < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS,
                    longFormat ? 0 : DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | (longFormat ? 0 : DateUtils.FORMAT_ABBREV_MONTH));
    }
}
