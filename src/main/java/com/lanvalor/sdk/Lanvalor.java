package com.lanvalor.sdk;

import lib.bundled.core.internal.view.ContentFrame;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;

public class Lanvalor {

    /**
     * Until initialize runs, getAppId returns this demo ID.
     */
    private static String appId = "<DEMO_APP_ID>";

    private static final String TAG = Lanvalor.class.getSimpleName();

    /**
     * Defaults to false. Only setLocationPermissionEnabled changes it.
     */
    private static boolean locationPermissionEnabled = false;


    public static void endPageView(){
        PageViewTracker.endPageView();
    }


    /**
     * @return The current application ID
     */
    public static String getAppId() {
        return appId;
    }

    public static String getVersion(){
        return "4.1.2";
    }

    public static int getVersionCode(){
        return 87;
    }

    /**
     * Stores the application ID and starts SDK initialization; does nothing if the SDK
     * is already initialized.
     *
     * @param apiKey The application ID
     * @param ctx    The application context
     */
    public static void initialize(String apiKey, Context ctx) {
        // Later calls return here. A second call with a different apiKey leaves the first ID in
        // place and does not start initialization again.
        if (SdkStatus.isInitialized()){
            YMLogger.w(TAG, "SDK is already initialized");
            return;
        }
        // The demo ID is still accepted. This check only adds a warning.
        if ("<DEMO_APP_ID>".equals(apiKey)) {
            YMLogger.w(TAG, "Using the demo application ID.  Ask your Examplead account manager for an appropriate app ID for production.");
        }
        // Set before start is called, so any getAppId read during startup sees the new ID.
        appId = apiKey;
        InitializationService.start(ctx);
    }

    public static boolean isLocationPermissionEnabled() {
        return locationPermissionEnabled;
    }

    /**
     * Passes the content frame rectangle on to the SDK.
     *
     * @param frame the content frame rectangle
     */
    public static void setContentFrame(Rect frame) {
        ContentFrame.setFrame(frame);
    }

    /**
     * Passes a location update on to the SDK.
     */
    public static void setLocation(Location location) {
        LocationUpdater.update(location);
    }

    /**
     * @param locationPermissionEnabled whether location permission is enabled for the SDK
     */
    public static void setLocationPermissionEnabled(boolean locationPermissionEnabled) {
        Lanvalor.locationPermissionEnabled = locationPermissionEnabled;
    }

    public static void startPageView(){
        PageViewTracker.startPageView();
    }

}
