/*
 * Stores the application context and marks SdkStatus initialized, which later ad requests check.
 */
package com.lanvalor.sdk;

import android.content.Context;

/**
 * Sets the SDK up for the application id given to {@link Lanvalor#initialize}.
 */
class InitializationService {
    private static final String TAG = InitializationService.class.getSimpleName();
    private static Context sAppContext;

    static void start(Context context) {
        // A null context returns early, leaving the SDK uninitialized.
        if (context == null) {
            YMLogger.e(TAG, "Unable to initialize with a null context");
            return;
        }
        // Falls back to the given context when it has no application context.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SdkStatus.setInitialized(true);
        YMLogger.i(TAG, "Initialized for application " + Lanvalor.getAppId());
    }
}
