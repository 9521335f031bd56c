// Stand-in for the Facebook Android SDK 3.x AppEventsLogger (not in the build's offline repository):
// activateApp counts app activations per app id on this device; it sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final Map<String, Integer> sActivations = new HashMap<>();

    /**
     * Records that the app came to the foreground for the given Facebook app id.
     */
    public static synchronized void activateApp(Context context, String applicationId) {
        Integer count = sActivations.get(applicationId);
        sActivations.put(applicationId, count == null ? 1 : count + 1);
        Log.d(TAG, "activateApp " + applicationId + " (" + sActivations.get(applicationId) + ")");
    }
}
