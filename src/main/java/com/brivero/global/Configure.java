package com.brivero.global;

/**
 * Process-wide feature switches and tunables. Flags backed by Constants are read once, when this
 * class initializes, and any field not marked final can be changed at runtime.
 */
public class Configure {

    /**
     * If true then we have Airbiquity features enabled
     */
    public static boolean Airbiquity = Constants.FEATURE_AIRBIQUITY.get();

    /**
     * If true, then you can play the most recently played tracks, else false
     */
    public static boolean AllowTracksInRecentlyPlayed = false;

    public static boolean AnonAds = false;

    public static int RandomBlackout = 0;

    /**
     * Feature NCAA For Mobile
     */
    public static boolean FeatureNCAAForMobile = true;

    /**
     * This compile-time constant is inlined into the code that reads it, so changing it means
     * recompiling that code.
     */
    public static final boolean CRASH_LOGGING = true;

    public static String Carrier = "";

    public static String PhoneNumber = "";

    public static boolean DataIntensiveDialog = true;

    /**
     * If nonzero, overrides the AreYouStillListening interval.
     */
    public static int AreYouStillListeningOverride = 0;

    public static boolean RemoteControlClient = true;

    /**
     * Feature Flurry
     */
    public static boolean Flurry = false;

    public static boolean LocalMediaServer = false;

    public static int MaxReconnectingTimeSecs = 10;
    public static int MaxReconnectingCount = 3;

    public static boolean FeatureHTCSenseUI = false;
    /**
     * Feature LiveStream
     */
    public static boolean FeatureLiveStream = true;
    public static int LiveStreamPingPeriodSecs = 60;

    /**
     * Feature T-Mobile Premium Trial
     */
    public static boolean FeatureTMobilePremiumTrial = true;

    public static boolean ShutdownDialog = false;

    public static boolean FakeFirstRunNewVersion = false;

    public static String SmuaVersion = "5";

    public static boolean WriteInternalStorageToSDCard = false;

    public static String ConnectionSimulatorArgs = "";

    public static int ConnectionLostUserExpectationInSeconds = 15;

    public static boolean FakeConnectionLost = false;
    public static boolean FakeConnectionReconnect = false;
    public static boolean FakeSlowConnection = false;
    public static boolean FakeBadUrl = false;
    public static int FakeBadUrlOdds = 3;
    public static boolean FakeBeingUnplugged = false;

    public static boolean Debuggable = true;

    public static boolean Tablet = false;
    /**
     * Each get() result is unboxed while the class initializes. If it returns null or a
     * non-Boolean, initialization fails and Configure cannot be used.
     */
    public static boolean PushNotification = Constants.FEATURE_PUSH_NOTIFICATION.get();
    public static boolean JumpTap = Constants.FEATURE_JUMP_TAP.get();
    public static boolean Millennial = Constants.FEATURE_MILLENNIAL.get();
    public static boolean MobileAppTracker = Constants.FEATURE_MOBILE_APP_TRACKER.get();

    public static int PrefetchingBufferingPercent = 80;
    public static int PrefetchingPlaybackElapsedMsecs = 5000;
    /**
     * Session.FordSYNC is a separate field that starts false. Nothing here keeps the two fields in
     * step.
     */
    public static boolean FordSYNC = Constants.FEATURE_FORDSYNC.get();

    public static int DefaultPrefetching = 1;

    public static String Domain = "";
    public static boolean CustomNewsStation = true;
    /**
     * One shared array: a write to any element is seen by every reader.
     */
    public static String[] FacebookPermissions = {"email", "publish_actions", "publish_stream",
            "user_birthday", "user_actions.music", "friends_actions.music"};
}
