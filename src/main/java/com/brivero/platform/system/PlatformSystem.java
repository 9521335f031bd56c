package com.brivero.platform.system;

import android.content.Context;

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
}
