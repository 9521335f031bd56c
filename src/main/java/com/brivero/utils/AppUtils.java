package com.brivero.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.BriveroRadio;
import com.brivero.sdk.PlayStatus;

/**
 * Radio-wide helpers: the signed-in account as the settings hold it (username, account id and
 * tier, written at login), the client id the app gives, and error reporting.
 */
public class AppUtils {
    protected static Log log = LogFactory.getLog(AppUtils.class);

    private static String sClientId;
    private static long sLastUserActionTime = System.currentTimeMillis();

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void catchException(Throwable t) {
        log.error("caught " + t + "\n" + StrUtils.getStackTraceAsString(t));
    }

    /**
     * Logs a caught error (an Error, not an Exception) with its stack trace.
     */
    public static void catchError(Error e) {
        log.error("caught error " + e + "\n" + StrUtils.getStackTraceAsString(e));
    }

    /**
     * Shows a short message on screen; callable from any thread.
     */
    public static void toast(final String message) {
        final Context context = PlatformApp.getApplicationContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The signed-in username; empty before PlatformApp.init, when the settings cannot be read yet
     * (the log asks for it from the first line on).
     */
    public static String getUsername() {
        if (PlatformApp.getApplicationContext() == null) {
            return "";
        }
        return new PlatformSettings().getString("username", "");
    }

    public static String getAccountId() {
        return new PlatformSettings().getString("accountId", "");
    }

    /**
     * The account's subscription tier; 0 while nobody is signed in.
     */
    public static int getTier() {
        return new PlatformSettings().getInteger("tier", 0);
    }

    public static void setClientID(String clientId) {
        sClientId = clientId;
    }

    /**
     * Notes a listener action now, restarting the idle time.
     */
    public static void resetIdleTime() {
        sLastUserActionTime = System.currentTimeMillis();
    }

    /**
     * True while the radio plays or fetches a track to play.
     */
    public static boolean isPlaying(BriveroRadio radio) {
        PlayStatus status;
        synchronized (radio.getPlayState()) {
            status = radio.getPlayState().playState;
        }
        return status == PlayStatus.PLAYING || status == PlayStatus.BUFFERING;
    }

    public static boolean isPaused(PlayStatus status) {
        return status == PlayStatus.PAUSED;
    }

    /**
     * Asks the radio for the account's station list again (after the stations changed).
     */
    public static void updateStationLists() {
        BriveroRadio radio = BriveroRadio.Factory.getBriveroRadio();
        if (radio != null) {
            radio.getStationList(false);
        }
    }

    /**
     * The build configuration the radio was first installed with, kept across updates.
     */
    public static BuildInfo.Configuration getOriginalBuildConfiguration() {
        PlatformSettings settings = new PlatformSettings();
        String original = settings.getString("original_build_configuration", "");
        for (BuildInfo.Configuration configuration : BuildInfo.Configuration.values()) {
            if (configuration.name().equals(original)) {
                return configuration;
            }
        }
        settings.setString("original_build_configuration", BuildInfo.CONFIG.name());
        return BuildInfo.CONFIG;
    }
}
