// Stand-in for the Adobe ADMS measurement library (AppMeasurement for Android, not served): it keeps
// the variables of the next hit the way the library does and, on track/trackLink, builds the hit and
// writes it to the log instead of sending it to the Adobe collection server, which can't be had here.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {
    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement sInstance;

    private Context mContext;
    private String mReportSuiteIds;
    private String mTrackingServer;
    private Activity mCurrentActivity;

    private final TreeMap<Integer, String> mProps = new TreeMap<>();
    private final TreeMap<Integer, String> mEvars = new TreeMap<>();
    private String mAppState;
    private String mChannel;
    private String mEvents;

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        ADMS_Measurement measurement = sharedInstance();
        measurement.setContext(context);
        return measurement;
    }

    public synchronized void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Report suite ids (comma-separated) and the tracking server the hits are meant for.
     */
    public synchronized void configureMeasurement(String reportSuiteIds, String trackingServer) {
        mReportSuiteIds = reportSuiteIds;
        mTrackingServer = trackingServer;
    }

    /**
     * Lifecycle: the activity now in front.
     */
    public synchronized void startActivity(Activity activity) {
        setContext(activity);
        mCurrentActivity = activity;
    }

    public synchronized void stopActivity() {
        mCurrentActivity = null;
    }

    public synchronized void setProp(int number, String value) {
        put(mProps, number, value);
    }

    public synchronized void setEvar(int number, String value) {
        put(mEvars, number, value);
    }

    public synchronized void setAppState(String appState) {
        mAppState = appState;
    }

    public synchronized String getAppState() {
        return mAppState;
    }

    public synchronized void setChannel(String channel) {
        mChannel = channel;
    }

    public synchronized void setEvents(String events) {
        mEvents = events;
    }

    public synchronized String getEvents() {
        return mEvents;
    }

    /**
     * Clears the variables set for the next hit.
     */
    public synchronized void clearVars() {
        mProps.clear();
        mEvars.clear();
        mAppState = null;
        mChannel = null;
        mEvents = null;
    }

    /**
     * A page view hit with the variables set so far. The variables stay set until clearVars.
     */
    public synchronized void track() {
        StringBuilder hit = new StringBuilder();
        append(hit, "pageName", mAppState);
        append(hit, "ch", mChannel);
        append(hit, "events", mEvents);
        appendNumbered(hit, "c", mProps);
        appendNumbered(hit, "v", mEvars);
        send("track", hit);
    }

    /**
     * A link hit: linkType "o" custom, "d" download, "e" exit; linkName names it. The extra
     * variables and lookup tables are sent with this hit only.
     */
    public synchronized void trackLink(String linkURL, String linkType, String linkName,
                                       Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        StringBuilder hit = new StringBuilder();
        append(hit, "pe", "lnk_" + linkType);
        append(hit, "pev1", linkURL);
        append(hit, "pev2", linkName);
        if (variables != null) {
            for (Map.Entry<String, Object> e : new TreeMap<>(variables).entrySet()) {
                append(hit, e.getKey(), String.valueOf(e.getValue()));
            }
        }
        if (contextData != null) {
            for (Map.Entry<String, Object> e : new TreeMap<>(contextData).entrySet()) {
                append(hit, "c." + e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send("trackLink", hit);
    }

    private void send(String kind, StringBuilder hit) {
        if (mReportSuiteIds == null || mTrackingServer == null) {
            Log.d(TAG, kind + " not sent, measurement not configured: " + hit);
            return;
        }
        Log.d(TAG, kind + " for " + mReportSuiteIds + " at " + mTrackingServer + " (not sent, no collection server): " + hit);
    }

    private static void put(TreeMap<Integer, String> vars, int number, String value) {
        if (value == null) {
            vars.remove(number);
        } else {
            vars.put(number, value);
        }
    }

    private static void appendNumbered(StringBuilder hit, String prefix, TreeMap<Integer, String> vars) {
        for (Map.Entry<Integer, String> e : vars.entrySet()) {
            append(hit, prefix + e.getKey(), e.getValue());
        }
    }

    private static void append(StringBuilder hit, String key, String value) {
        if (value != null) {
            if (hit.length() > 0) {
                hit.append('&');
            }
            hit.append(key).append('=').append(value);
        }
    }
}
