// Stand-in for the Cast Companion Library (CCL, not served): its log helpers over android.util.Log.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.util.Log;

public class LogUtils {
    private static final String LOG_PREFIX = "ccl_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /** A log tag for the class: "ccl_" + its simple name, cut to the platform's 23 characters. */
    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
