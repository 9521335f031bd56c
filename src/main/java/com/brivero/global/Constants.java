package com.brivero.global;

/**
 * The settings this build of the radio is made with: which optional features it has, where its
 * files live, and the web-service timeouts (which the web services may change at run time).
 */
public class Constants {

    /**
     * A build setting, read with get().
     */
    public static class Setting<T> {
        private final T mValue;

        public Setting(T value) {
            mValue = value;
        }

        public T get() {
            return mValue;
        }
    }

    /**
     * Features of the stand-alone radio app that the radio inside ABC News does not have: car
     * kits, its own push messages, ad and tracking networks.
     */
    public static final Setting<Boolean> FEATURE_AIRBIQUITY = new Setting<Boolean>(false);
    public static final Setting<Boolean> FEATURE_PUSH_NOTIFICATION = new Setting<Boolean>(false);
    public static final Setting<Boolean> FEATURE_JUMP_TAP = new Setting<Boolean>(false);
    public static final Setting<Boolean> FEATURE_MILLENNIAL = new Setting<Boolean>(false);
    public static final Setting<Boolean> FEATURE_MOBILE_APP_TRACKER = new Setting<Boolean>(false);
    public static final Setting<Boolean> FEATURE_FORDSYNC = new Setting<Boolean>(false);

    /**
     * A fixed root directory for the radio's files; null keeps them in the app's own storage.
     */
    public static final String BRIVERO_ROOT = null;

    /**
     * The client, partner site and image behaviour this build names in its web-service requests.
     */
    public static final Setting<String> BRIVERO_CLIENT = new Setting<String>("abcnw");
    public static final Setting<String> BRIVERO_SITE_ID = new Setting<String>("abcnews");
    public static final Setting<String> BRIVERO_ALT_CLIENT_BEHAVIOR = new Setting<String>("abcnw");

    public static int BRIVERO_WS_TIMEOUT_CONNECT_MSECS = 5000;
    public static int BRIVERO_WS_TIMEOUT_DATA_MSECS = 15000;
    public static int BRIVERO_WS_TIMEOUT_LOOPBACK_MSECS = 5000;
    public static int BRIVERO_WS_TIMEOUT_REQUEST = 20000;
}
