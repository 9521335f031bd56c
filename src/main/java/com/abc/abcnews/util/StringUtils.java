package com.abc.abcnews.util;

import android.text.Html;

/**
 * Null-safe string checks and conversions used across the app.
 */
public class StringUtils {

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNonEmpty(String value) {
        return !isEmptyOrNull(value);
    }

    /**
     * The value itself, or an empty string for null, so it can go straight into a TextView.
     */
    public static String getNonNullString(String value) {
        return value != null ? value : "";
    }

    /**
     * Decodes HTML entities (e.g. "&amp;amp;" or "&amp;#8217;") in feed text such as titles. Null
     * stays null.
     */
    @SuppressWarnings("deprecation")
    public static String decodeHtml(String value) {
        if (value == null) {
            return null;
        }
        return Html.fromHtml(value).toString();
    }
}
