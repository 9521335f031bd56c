// Stand-in for the Appboy Android SDK 1.x (not served): the custom attributes of a user, stored on
// this device per user id.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.enums.NotificationSubscriptionType;

import java.util.HashSet;
import java.util.Set;

public class AppboyUser {
    private final SharedPreferences mPrefs;
    private final String mUserId;

    AppboyUser(Context context, String userId) {
        mUserId = userId;
        mPrefs = context.getSharedPreferences(Appboy.PREFS + ".user." + userId, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean addToCustomAttributeArray(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        // Values go only into a per-user string set on this device and never reach the Appboy
        // servers as they do in the library; a value added twice is kept once, and order is lost.
        Set<String> values = new HashSet<>(mPrefs.getStringSet("array." + key, new HashSet<String>()));
        values.add(value);
        mPrefs.edit().putStringSet("array." + key, values).apply();
        return true;
    }

    public boolean removeFromCustomAttributeArray(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        Set<String> values = new HashSet<>(mPrefs.getStringSet("array." + key, new HashSet<String>()));
        values.remove(value);
        mPrefs.edit().putStringSet("array." + key, values).apply();
        return true;
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        if (key == null) {
            return false;
        }
        mPrefs.edit().putBoolean("bool." + key, value).apply();
        return true;
    }

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType type) {
        if (type == null) {
            return false;
        }
        mPrefs.edit().putString("push_subscription", type.name()).apply();
        return true;
    }
}
