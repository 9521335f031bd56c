// Stand-in for the Appboy Android SDK 1.x (not served): the user, its custom attributes and the
// custom events live on this device (SharedPreferences), since the Appboy servers can't be had.
// There is no GCM here, so no push registration id; in-app messages come only from
// AppboyInAppMessageManager.addInAppMessage.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appboy.models.outgoing.AppboyProperties;

import java.util.ArrayList;
import java.util.List;

public class Appboy {
    static final String TAG = "Appboy";
    static final String PREFS = "com.appboy.stand_in";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String KEY_PUSH_REGISTRATION_ID = "push_registration_id";
    private static final String ANONYMOUS_USER = "anonymous";

    private static Appboy sInstance;
    private static IAppboyNotificationFactory sNotificationFactory;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final List<String> mPendingEvents = new ArrayList<>();
    private int mOpenSessions;

    private Appboy(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new Appboy(app != null ? app : context);
        }
        return sInstance;
    }

    /**
     * The factory that builds the notification of each push (null: a plain one).
     */
    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        sNotificationFactory = factory;
    }

    public static IAppboyNotificationFactory getCustomAppboyNotificationFactory() {
        return sNotificationFactory;
    }

    public synchronized AppboyUser getCurrentUser() {
        return new AppboyUser(mContext, mPrefs.getString(KEY_CURRENT_USER, ANONYMOUS_USER));
    }

    /**
     * Makes userId the current user; its attributes are those last stored for that id.
     */
    public synchronized void changeUser(String userId) {
        if (userId == null || userId.length() == 0) {
            Log.w(TAG, "changeUser: empty user id ignored");
            return;
        }
        mPrefs.edit().putString(KEY_CURRENT_USER, userId).apply();
    }

    /**
     * The GCM registration id of this device, or null while it has none (always here: no GCM).
     */
    public String getAppboyPushMessageRegistrationId() {
        return mPrefs.getString(KEY_PUSH_REGISTRATION_ID, null);
    }

    public synchronized boolean openSession(Activity activity) {
        mOpenSessions++;
        return mOpenSessions == 1;
    }

    public synchronized boolean closeSession(Activity activity) {
        if (mOpenSessions > 0) {
            mOpenSessions--;
        }
        if (mOpenSessions == 0) {
            requestImmediateDataFlush();
            return true;
        }
        return false;
    }

    public boolean logCustomEvent(String eventName) {
        return logCustomEvent(eventName, null);
    }

    public synchronized boolean logCustomEvent(String eventName, AppboyProperties properties) {
        if (eventName == null || eventName.trim().length() == 0) {
            return false;
        }
        String user = mPrefs.getString(KEY_CURRENT_USER, ANONYMOUS_USER);
        String countKey = "event_count." + user + "." + eventName;
        mPrefs.edit().putInt(countKey, mPrefs.getInt(countKey, 0) + 1).apply();
        mPendingEvents.add(properties == null ? eventName : eventName + " " + properties.forJsonPut());
        return true;
    }

    /**
     * Asks the server for in-app messages; there is none, so only locally added messages show.
     */
    public void requestInAppMessageRefresh() {
        Log.d(TAG, "requestInAppMessageRefresh: no in-app message server");
    }

    /**
     * Hands the queued events on; with no Appboy server they end in the log.
     */
    public synchronized void requestImmediateDataFlush() {
        for (String event : mPendingEvents) {
            Log.d(TAG, "custom event (kept on device): " + event);
        }
        mPendingEvents.clear();
    }
}
