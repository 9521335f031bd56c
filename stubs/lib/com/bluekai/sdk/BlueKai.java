// Stand-in for the BlueKai Android SDK (not served): it keeps the opt-in choice and the parameters
// put for the site, and writes each batch that would go to the BlueKai tag server (which can't be
// had here) to the log; nothing is kept or sent without opt-in.
package com.bluekai.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.bluekai.sdk.listener.DataPostedListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class BlueKai {
    private static final String TAG = "BlueKai";
    private static BlueKai sInstance;

    private final SharedPreferences mPrefs;
    private final String mSiteId;
    private final String mAppVersion;
    private final boolean mHttpsEnabled;
    private final DataPostedListener mListener;
    private final Handler mHandler;
    private final Map<String, String> mPending = new LinkedHashMap<>();

    private BlueKai(Context context, boolean httpsEnabled, String siteId, String appVersion,
                    DataPostedListener listener, Handler handler) {
        mPrefs = context.getSharedPreferences("com.bluekai.sdk.stand_in", Context.MODE_PRIVATE);
        mHttpsEnabled = httpsEnabled;
        mSiteId = siteId;
        mAppVersion = appVersion;
        mListener = listener;
        mHandler = handler;
    }

    /**
     * activity, devMode and useWebView go unused in this stub, which never posts through a web
     * view as the library can.
     */
    public static synchronized BlueKai getInstance(Activity activity, Context context, boolean devMode,
                                                   boolean httpsEnabled, String siteId, String appVersion,
                                                   DataPostedListener listener, Handler handler, boolean useWebView) {
        sInstance = new BlueKai(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                httpsEnabled, siteId, appVersion, listener, handler);
        return sInstance;
    }

    public void setOptInPreference(boolean optIn) {
        mPrefs.edit().putBoolean("opt_in", optIn).apply();
        if (!optIn) {
            synchronized (mPending) {
                mPending.clear();
            }
        }
    }

    /**
     * Sends what is still pending (after the app comes back to the front).
     */
    public void resume() {
        send();
    }

    public void putAll(Map<String, String> params) {
        if (!mPrefs.getBoolean("opt_in", false) || params == null) {
            return;
        }
        synchronized (mPending) {
            mPending.putAll(params);
        }
        send();
    }

    private void send() {
        final String batch;
        synchronized (mPending) {
            if (mPending.isEmpty()) {
                return;
            }
            batch = mPending.toString();
            mPending.clear();
        }
        Log.d(TAG, (mHttpsEnabled ? "https" : "http") + " site " + mSiteId + " app " + mAppVersion
                + " (not sent, no tag server): " + batch);
        if (mListener != null) {
            Runnable report = new Runnable() {
                @Override
                public void run() {
                    // The listener always hears false in this stub, where the library reports true
                    // once a batch reaches the tag server.
                    mListener.onDataPosted(false, "no BlueKai server");
                }
            };
            if (mHandler != null) {
                mHandler.post(report);
            } else {
                report.run();
            }
        }
    }
}
