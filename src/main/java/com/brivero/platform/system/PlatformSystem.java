package com.brivero.platform.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The platform services the radio uses, reached through the context it is started with.
 */
public class PlatformSystem {
    private static Context sContext;

    /**
     * Keeps the application context of the given one.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * True when a network is connected.
     */
    public static boolean isInternetAvailable() {
        if (sContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
