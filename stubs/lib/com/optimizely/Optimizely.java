// Stand-in for the Optimizely Android SDK (legacy, not served): the experiment data would come from
// Optimizely's servers, which can't be had here, so the app runs with no experiments. A token
// must still have the SDK's form "<key>~<project id>".
package com.optimizely;

import android.app.Application;
import android.util.Log;

public class Optimizely {
    private static final String TAG = "Optimizely";
    private static String sProjectId;

    /**
     * @return true when started (with no experiments), false for a malformed token.
     */
    public static boolean startOptimizelyWithAPIToken(String apiToken, Application application) {
        int tilde = apiToken == null ? -1 : apiToken.indexOf('~');
        if (tilde <= 0 || tilde == apiToken.length() - 1) {
            Log.e(TAG, "Optimizely not started: malformed API token");
            return false;
        }
        sProjectId = apiToken.substring(tilde + 1);
        Log.d(TAG, "Optimizely project " + sProjectId + " started with no experiments (no Optimizely server)");
        return true;
    }
}
