package com.torlator.tools;

/**
 * Static logging front for the library and the app; every call goes to {@link android.util.Log}
 * with the same tag, message and throwable.
 */
public final class Log {

    /**
     * The tag whose loggable level decides the debug logging state, e.g. turned on with
     * {@code adb shell setprop log.tag.Torlator DEBUG}.
     */
    private static final String DEBUG_STATE_TAG = "Torlator";

    private Log() {
    }

    /**
     * True when debug logging is switched on for this device (the {@code Torlator} tag is loggable
     * at DEBUG level).
     */
    public static boolean getsDebugLoggingState() {
        return android.util.Log.isLoggable(DEBUG_STATE_TAG, android.util.Log.DEBUG);
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return android.util.Log.v(tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return android.util.Log.d(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return android.util.Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }
}
