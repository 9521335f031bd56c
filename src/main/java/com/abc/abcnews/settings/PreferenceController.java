/*
 * Reads and writes string values in the app's default SharedPreferences, looking the store up from
 * the given context on every call. KEY_VIDEO_TEST_URI is one key stored this way.
 */
package com.abc.abcnews.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A class that stores and retrieves the preferences.
 *
 */
public class PreferenceController {

    /**
     * Video Test Uri preference.
     */
    public static final String KEY_VIDEO_TEST_URI = "videoTestUri";

    private static SharedPreferences getSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue){
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String newString){
        // commit writes synchronously on the calling thread. Its boolean result is ignored, so a
        // failed write goes unreported.
        getSharedPreferences(context).edit().putString(key, newString).commit();
    }

}
