package com.abc.abcnews.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.torlator.tools.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors over the "abc_news" preferences file. Most setters use commit(), which writes
 * to disk on the calling thread before returning. The full-episodes setters use apply() instead.
 */
public class AbcPreferences {
    /**
     * This names a separate file from ABC_NEWS_PREFS, and no method in this class reads or writes
     * it.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String BREAKING_NEWS_TIMESTAMP = "lastBreakingNewsRefreshTime";
    public static final String CURRENT_DAYPART_URL = "currentTopStoriesDayPartUrl";
    public static final String IS_TOP_STORIES_CACHE_OK = "isCurrentTopStoriesCacheOk";
    public static final String STORED_TAKEOVER_URL = "storedTakeoverUrl";
    public static final String IS_TAKEOVER_CACHE_OK = "isCurrentTakeoverCacheOk";
    public static final String NOTIFICATION_COUNTER = "prefNotificationCounter";
    public static final String NEW_NOTIFICATION_COUNTER = "newNotificationCounter";
    public static final String SLIDESHOW_SYNC = "slideshowSync";
    public static final String CURRENT_VERSION_CODE = "versionCode";
    public static final String LAST_ACTIVE_SESSION = "prefLastActiveSession";
    public static final String SHOWS_REFERENCE_KEYS = "ShowsReferenceKeys";
    public static final String SECTION_REFERENCE_KEYS = "SectionReferenceKeys";
    public static final String SYNC_INTERVAL = "prefSyncInterval";
    public static final String SYNC_ENABLED = "prefSyncEnabled";
    public static final String LAST_LAUNCHED_PREF = "lastLaunchedTimestamp";
    public static final String SYNC_WIFI_ONLY = "prefSyncWifiOnly";
    public static final String QUIET_TIME_ENABLED = "prefQuietTimeEnabled";
    public static final String FIRST_TIME_BOOL = "FirstTimeBool";
    public static final String ABC_NEWS_PREFS = "abc_news";
    public static final String UNIQUE_IDENTIFIER = "uniqueID";
    public static final String VIDEO_PLAYER_AUDIO_DEFAULT_STATE = "video_player_audio_default_state";
    public static final String VIDEO_PLAYER_AUTO_PLAY_TOP_STORIES_FLAG = "video_auto_play";
    public static final String HOME_SECTION_TO_SHOW = "homeSectionToShow";
    public static final String DAILY_REWIND_DEFAULT_PREF = "daily_rewind_default";
    public static final String WEAR_DAILY_DIGEST_NOTIFICATIONS_ENABLED_PREF = "wear_daily_digest_notifications_enabled_pref";
    public static final String WEAR_INBOX_ALERTS_NOTIFICATIONS_ENABLED_PREF = "wear_inbox_alerts_notifications_enabled_pref";
    public static final String DARK_THEME_DEFAULT_PREF = "dark_theme_default";
    public static final String FIRST_TIME_STORY_BOOL = "firsttimestorypref";
    public static final String INBOX_NOTIFICATION = "inbox_notification";
    public static final String APP_LAUNCH = "app_launch";

    /**
     * Integers used for Display setting for font size.
     */
    public static final int FONT_SMALL = 0, FONT_NORMAL = 1, FONT_LARGE = 2, FONT_EXTRA_LARGE = 3;
    /**
     * Holds one of FONT_SMALL to FONT_EXTRA_LARGE. An unset value reads back as FONT_NORMAL.
     */
    public static final String FONT_SIZE = "font_size";
    /**
     * String and integers to handle push notification preferences.
     */
    public static final String PUSH_NOTIF_PREF = "push_notif_pref";
    /**
     * These values are stored under PUSH_NOTIF_PREF. An unset value reads back as PUSH_NOTIF_ALL.
     */
    public static final int PUSH_NOTIF_ALL = 0, PUSH_NOTIF_INBOX_ONLY = 1, PUSH_NOTIF_NO_ALERTS = 2;
    /**
     * Preferred City.
     */
    public static final String PREFERRED_CITY = "prefered_city";
    /**
     * Key for saving unique alert identifier to be created.
     */
    public static final String UNIQUE_ALERT_ID = "alert_id";
    /**
     * For wear
     */
    public static final String GOOGLE_NOW_AUTHORIZATION_ALARM_SET = "google_now_authorization_alarm_set";
    public static final String GOOGLE_NOW_ACTIVE_USERS = "google_now_active_users";
    public static final String WEAR_DEVICE_CONNECTED = "wear_device_connected";
    /**
     * To indicate whether the user has ever used the drawer.
     */
    public static final String DRAWER_EVER_USED = "hasUserEverUsedDrawer";
    /**
     * To raise any flag to indicate a legacy migration is complete.
     */
    public static final String LEGACY_MIGRATION_COMPLETE = "prefLegacyMigrationComplete";
    /**
     * To store the timestamp of last data usage such as Top Stories Refresh.
     */
    public static final String LAST_DATA_USAGE_TIMESTAMP = "lastDataUsageTimestamp";
    /**
     * To change or check sync preference for a section.
     */
    public static final String SECTION_SYNC_PREFIX = "prefSection";
    public static final String SYNC_FIX = "prefSyncFix";
    private static final String PUSH_SOUND_PREF_KEY = "push_sound";
    // Full episodes
    private static final String FULL_EPISODES_AUTHENTICATED_FLAG = "full_episodes_authenticated";
    private static final String FULL_EPISODES_CONFIG_URL = "full_episodes_config_url";
    private static final String FULL_EPISODES_MVPD_LOGO_URL = "full_episodes_mvpd_logo_url";
    private static final String FULL_EPISODES_MVPD_NAME = "full_episodes_mvpd_name";
    private static final String FULL_EPISODES_VERSION = "full_episodes_version";
    private static final String FULL_EPISODES_MAX_EPISODES = "full_episodes_max_episodes";
    private static final String FULL_EPISODES_MAX_ITEMS_PER_CALL = "full_episodes_max_items_per_call";

    // Appboy custom attributes
    private static final String CUSTOM_ATTRIBUTES_LIST_FOR_INBOX = "custom_attributes_list";
    /**
     * Broadcast action sent after every add or remove of an inbox custom attribute, whether or not
     * the stored set changed.
     */
    public static final String CUSTOM_ATTRIBUTE_UPDATE = "CUSTOM_ATTRIBUTE_UPDATE";

    private static final String HAS_APPBOY_USER_BEEN_SET_FLAG = "has_appboy_user_been_set_flag";
    private static final String HAS_MIGRATED_TO_APPBOY_INBOX_FLAG = "has_migrated_to_appboy_inbox_flag";
    private static final String IS_FOLLOWING_A_CUSTOM_ATTRIBUTE_FLAG = "is_following_a_custom_attribute";
    private static final String HAS_NEW_ALERTS_FLAG = "has_new_alerts";

    public static void setTakeoverStorageUrl(Context context, String url) {
        context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(STORED_TAKEOVER_URL, url).commit();
    }

    /**
     * previousValue is returned only when no takeover url has been stored.
     */
    public static String getPreviousTakeoverUrl(Context context, String previousValue) {

        return context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE).getString(STORED_TAKEOVER_URL, previousValue);
    }

    /**
     * Keep track of which daypart url was used last for refreshing cache
     */
    public static void setCurrentTopStoriesDaypartUrl(Context context, String url) {
        context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE).edit()
                .putString(CURRENT_DAYPART_URL, url).commit();
    }

    /**
     * Get current daypart url from shared preferences
     */
    public static String getCurrentTopStoriesDaypartUrl(Context context) {
        // Returns null until setCurrentTopStoriesDaypartUrl has stored a value.
        return context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE).getString(CURRENT_DAYPART_URL, null);
    }

    /**
     * Get current daypart url from shared preferences
     *
     * @param daypartUrl default url
     */
    public static String getCurrentTopStoriesDaypartUrl(Context context, String daypartUrl) {
        return context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE).getString(CURRENT_DAYPART_URL,
                daypartUrl);
    }

    /**
     * Resolves the font size dimension referenced by the given attribute in the app theme.
     *
     * @param pref    attribute id resolving to a dimension resource.
     * @param context context used to resolve the theme and resources.
     */
    @SuppressLint("PrivateResource")
    public static float getFontSizeFor(int pref, Context context) {
        // The attribute is read from the Theme_ABC style resource, not from the context's current
        // theme, so a per-screen theme does not change the result.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(R.style.Theme_ABC,
                new int[]{pref});
        // Index 0 is the only requested attribute. If Theme_ABC does not define it, the id is 0
        // and getDimension below throws Resources.NotFoundException.
        int value = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        // getDimension returns pixels for the current display. For example, a 16sp dimension with
        // a scaled density of 2.0 gives 32.0.
        return context.getResources().getDimension(value);
    }

    public static void setFontSize(int val, Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(FONT_SIZE, val);
        editor.commit();
    }

    public static int getFontSizePreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getInt(FONT_SIZE, FONT_NORMAL);
    }

    public static void setPushNotifPreference(int val, Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(PUSH_NOTIF_PREF, val);
        editor.commit();
    }

    public static int getPushNotifPreference(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getInt(PUSH_NOTIF_PREF, PUSH_NOTIF_ALL);
    }

    public static void setUniqueAlertId(Context context, int id) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(UNIQUE_ALERT_ID, id);
        editor.commit();
    }

    public static int getLastUniqueAlertId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // Returns 0 before any alert id has been stored.
        return pref.getInt(UNIQUE_ALERT_ID, 0);
    }

    /**
     * Use to indicate that a wearable device is connected to the phone.
     */
    public static void setWearableConnectedFlag(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(WEAR_DEVICE_CONNECTED, val);
        editor.commit();
    }

    /**
     * Use to get the status if a wearable device is connected to the phone.
     */
    public static boolean getWearableConnectedflag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(WEAR_DEVICE_CONNECTED, false);
    }

    /**
     * Whether inbox alert notifications are enabled on the wearable. Default is true.
     */
    public static boolean isWearInboxAlertsNotificationsEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(WEAR_INBOX_ALERTS_NOTIFICATIONS_ENABLED_PREF, true);
    }

    /**
     * Whether daily digest notifications are enabled on the wearable. Default is true.
     */
    public static boolean isWearDailyDigestNotificationsEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(WEAR_DAILY_DIGEST_NOTIFICATIONS_ENABLED_PREF, true);
    }

    public static Set<String> getGoogleNowActiveUsers(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // When the key exists, this returns the preferences' own set instance. Callers must copy
        // it before changing it, as addGoogleNowActiveUser does.
        return pref.getStringSet(GOOGLE_NOW_ACTIVE_USERS, new HashSet<String>());
    }

    public static void addGoogleNowActiveUser(Context context, String user) {

        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // Copy: the set returned by getStringSet must not be modified in place
        Set<String> users = new HashSet<String>(pref.getStringSet(GOOGLE_NOW_ACTIVE_USERS, new HashSet<String>()));
        // Writes only when the set actually gained the user, so a duplicate add costs no disk
        // write.
        if (users.add(user)) {
            Editor editor = pref.edit();
            editor.putStringSet(GOOGLE_NOW_ACTIVE_USERS, users).commit();
        }
    }

    public static void removeGoogleNowActiveUser(Context context, String user) {

        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // Copy: the set returned by getStringSet must not be modified in place
        Set<String> users = new HashSet<String>(pref.getStringSet(GOOGLE_NOW_ACTIVE_USERS, new HashSet<String>()));

        // A user that is not in the set leaves the stored set untouched and skips the write.
        if (users.remove(user)) {
            Editor editor = pref.edit();
            editor.putStringSet(GOOGLE_NOW_ACTIVE_USERS, users).commit();
        }
    }

    /**
     * Videos are autoplayed by default, but can be explicitly changed by the user.
     *
     * @param state current state, on or off.
     */
    public static void setVideoPlayerAutoPlayFlagForTopStories(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(VIDEO_PLAYER_AUTO_PLAY_TOP_STORIES_FLAG, state);
        editor.commit();
    }

    public static boolean getVideoPlayerAutoPlayFlagForTopStories(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so autoplay stays on until the user turns it off.
        return pref.getBoolean(VIDEO_PLAYER_AUTO_PLAY_TOP_STORIES_FLAG, true);
    }

    public static void setVideoPlayerAudioDefaultState(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(VIDEO_PLAYER_AUDIO_DEFAULT_STATE, state);
        editor.commit();
    }

    public static boolean getVideoPlayerAudioDefaultState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // Defaults to true when never set.
        return pref.getBoolean(VIDEO_PLAYER_AUDIO_DEFAULT_STATE, true);
    }

    /**
     * Use this method to get full episode configuration url.
     * If a value is saved in the preferences then that value is
     * returned. If there is no value saved in preferences, a
     * default url is returned instead.
     */
    public static String getFullEpisodesConfigUrl(Context context) {
        // This default url is used only while no config url has been stored.
        return (String) getFullEpisodesProperty(context, FULL_EPISODES_CONFIG_URL,
                "https://api.config.example/appsconfig/prod/newsv1/031_01/2.0.0/config.json"
        );
    }

    /**
     * Use this method to check if a user has been authenticated.
     * Default value is false.
     */
    public static boolean getFullEpisodesAuthenticationStatus(Context context) {
        // The Boolean default routes the helper to getBoolean, so the cast holds. If the key holds
        // another type, SharedPreferences throws ClassCastException.
        return (Boolean) getFullEpisodesProperty(context, FULL_EPISODES_AUTHENTICATED_FLAG,
                false);
    }

    /**
     * Use this method to get authenticated MVPD logo url.
     * If a value is saved in the preferences then that value is
     * returned
     */
    public static String getFullEpisodesMVPDLogoUrl(Context context) {
        return (String) getFullEpisodesProperty(context, FULL_EPISODES_MVPD_LOGO_URL, "");
    }

    /**
     * Use this method to get authenticated MVPD Name.
     * If a value is saved in the preferences then that value is
     * returned
     */
    public static String getFullEpisodesMvpdName(Context context) {
        return (String) getFullEpisodesProperty(context, FULL_EPISODES_MVPD_NAME, "");
    }

    /**
     * Use this method to get version of full episodes
     * Default value is 5.0.0
     */
    public static String getFullEpisodesVersion(Context context) {
        return (String) getFullEpisodesProperty(context, FULL_EPISODES_VERSION, "5.0.0");
    }

    /**
     * Use this method to get max episodes that should be shown in full episodes.
     * Default is 5
     */
    public static int getFullEpisodesMaxEpisodesToDisplay(Context context) {
        // The Integer default selects getInt in the helper, and an unset key yields 5.
        return (Integer) getFullEpisodesProperty(context, FULL_EPISODES_MAX_EPISODES, 5);
    }

    /**
     * Use this method to get max items to make each call with.
     * Default is 100
     */
    public static int getFullEpisodesMaxItemsPerCall(Context context) {
        // An unset key yields 100.
        return (Integer) getFullEpisodesProperty(context, FULL_EPISODES_MAX_ITEMS_PER_CALL, 100);
    }

    /**
     * Use this method to set user authentication status.
     */
    public static void setFullEpisodesAuthenticatedFlag(Context context, boolean isAuthenticated) {
        setFullEpisodesProperty(context, FULL_EPISODES_AUTHENTICATED_FLAG, isAuthenticated);
    }

    /**
     * Use this method to set full episodes configuration url.
     */
    public static void setFullEpisodesConfigUrl(Context context, String configUrl) {
        setFullEpisodesProperty(context, FULL_EPISODES_CONFIG_URL, configUrl);
    }

    /**
     * Use this method to set the authenticated MVPD logo url.
     */
    public static void setFullEpisodesMvpdLogoUrl(Context context, String url) {
        setFullEpisodesProperty(context, FULL_EPISODES_MVPD_LOGO_URL, url);
    }

    /**
     * Use this method to set the authenticated MVPD name.
     */
    public static void setFullEpisodesMvpdName(Context context, String mvpdName) {
        setFullEpisodesProperty(context, FULL_EPISODES_MVPD_NAME, mvpdName);
    }

    /**
     * Use this method to set full episodes version.
     */
    public static void setFullEpisodesVersion(Context context, String version) {
        setFullEpisodesProperty(context, FULL_EPISODES_VERSION, version);
    }

    /**
     * Use this method to set full episodes max episodes to display.
     */
    public static void setFullEpisodesMaxEpisodes(Context context, int maxItems) {
        setFullEpisodesProperty(context, FULL_EPISODES_MAX_EPISODES, maxItems);
    }

    /**
     * Use this method to set full episodes max items to calculate per call
     */
    public static void setFullEpisodesMaxItemsPerCall(Context context, int maxItems) {
        setFullEpisodesProperty(context, FULL_EPISODES_MAX_ITEMS_PER_CALL, maxItems);
    }

    public static Set<String> getReferenceKeys(Context context, String refKey) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // refKey is any caller-supplied key. An absent key yields an empty set rather than null.
        // As with getGoogleNowActiveUsers, the returned set must be copied before changing it.
        return pref.getStringSet(refKey, new HashSet<String>());
    }

    public static void removeCustomAttributesListForInbox(Context context, String customAttribute) {
        // Copy: the set returned by getStringSet must not be modified in place
        Set<String> list = new HashSet<String>(getCustomAttributesListForInbox(context));
        // Removing an attribute that is not present skips the write, but the broadcast below is
        // still sent.
        if (list.remove(customAttribute)) {
            SharedPreferences prefs = context.getSharedPreferences(AbcPreferences.ABC_NEWS_PREFS,
                    Context.MODE_PRIVATE);
            // commit() finishes the disk write before the broadcast below is sent.
            prefs.edit().putStringSet(CUSTOM_ATTRIBUTES_LIST_FOR_INBOX, list).commit();
            Log.d("AppboyLogger", "AbcPreferences - Local REMOVE CustomAttribute" +
                    "=" + customAttribute);
        }
        // Sent even when nothing changed, so listeners are notified on every call.
        context.sendBroadcast(new Intent(CUSTOM_ATTRIBUTE_UPDATE));
        Log.d("AppboyLogger", "AttributesList=" + NotificationUtils
                .getCustomAttributeListStringInLocalStorageForDebug(context));
    }

    public static void addCustomAttributesListForInbox(Context context, String customAttribute) {
        // Copy: the set returned by getStringSet must not be modified in place
        Set<String> list = new HashSet<String>(getCustomAttributesListForInbox(context));
        // Null or empty attributes are never stored. A duplicate makes add() return false and
        // skips the write.
        if (!TextUtils.isEmpty(customAttribute) && list.add(customAttribute)) {
            SharedPreferences prefs = context.getSharedPreferences(AbcPreferences.ABC_NEWS_PREFS,
                    Context.MODE_PRIVATE);
            prefs.edit().putStringSet(CUSTOM_ATTRIBUTES_LIST_FOR_INBOX, list).commit();
            Log.d("AppboyLogger", "AbcPreferences - Local ADD CustomAttribute=" + customAttribute);
        }
        context.sendBroadcast(new Intent(CUSTOM_ATTRIBUTE_UPDATE));
        Log.d("AppboyLogger", "AbcPreferences - AttributesList=" +
                NotificationUtils.getCustomAttributeListStringInLocalStorageForDebug(context));
    }

    public static Set<String> getCustomAttributesListForInbox(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        // The returned set may be the preferences' own instance, which is why the add and remove
        // methods copy it before changing it.
        return pref.getStringSet(CUSTOM_ATTRIBUTES_LIST_FOR_INBOX, new HashSet<String>());
    }

    public static boolean getHasAppboyUserBeenSetFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(HAS_APPBOY_USER_BEEN_SET_FLAG, false);
    }

    public static void setHasAppboyUserBeenSetFlag(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(HAS_APPBOY_USER_BEEN_SET_FLAG, val);
        editor.commit();
    }

    public static boolean getHasMigratedToAppboyForInboxFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(HAS_MIGRATED_TO_APPBOY_INBOX_FLAG, false);
    }

    public static void setHasMigratedToAppboyForInboxFlag(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(HAS_MIGRATED_TO_APPBOY_INBOX_FLAG, val);
        editor.commit();
    }

    public static void setIsFollowingACustomAttributeFlag(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(IS_FOLLOWING_A_CUSTOM_ATTRIBUTE_FLAG, val);
        editor.commit();
    }

    public static boolean getIsFollowingACustomAttributeFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(IS_FOLLOWING_A_CUSTOM_ATTRIBUTE_FLAG, false);
    }

    public static boolean getPushSoundPreferenceEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(PUSH_SOUND_PREF_KEY, true);
    }

    public static void setPushSoundPreferenceEnabled(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(PUSH_SOUND_PREF_KEY, val);
        editor.commit();
    }

    /***
     * Stores whether there are new alerts.
     *
     * @param val true/false
     */
    public static void setHasNewAlertsFlag(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(HAS_NEW_ALERTS_FLAG, val);
        editor.commit();
    }

    /***
     * Check whether there are new alerts. Returns false when the context is null.
     */
    public static boolean hasNewAlertsFlag(Context context) {
        boolean hasNewAlerts = false;
        if (null != context) {
            SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
            hasNewAlerts = pref.getBoolean(HAS_NEW_ALERTS_FLAG, false);
        }
        return hasNewAlerts;
    }

    /** Full Episodes Helper Methods for generic GET/SET **/

    /*
        Helper method for getting value stored inside shared preference for full episodes.
     */
    @SuppressWarnings("unchecked")
    private static <T> Object getFullEpisodesProperty(Context context, String propertyName,
                                          T defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);

        // The default value's runtime type picks the getter, so it must be an Integer, Boolean or
        // String. Any other type, including a null default, returns null, and the callers'
        // unboxing casts would then throw NullPointerException.
        if (defaultValue instanceof Integer) {
            // If the value stored under propertyName has a different type, getInt throws
            // ClassCastException rather than falling back to the default.
            int val = pref.getInt(propertyName, (Integer) defaultValue);
            return val;
        } else if (defaultValue instanceof Boolean) {
            boolean val = pref.getBoolean(propertyName, (Boolean) defaultValue);
            return val;
        } else if (defaultValue instanceof String) {
            String val = pref.getString(propertyName, (String) defaultValue);
            return val;
        }

        return null;
    }

    /*
        Helper method for setting new value for full episodes properties.
     */
    private static <T> void setFullEpisodesProperty(Context context, String propertyName, T value) {
        SharedPreferences pref = context.getSharedPreferences(ABC_NEWS_PREFS, Context.MODE_PRIVATE);
        Editor editor = pref.edit();

        // The value's type picks the putter. A null value, or any other type, writes nothing, so
        // passing null cannot clear a stored string.
        if (value instanceof Integer) {
            editor.putInt(propertyName, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(propertyName, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(propertyName, (String) value);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // unlike the commit() calls elsewhere in this class.
        editor.apply();
    }

}
