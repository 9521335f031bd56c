package com.brivero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivero.mobile.util.Log;
import com.brivero.mobile.util.LogFactory;
import com.brivero.platform.application.PlatformApp;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.BriveroRadio;
import com.brivero.global.Constants;
import com.brivero.sdk.PlayStatus;
import com.brivero.sdk.playable.Station;

import java.security.MessageDigest;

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

    /**
     * An int that threads share.
     */
    public static class SafeInteger {
        private int mValue;

        public SafeInteger(int value) {
            mValue = value;
        }

        public synchronized int get() {
            return mValue;
        }

        public synchronized void set(int value) {
            mValue = value;
        }
    }

    /**
     * Logs a broken assumption with where it was made; the caller goes on.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            log.error("assertion failed\n" + StrUtils.getStackTraceAsString(new Throwable()));
        }
    }

    public static void setAccountId(String accountId) {
        PlatformSettings settings = new PlatformSettings();
        settings.setString("accountId", accountId);
        settings.commit();
    }

    public static String getPassword() {
        return new PlatformSettings().getString("password", "");
    }

    /**
     * True while the account is the anonymous one the credential login gives.
     */
    public static boolean inAnonymousLogin() {
        String username = getUsername();
        return StrUtils.safeEmpty(username) || username.equalsIgnoreCase("Anonymous");
    }

    public static boolean getExplicit() {
        return new PlatformSettings().getBoolean("explicit", false);
    }

    public static String getClientID() {
        return sClientId;
    }

    public static String getSite() {
        return Constants.BRIVERO_SITE_ID.get();
    }

    /**
     * The stream format the radio asks for.
     */
    public static String getAudioFormat() {
        return new PlatformSettings().getString("audioFormat", "mp3");
    }

    /**
     * The id the server gave this device for offline play; empty until it is registered.
     */
    public static String getCacheDeviceId() {
        return new PlatformSettings().getString("cacheDeviceId", "");
    }

    public static String getOriginalDistributorId() {
        return getOriginalBuildConfiguration().getDistributorId();
    }

    public static String getUserAgent() {
        return "Brivero/" + StrUtils.safeStr(PlatformApp.getAppVersionName()) + " (Android " + android.os.Build.VERSION.RELEASE
                + "; " + android.os.Build.MODEL + ")";
    }

    /**
     * The bare host of a domain: "www.brivero.com" and "brivero" both give "brivero".
     */
    public static String getDomainHost(String domain) {
        String host = domain;
        int dot = host.indexOf('.');
        if (dot >= 0 && host.indexOf('.', dot + 1) >= 0) {
            host = host.substring(dot + 1);
        }
        return host.endsWith(".com") ? host.substring(0, host.length() - ".com".length()) : host;
    }

    /**
     * True when the check kept under key is due: more than intervalMsecs since it was last due.
     * Marks it done now.
     */
    public static boolean getLastCheckTime(String key, long intervalMsecs) {
        PlatformSettings settings = new PlatformSettings();
        long now = System.currentTimeMillis();
        if (now < settings.getLong(key, 0) + intervalMsecs) {
            return false;
        }
        settings.setLong(key, now);
        settings.commit();
        return true;
    }

    public static boolean isValidWSToken(String wsToken) {
        return !StrUtils.safeEmpty(wsToken);
    }

    /**
     * The query with a time and a digest of it, the client and the time appended, so the server
     * can tell a whole request from a changed one.
     */
    public static String signClientRequest(String query) {
        String signed = query + "&ts=" + TimeUtils.nowSecs();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((signed + StrUtils.safeStr(sClientId)).getBytes("UTF-8"));
            StringBuilder sig = new StringBuilder();
            for (byte b : hash) {
                sig.append(String.format("%02x", b & 0xff));
            }
            return signed + "&sig=" + sig;
        } catch (Exception e) {
            catchException(e);
            return signed;
        }
    }

    /**
     * Entity ids have the form "stations/&lt;account id&gt;/&lt;number&gt;" (or "playlists/..."); these
     * give the two numbers, 0 when missing.
     */
    public static int getEntityAccountId(String entityId) {
        String[] parts = StrUtils.safeStr(entityId).split("/");
        return parts.length >= 3 ? StrUtils.safeParseInt(parts[parts.length - 2], 0) : 0;
    }

    public static int getEntityCoreId(String entityId) {
        String[] parts = StrUtils.safeStr(entityId).split("/");
        return StrUtils.safeParseInt(parts[parts.length - 1], 0);
    }

    public static boolean isStationId(String entityId) {
        return StrUtils.safeStr(entityId).startsWith("stations/");
    }

    public static boolean isPlaylistId(String entityId) {
        return StrUtils.safeStr(entityId).startsWith("playlists/");
    }

    /**
     * Core stations are the server's own, under account 0.
     */
    public static boolean isCoreStation(String stationId) {
        return isStationId(stationId) && getEntityAccountId(stationId) == 0;
    }

    public static boolean isLiveStreamStation(String type) {
        return "stream".equalsIgnoreCase(type);
    }

    public static boolean isLiveStreamStation(Station station) {
        return isLiveStreamStation(station.type);
    }

    public static boolean isNewsStation(Station station) {
        return StrUtils.safeStr(station.type).toLowerCase().startsWith("news");
    }

    public static boolean isNewsCustomStation(Station station) {
        return isNewsStation(station) && !isCoreStation(station.getId());
    }

    public static boolean isSportsCustomSportsStation(Station station) {
        return "EspnSports".equals(station.type);
    }

    public static boolean isSportsCustomTalkStation(Station station) {
        return "EspnTalk".equals(station.type);
    }

    public static boolean isSportsCustomStation(Station station) {
        return isSportsCustomSportsStation(station) || isSportsCustomTalkStation(station);
    }

    public static boolean isStyleCustomStation(Station station) {
        return "style".equalsIgnoreCase(station.type);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void unloadBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
