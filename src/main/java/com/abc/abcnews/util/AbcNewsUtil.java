/*
 * Static helpers shared across the app: sync-account setup and legacy migration, storage and
 * overlay permission prompts, JSON conversion, screen and view sizing, preference lookups, handing
 * video items to the cast manager, and a background advertising-id lookup. The sync, theme, font
 * and section-cache helpers read and write the "abc_news" preferences file, while the permission
 * helpers keep their own flags in a separate "PERMISSION_REQUEST" file. JSON goes through one
 * shared Gson that routes ItemsModel through NewsItemJsonDeserializer. For casting, VideoItems
 * become MediaInfo bundles plus a parallel URL list, which are passed to the AbcCastManager
 * singleton before playChromecast is called. getAdvertisingId returns null until a thread started
 * by invokeGetAdvertisingId has stored a value.
 */
package com.abc.abcnews.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.legacy.LegacyService;
import com.abc.abcnews.model.NewsItemJsonDeserializer;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.views.IntegratedVideoView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Utility class for the application.
 */
public class AbcNewsUtil {

    /**
     * Full class name, used as the tag for every Log call in this class.
     */
    private static String TAG = AbcNewsUtil.class.getName().toString();

    // the account name assigned to the sync account
    private static final String SYNC_ACCOUNT_NAME = "ABCNewsAccount";

    // type of the sync account
    private static final String SYNC_ACCOUNT_TYPE = "com.abc.abcnews.accounttype";

    // content provider name is the same as application package name.
    private static final String CONTENT_PROVIDER_AUTHORITY = "com.abc.abcnews";

    // sync intervals in seconds
    private static final long SYNC_FREQUENCY_30_MINUTES = 30 * 60L; // in seconds
    /**
     * Periods are in seconds because ContentResolver.addPeriodicSync takes seconds: 4 * 60 * 60 =
     * 14,400 here and 30 * 60 = 1,800 for the 30-minute constant.
     */
    private static final long SYNC_FREQUENCY_4_HOUR = 4 * 60 * 60L; // in seconds

    /**
     * PERMISSION_REQUEST is also the name of the preferences file holding the two permission keys
     * below, kept apart from the "abc_news" file.
     */
    public static final String PERMISSION_REQUEST = "PERMISSION_REQUEST";
    public static final String PERMISSION_DATE = "PERMISSION_DATE";
    public static final String PERMISSION_FIRST_TIME = "PERMISSION_FIRST_TIME";

    /**
     * One Gson is shared by both fromJson overloads and toJson; Gson instances are thread-safe, so
     * static sharing across callers is fine.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(ItemsModel.class, new NewsItemJsonDeserializer())
            .create();
    /**
     * 24 * 3600 * 1000 = 86,400,000, which still fits in an int without overflow.
     */
    public static final int DAY_IN_MILISECONDS = 24 * 3600 * 1000;
    public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;

    /**
     * Written by the background thread in invokeGetAdvertisingId and read by getAdvertisingId;
     * volatile makes the written value visible to other threads.
     */
    private static volatile String mAdvertisingId;
    private static final String SECURE_SALT = "YOUR_SECURE_SALT";
    /**
     * Lookup table indexed by a 4-bit nibble (0 to 15), giving uppercase hex digits.
     */
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private static final String AMAZON = "Amazon";
    private static final String BLACKBERRY = "Blackberry";

    /**
     * Creates the sync account on first run: registers it, marks it syncable with automatic sync,
     * schedules a 4-hour periodic sync, stores matching preferences and requests an immediate
     * sync. If the account already exists but "prefSyncFix" is still false, it instead schedules a
     * 30-minute periodic sync once. New accounts get "prefSyncFix" set to true, so the 30-minute
     * branch never runs for them on later calls.
     */
    public static void setupSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        AccountManager accountManager = AccountManager.get(context);
        // The account only counts as present if both the type and the name match (see
        // accountExists).
        boolean setupComplete = accountExists(context);
        // Account equality is based on name and type, so this new object refers to the same
        // account on the device when one already exists.
        Account account = new Account(SYNC_ACCOUNT_NAME, SYNC_ACCOUNT_TYPE);
        // The stored "prefSyncInterval" is in minutes (240 = 4 hours, 30 = 30 minutes), unlike the
        // second-based constants. Values are written with commit(), so they are on disk before the
        // method returns.
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);

        // If the account doesn't exist, add it to the device.
        if (!setupComplete) {

            //Create Account
            if (accountManager.addAccountExplicitly(account, "", null)) {
                // Inform the system that this account supports syncing
                ContentResolver.setIsSyncable(account, CONTENT_PROVIDER_AUTHORITY, 1);
                // Inform the system that this account is eligible for auto sync when the network is up
                ContentResolver.setSyncAutomatically(account, CONTENT_PROVIDER_AUTHORITY, true);
                // Recommend a schedule for automatic synchronization. The system may modify this based
                // on other scheduled syncs and network utilization.
                ContentResolver.addPeriodicSync(account, CONTENT_PROVIDER_AUTHORITY, new Bundle(), SYNC_FREQUENCY_4_HOUR);

                //Default sync interval to 4 hours
                sharedPreferences.edit().putInt("prefSyncInterval", 240).commit();
                //Sync enabled by default
                sharedPreferences.edit().putBoolean("prefSyncEnabled", true).commit();
                //Sync Fix Initialization to true
                sharedPreferences.edit().putBoolean("prefSyncFix", true).commit();
            }

            //Request immediate sync after account creation
            ContentResolver.requestSync(account, CONTENT_PROVIDER_AUTHORITY, new Bundle());
        } else if (!sharedPreferences.getBoolean("prefSyncFix", false)) {
            //Existing account that has not had the sync fix applied yet
            sharedPreferences.edit().putBoolean("prefSyncFix", true).commit();
            //Add Periodic sync to 30 minutes instead of default (4hr)
            ContentResolver.addPeriodicSync(account, CONTENT_PROVIDER_AUTHORITY, new Bundle(), SYNC_FREQUENCY_30_MINUTES);
            //Modify sync interval and mark that enabled, to correspond to above
            sharedPreferences.edit().putInt("prefSyncInterval", 30).commit();
            //Sync enabled
            sharedPreferences.edit().putBoolean("prefSyncEnabled", true).commit();
        }
    }

    /**
     * Starts LegacyService on every call until "prefLegacyMigrationComplete" is true in
     * "abc_news"; nothing in this method sets that flag.
     */
    public static void attemptLegacyMigration(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        boolean migrationComplete = sharedPreferences.getBoolean("prefLegacyMigrationComplete", false);
        Log.i(TAG, "Legacy migration complete: " + migrationComplete);
        if (!migrationComplete) {
            Log.i(TAG, "Legacy migration: starting service");
            context.startService(new Intent(context, LegacyService.class));
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button is OK, so the system storage permission
     * request is made only when the user taps it. The result is delivered to the activity's
     * onRequestPermissionsResult with PERMISSIONS_REQUEST_WRITE_STORAGE.
     */
    private static void requestStoragePermission(final Activity activity) {
        TextView title = new TextView(activity);
        title.setText(R.string.permission_title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setPadding(20, 50, 20, 0);
        title.setTextSize(18f);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_message)
                .setCustomTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }
                });
        // The message view exists only after show() has built the dialog, so the lookup and
        // centering must come after this call.
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * shouldShowRequestPermissionRationale is true only after the user has denied the permission
     * before without choosing never to be asked again; otherwise nothing is shown.
     */
    public static void requestStoragePermissionIfShouldShow(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission(activity);
        }
    }

    /**
     * Shows the explanation dialog once per install. The flag is cleared right after the dialog
     * appears, not after the user answers.
     */
    public static void requestStoragePermissionIfFirstTime(Activity activity) {
        boolean firstTime = isFirstTimeRequestStoragePermission(activity.getApplicationContext());
        if (firstTime) {
            requestStoragePermission(activity);
            // Uses apply(), which writes to disk in the background; the in-memory value is updated
            // at once, so an immediate second call already sees false.
            saveFirstTimePermissionRequest(activity.getApplicationContext());
        }
    }

    /**
     * True when more than a day has passed since the saved time. With no saved time the default 0
     * makes the difference the whole epoch time, so it returns true.
     */
    private static boolean shouldShowAgain(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PERMISSION_REQUEST", Context.MODE_PRIVATE);
        long last = sharedPreferences.getLong(PERMISSION_DATE, 0);
        return (System.currentTimeMillis() - Long.valueOf(last)) > DAY_IN_MILISECONDS;
    }

    /**
     * Defaults to true when the key has never been written, which is what marks the first request.
     */
    private static boolean isFirstTimeRequestStoragePermission(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PERMISSION_REQUEST", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PERMISSION_FIRST_TIME, true);
    }

    private static void saveTimeForPermissionPopUp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERMISSION_REQUEST, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(PERMISSION_DATE, System.currentTimeMillis()).apply();
    }

    private static void saveFirstTimePermissionRequest(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERMISSION_REQUEST, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PERMISSION_FIRST_TIME, false).apply();
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is anything other than granted.
     */
    public static boolean hasNoStoragePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks for an account of SYNC_ACCOUNT_TYPE whose name equals SYNC_ACCOUNT_NAME; returns false
     * when there are none or none match.
     */
    public static boolean accountExists(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(SYNC_ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].name.equals(SYNC_ACCOUNT_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns def for any unparsable input, including null, which Integer.parseInt rejects with
     * NumberFormatException. For example, parseInt("12a", 5) gives 5.
     */
    public static int parseInt (String num, int def) {
        try {
            return (Integer.parseInt(num));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Each byte becomes two uppercase hex characters. For example, byte -81 masks to 175 (0xAF),
     * so 175 >>> 4 = 10 gives 'A' and 175 & 0xf = 15 gives 'F'.
     */
    public static String bytesToHexArray(byte[] bytes) {
        char[] newChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            newChars[i * 2] = HEX_ARRAY[v >>> 4];
            newChars[i * 2 + 1] = HEX_ARRAY[v & 0xf];
        }

        return new String(newChars);
    }

    /**
     * Hashes the string together with the salt using SHA-256 and returns it as uppercase hex.
     * @param inString the string to hash
     * @return the hex encoded digest
     * @throws NoSuchAlgorithmException
     */
    public static String digestString(String inString) throws NoSuchAlgorithmException {

        // SHA-256 always gives 32 bytes, so the returned hex string is 64 characters long.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The salt is appended after the input before hashing. getBytes() uses the platform
        // default charset.
        md.update((inString + SECURE_SALT).getBytes());
        byte[] digest = md.digest();
        return bytesToHexArray(digest);
    }

    /**
     * @param reader  reader to be passed where one can generally use with {@link Gson}
     * @param type    type of the class to be converted to
     * @param <T>     type of the class to be converted to
     * @return the converted object, or null if parsing failed
     */
    public static <T> T fromJson(Reader reader, Class<T> type) {
        T result;
        try {
            // Any exception from Gson, whether malformed JSON or a reader failure, is logged at
            // debug level and turned into a null return, so callers must check for null.
            result = gson.fromJson(reader, type);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return result;
    }

    /**
     * @param json Json to be converted to
     * @param type type of the class to be converted to
     * @param <T>  type of the class to be converted to
     * @return the converted object, or null if parsing failed
     */
    public static <T> T fromJson(String json, Class<T> type) {
        T result;
        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            return null;
        }
        return result;
    }

    /**
     * @param object the object to be serialized to JSON
     * @param <T>    type of the class to be converted to
     * @return the JSON string
     */
    public static <T> String toJson(Object object) {
        // The type parameter T is not used; serialization is driven by the runtime class of
        // object.
        return gson.toJson(object);
    }

    /**
     * Null and empty lists are both treated as empty.
     */
    public static boolean isNotEmpty(List<?> list) {
        return !(list == null || list.isEmpty());
    }

    public static boolean isEmpty(List<?> list) {
        return !isNotEmpty(list);
    }

    /**
     * Valid positions are 0 to size - 1. For a list of size 3, position 3 gives false, as does any
     * position on a null or empty list.
     */
    public static <T> boolean isValidPosition(List<T> list, final int position) {
        return isNotEmpty(list) && position >= 0 && position < list.size();
    }

    /**
     * Parses a decimal number string and truncates it to an int, or returns 0 if it cannot be parsed
     * @param stringIntNum
     * @return
     */
    public static int stringDoubleToInt(final String stringIntNum) {
        try {
            // Parses as double, then truncates toward zero: "3.99" gives 3 and "-3.9" gives -3.
            // Unparsable text returns 0.
            return Double.valueOf(stringIntNum).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !(map == null || map.isEmpty());
    }

    /**
     * Checks that the url is non-empty and can be parsed by {@link okhttp3.HttpUrl#parse(String)}
     * @param url
     * @return
     */
    public static boolean isValidUrl(String url) {
        // Both checks must pass. HttpUrl.parse returns null for strings it cannot parse, such as
        // ones without an http or https scheme.
        return StringUtils.isNonEmpty(url) && HttpUrl.parse(url) != null;
    }

    public static int getScreenWidthInPixels() {
        // Uses the system Resources, so the metrics do not depend on any activity or context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads the size from the activity's default display with Display.getSize.
     */
    public static int getScreenWidthInPixels(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Despite its name, returns a Point holding both width (x) and height (y) of the default
     * display.
     */
    public static Point getScreenHeight(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

	/**
	 * Converts a DP value to pixels.
	 */
	public static int getPixelsForDPValue(final Context context, final int value) {
		// Returns 0 when context is null. Otherwise it truncates value times density: 16 dp at
		// density 2.625 gives 42.0, so 42 px.
		int pixels = 0;
		if (context != null) {
			final float density = context.getResources().getDisplayMetrics().density;
			pixels = (int) (value * density);
		}
		return pixels;
	}

    public static boolean isDarkThemeEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // Reads "dark_theme_default" from "abc_news", defaulting to false.
        return (sharedPreferences.getBoolean("dark_theme_default", false)) ? true : false;
    }

    /**
     * Removes the cached entry stored under "prefSection" plus the section id. commit() makes the
     * removal synchronous.
     */
    public static void clearSectionCache(Context context, String sectionID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("prefSection" + sectionID);
        editor.commit();
    }

    public static String getDisplayName(final String text, final String displayName) {

        // Prefers displayName and falls back to text only when displayName is null or empty.
        if (StringUtils.isEmptyOrNull(displayName)) {
            return text;
        } else {
            return displayName;
        }
    }


    /**
     * Chromecast is currently disabled.
     *
     * @param context
     * @return
     */
    public static final boolean isChromecastSupported(Context context) {
        // Always returns false, whatever the context.
        return false;
    }

    public static final boolean isAmazonMarket(Context context) {
        // Compares Build.MANUFACTURER case-insensitively with the two manufacturer constants.
        return(AMAZON.equalsIgnoreCase(Build.MANUFACTURER)
                || BLACKBERRY.equalsIgnoreCase(Build.MANUFACTURER));
    }

    /**
     * When not fullscreen, the player gets the full display width and height. When fullscreen, it
     * gets the full width and a 16:9 height: a width of 1080 gives 1080 * 9 / 16 = 607.
     */
    public static void adjustChromcastPlayerSize(boolean fullscreen, View videoPlayerView, Activity mCurrentActivity) {
        // Get the width of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        mCurrentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        //Full screen video, use whole device width and 16:9 aspect ratio for video height.
        if (fullscreen) {
            screenWidth = metrics.widthPixels;
            screenHeight = screenWidth * 9 / 16;
        }

        // Size the player view to the computed dimensions
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        if (videoPlayerView != null) {
            // A null view is skipped, so the metrics are still computed but have no effect.
            videoPlayerView.setLayoutParams(rp);
        }
    }

    // 16:9 height for the given width
    public static int getHeightBasedOnAspectRatio(int width) {
        // Integer division truncates: 1080 gives 9720 / 16 = 607.
        return width * 9 / 16;
    }


    /**
     * Walks the array, skipping null entries. Each usable item becomes a MediaInfo bundle with
     * three extras: analytics, guid and an extra hit URL. The bundle goes into bundleList, and its
     * URL goes into urlList at the same index, so the two lists stay parallel.
     */
    public static void processAndStoreVideoItems(VideoItem[] videoItems, String section, String contentType, boolean isLive) {
        List<Bundle> bundleList = new ArrayList<>(videoItems.length);
        List<String> urlList = new ArrayList<>(videoItems.length);
        int videoLength = videoItems.length;
        int i = 0;
        int validVideoCount = 0;
        while (i < videoLength) {
            VideoItem trackCurrent = videoItems[i];
            //Media Track may be null if continuing through array.
            if (trackCurrent != null) {
                //Store Media object as Bundle.
                MediaInfo mediaInfo = processVideoItem(trackCurrent, section, contentType, isLive);
                Bundle mediaBundle = Utils.mediaInfoToBundle(mediaInfo);
                if (mediaBundle != null) {
                    mediaBundle.putString("abc_news_analytics", videoItems[i].getVideoRenditionAnalytics());
                    mediaBundle.putLong("daily_rewind_guid", videoItems[i].getGuid());
                    mediaBundle.putString("chromecast_extra_hit_url", videoItems[i].getExtraAnalyticsUrlForChromecast());
                    // validVideoCount is the next free index, so items are added in order with no
                    // gaps even when entries are skipped.
                    bundleList.add(validVideoCount, mediaBundle);
                    urlList.add(validVideoCount, mediaBundle.getString(AbcCastManager.getUrlKey()));
                    validVideoCount += 1;
                }
            }
            i++;
        }

        //Trim the lists down to the valid items
        if (validVideoCount < i) {
            bundleList = bundleList.subList(0, validVideoCount);
            urlList = urlList.subList(0, validVideoCount);
        }

        //Hand the lists to the cast manager.
        AbcCastManager.getInstance(AbcNewsApplication.getStaticApplicationContext()).setMediaBundles(bundleList, urlList);
    }

    /**
     * Returns null when the item has no Cast URL for this live/section pair. Otherwise it builds a
     * TV-show MediaInfo with the title, a fixed subtitle, the thumbnail when present, and a stream
     * type chosen from isLive.
     */
    public static MediaInfo processVideoItem(VideoItem trackCurrent, String section, String contentType, boolean isLive) {
        String url = trackCurrent.getUrlForChromecast(isLive, section);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Live items use STREAM_TYPE_LIVE; all others use STREAM_TYPE_BUFFERED.
        int streamType = isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, trackCurrent.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "ABC News");

        String thumbnailUrl = trackCurrent.getThumbnail();
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            mediaMetadata.addImage(new WebImage(Uri.parse(thumbnailUrl)));
            mediaMetadata.addImage(new WebImage(Uri.parse(thumbnailUrl)));
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setContentType(contentType)
                .setStreamType(streamType)
                .setMetadata(mediaMetadata)
                .build();

        return mediaInfo;
    }

    /**
     * Does nothing on devices matched by isAmazonMarket or at API level 17 and below. Otherwise
     * the items are always stored first, then the local player or the cast player is shown.
     */
    public static void storeVideoItemsAndPlayChromecast(
            Context context, VideoItem[] mediaTracks, String section,
            String contentType, boolean isLive, IntegratedVideoView mVideoView,
            View mVideoPlayerView) {

        // Cast only on non-Amazon devices with apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1
        int apiLevel = Build.VERSION.SDK_INT;
        // Does nothing on devices matched by isAmazonMarket, or at API level JELLY_BEAN_MR1 and below.
        if (!AbcNewsUtil.isAmazonMarket(context) && apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            processAndStoreVideoItems(mediaTracks, section, contentType, isLive);
            AbcCastManager castManager = AbcCastManager.getInstance(context);
            VideoCastManager videoCastManager = castManager.getVideoCastManager();
            // Only an existing, unconnected VideoCastManager keeps local playback. A null manager
            // falls into the else branch, just like a connected one.
            if (videoCastManager != null && !videoCastManager.isConnected()) {
                mVideoView.setVisibility(View.VISIBLE);
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.setVisibility(View.GONE);
                }
            } else {
                // Local playback is paused and hidden before cast playback starts, so audio does
                // not play twice.
                mVideoView.pausePlayback();
                mVideoView.setVisibility(View.GONE);
                if (mVideoPlayerView != null) {
                    mVideoPlayerView.setVisibility(View.VISIBLE);
                }
                // The position comes from the cast manager's current media position and is passed
                // straight to playChromecast.
                int position = AbcCastManager.getInstance(context).getMediaCurrentPosition();
                playChromecastVideo(position);
            }
        }
    }

    public static void playChromecastVideo(int position) {
        AbcCastManager.getInstance(AbcNewsApplication.getStaticApplicationContext()).playChromecast(position);
    }

    /**
     * Inserts at position when it is within the list; otherwise appends. For a list of size 3,
     * position 1 inserts at index 1, while position 3 or 5 appends at index 3. Returns the same
     * list it was given, now changed.
     */
    public static <T> List<T> addItemAtPosition(List<T> list, int position, T item) {
        if (list.size() > position) {
            list.add(position, item);
        } else {
            list.add(item);
        }
        return list;
    }

    public static String getAdSupportedUrl(String url, VideoItem videoItem) {
        List<String> playList = VideoItemUtil.getUrlPlaylistHelper(url,videoItem,true);
        // Takes the first entry of the ad-enabled playlist, or returns an empty string when the
        // playlist is null or empty.
        return isNotEmpty(playList) ? playList.get(0) : "";
    }

    /**
     * Splits total seconds into hours, minutes and seconds. For example, 3725 gives hours 1, min
     * 2, secs 5 and so "1:02:05", while 125 gives "02:05" because there are no hours.
     */
    public static String getFormattedVideoDuration(int seconds) {
        int secs = seconds % 60;
        int min = (seconds / 60) % 60;
        int hours = (seconds / 60) / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, min, secs).toString();
        } else {
            return String.format("%02d:%02d", min, secs).toString();
        }
    }

    /**
     * Resolves the theme's action bar size in pixels, or 0 if it is not set.
     *
     * @param context
     * @return
     */
    public static int getActionBarSize(Context context) {
        int height = 0;
        if (context != null) {
            final TypedValue typedValue = new TypedValue();
            // resolveRefs is true, so a theme attribute pointing to a dimension resource is
            // followed. complexToDimensionPixelSize then converts the value to whole pixels for
            // this display.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                height = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
            }
        }
        return height;
    }

    /**
     * Calls ContextThemeWrapper.getThemeResId by reflection on the activity. Any reflective
     * failure is logged and leaves the result at 0.
     */
    public static int getThemeResId(Activity activity) {
        int result = 0;
        try {
            Method getThemeResId = ContextThemeWrapper.class.getMethod("getThemeResId");
            getThemeResId.setAccessible(true);
            result = (Integer) getThemeResId.invoke(activity);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Failed to get theme resource ID", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to get theme resource ID", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed to get theme resource ID", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Failed to get theme resource ID", e);
        }
        return result;
    }

    public static void applyFontSize(Context context, TextView view){
        SharedPreferences storedPrefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // AbcPreferences.FONT_SMALL, FONT_NORMAL (the default), FONT_LARGE and FONT_EXTRA_LARGE are the
        // sizes. Any other stored value falls back to normal.
        int newSize = storedPrefs.getInt("font_size", AbcPreferences.FONT_NORMAL);
        if (newSize == AbcPreferences.FONT_SMALL) {
            //Small
            int s = (int) context.getResources().getDimension(R.dimen.font_small);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
        } else if (newSize == AbcPreferences.FONT_LARGE) {
            //Large
            int l = (int) context.getResources().getDimension(R.dimen.font_large);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, l);
        } else if (newSize == AbcPreferences.FONT_EXTRA_LARGE) {
            int el = (int) context.getResources().getDimension(R.dimen.font_extra_large);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, el);
        } else {
            //Normal
            int n = (int) context.getResources().getDimension(R.dimen.font_normal);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, n);
        }
    }

    /**
     * getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so the
     * lookup runs on a new thread. Each call starts another thread, and the last one to finish
     * sets the stored value.
     */
    public static void invokeGetAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException e) {
                    // Error connecting to Google Play services.
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                final String id;
                // A failed lookup or limited ad tracking stores null, which overwrites any id
                // saved by an earlier call.
                if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
                    id = null;
                    // No info, or the user has opted-out
                } else {
                    id = adInfo.getId();
                }
                mAdvertisingId = id;
            }
        }).start();
    }

    /**
     * Returns null until a lookup has finished with an id.
     */
    public static String getAdvertisingId() {
        return mAdvertisingId;
    }

    public static int getNavigatorButtonsHeightInPixels(final Context mContext) {
        int result = 0;
        // Looks up the framework dimension by name. A resource id of 0 means it was not found, and
        // the method then returns 0. The value comes from resources, not from whether a bar is
        // actually on screen.
        int resourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getStatusBarHeightInPixels(final Context mContext) {
        int result = 0;
        // Same lookup as the navigation-bar method, using the framework "status_bar_height"
        // dimension.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // The top of the visible display frame sits just below the status bar
    public static int getStatusBarHeightInPixels(Window window) {
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Shows a non-cancelable dialog. On OK it opens the system overlay-permission screen for this
     * package. The outcome arrives in the activity's onActivityResult under requestID.
     */
    public static void requestDrawOnTopPermission(final Activity activity, final int requestID){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI limits the settings screen to this app instead of
                        // listing every app.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestID);
                    }
                });
        AlertDialog dialog = builder.show();
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Looks ref up in OUTBRAIN_URLS case-sensitively, so "Politics" misses the lowercase
     * "politics" key. Unknown refs fall back to the site root with ref appended.
     */
    public static String getOutbrainUrlFromRef(String ref){
        if(OUTBRAIN_URLS.containsKey(ref)){
            return OUTBRAIN_URLS.get(ref);
        }
        return "http://abcnews.go.com/"+ref;
    }

    /**
     * Replaces encoded em dashes with a hyphen.
     * @param url
     * @return
     */
    public static String replaceEmDashes(String url){
        // srch is used as a regex, but it has no metacharacters, so it matches literally. Only the
        // doubly escaped form is replaced, not "&#8212;" or a raw em dash.
        if(!TextUtils.isEmpty(url)) {
            String srch = "&amp;#8212;";
            url = url.replaceAll(srch, "-");
        }
        // Null or empty input is returned unchanged.
        return url;
    }

    /**
     * Returns the default config path string, or the alternate one on devices matched by
     * isAmazonMarket.
     */
    public static String getConfig(Context context){
        String pathConfig = context.getString(R.string.path_config);
        if(isAmazonMarket(context)){
            pathConfig = context.getString(R.string.path_config_amazon);
        }
        return pathConfig;
    }

    /**
     * Built once with an anonymous HashMap subclass and an instance initializer. It is declared
     * after the methods, but static initialization finishes before any static method runs, so
     * lookups always see the filled map.
     */
    private static final HashMap<String, String> OUTBRAIN_URLS = new HashMap<String, String>() {{
        put("topstories", "http://abcnews.go.com/");
        put("u.s.", "http://abcnews.go.com/US");
        put("international", "http://abcnews.go.com/International");
        put("politics", "http://abcnews.go.com/Politics");
        put("lifestyle", "http://abcnews.go.com/Lifestyle");
        put("entertainment", "http://abcnews.go.com/Entertainment");
        put("health", "http://abcnews.go.com/Health");
        put("technology", "http://abcnews.go.com/Technology");
        put("sports", "http://abcnews.go.com/Sports");
    }};

}
