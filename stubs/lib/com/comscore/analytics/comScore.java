// Stand-in for the comScore Analytics SDK 3.x comScore class (not served; the served 6.x has another
// API): it keeps whether the app is in the foreground, as the SDK's application usage measurement
// does; it sends nothing.
package com.comscore.analytics;

public class comScore {

    private static int sForegroundCount;

    /**
     * A screen of the app came to the foreground.
     */
    public static synchronized void onEnterForeground() {
        sForegroundCount++;
    }

    /**
     * A screen of the app left the foreground.
     */
    public static synchronized void onExitForeground() {
        if (sForegroundCount > 0) {
            sForegroundCount--;
        }
    }
}
