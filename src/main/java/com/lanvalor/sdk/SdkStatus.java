package com.lanvalor.sdk;

/**
 * Whether {@link Lanvalor#initialize} has set the SDK up.
 */
class SdkStatus {
    private static volatile boolean sInitialized;

    static boolean isInitialized() {
        return sInitialized;
    }

    static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }
}
