/*
 * Mirrors messages to the Android system log, but only once a show flag is on, which every public
 * method decides by calling check_debug first. The flag starts true only if a debugger is attached
 * when the class loads, and check_debug can later turn it on from the app version or the stored
 * username. Nothing sets it back to false afterwards. All public methods and check_debug hold the
 * class lock, so the cached fields are read and written by one thread at a time.
 */
package com.brivero.platform.logging;

import android.os.Debug;
import android.util.Log;

import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.utils.AppUtils;
import com.brivero.utils.StrUtils;

public class PlatformLog {
    /**
     * Once true, it stays true for the life of the process.
     */
    private static boolean mShowInGlobalLog = false;
    private static String mVersion = null;
    private static String mUsername = null;

    static {
        try {
            mShowInGlobalLog = Debug.isDebuggerConnected();
        } catch (Throwable t) {
            mShowInGlobalLog = false;
        }
    }

    /**
     * Version and username are cached when non-empty; an empty version is reset to null, so it is
     * fetched again on the next call.
     */
    private static void check_debug() {
        synchronized (PlatformLog.class) {
            if(mVersion == null) {
                mVersion = StrUtils.safeStr(PlatformApp.getAppVersionName());
            }
            if(mVersion.contains(".99.")) {
                mShowInGlobalLog = true;
            }
            if(StrUtils.safeEmpty(mVersion)) {
                mVersion = null;
            }

            // The username lookup is skipped on the thread that is constructing PlatformSettings.
            // mungeKey logs from that thread through Log.info, which reaches info here.
            if(!PlatformSettings.isInitializingThread()) {
    	        if(mUsername == null) {
    	            mUsername = StrUtils.safeStr(AppUtils.getUsername());
    	        }
    	        if(mUsername.contains("@vendor.example")) {
    	            mShowInGlobalLog = true;
    	        }
    	        if(mUsername.contains("@vendor-debug.example")) {
    	            mShowInGlobalLog = true;
    	        }
                // An empty username goes back to null, so the next call looks it up again.
                if(StrUtils.safeEmpty(mUsername)) {
                    mUsername = null;
                }
            }
        }
    }

    /**
     * The class lock is re-entered by check_debug on the same thread, so nesting it does not
     * block.
     */
    public static void debug(String tag, String message) {
        synchronized (PlatformLog.class) {
            check_debug();
            if(mShowInGlobalLog) {
                Log.d(tag, message);
            }
        }
    }

    public static void error(String tag, String message) {
        synchronized (PlatformLog.class) {
            check_debug();
            if(mShowInGlobalLog) {
                Log.e(tag, message);
            }
        }
    }

    public static void info(String tag, String message) {
        synchronized (PlatformLog.class) {
            check_debug();
            if(mShowInGlobalLog) {
                Log.i(tag, message);
            }
        }
    }

    public static void verbose(String tag, String message) {
        synchronized (PlatformLog.class) {
            check_debug();
            if(mShowInGlobalLog) {
                Log.v(tag, message);
            }
        }
    }

    public static void warn(String tag, String message) {
        synchronized (PlatformLog.class) {
            check_debug();
            if(mShowInGlobalLog) {
                Log.w(tag, message);
            }
        }
    }
}
