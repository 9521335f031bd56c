/*
 * Models a push alert both as an object in memory and as a row in the Alert SQLite table. New
 * alerts are built from a pair of notification Bundles, and their deep-link string is split into a
 * section, a show, a URL or a numeric news-item guid. readFromCursor rebuilds an Alert from
 * whatever columns a cursor holds, and getContentValues writes the stored fields back. The same
 * class acts as the table's schema object, creating, dropping and upgrading the table, and it
 * exposes content URIs, one of them for a view that joins alerts to news items by guid. The share
 * and stored-article methods derive titles and links from these same fields.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.abc.abcnews.R;
import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.ui.savedArticles.StoredArticleInterface;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Alert implements AbcNewsDbHelper.DatabaseTable, Serializable, ShareableI, StoredArticleInterface {

    private static final String TAG = Alert.class.getCanonicalName();

    private static final long serialVersionUID = -4625823035188436582L;

    public static final String TABLE_NAME = "Alert";

    /**
     * A left outer join keeps every alert even when no news item has its guid; the news-item
     * columns are then null for that row.
     */
    public static final String JOIN_ALERTS_TABLE_NEWS_ITEMS = "Alert LEFT OUTER JOIN NewsItem ON Alert.news_item_guid = NewsItem.guid";
    public static final String COL_ID = "_id";
    public static final String COL_NEWS_ITEM_GUID = "news_item_guid";
    public static final String COL_ALERT = "alert";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE_ID = "message_id";
    public static final String COL_MESSAGE = "message";
    public static final String COL_MESSAGE_URL = "message_url";
    public static final String COL_MESSAGE_BODY_URL = "message_body_url";
    public static final String COL_TYPE = "type";
    public static final String COL_VIEWED = "viewed";

    public static final String COL_SLUG = "slug";
    public static final String COL_DISPLAY_NAME = "alertTagDisplayName";
    public static final String COL_MORE_SLUGS = "moreSlugs";
    public static final String COL_TIMESTAMP = "timestamp";

    public static final String COL_LINK_URL = "linkUrl";
    public static final String COL_LINK_SHOW = "linkShow";
    public static final String COL_LINK_SECTION = "linkSection";

    public static final String COL_CATEGORY = "category";

    public static final String COL_WEAR_IMAGE = "wear_image";

    public static final String COL_BIG_PICTURE = "big_picture";

    private static final String EXTRA_NEWS_ITEM_GUID = "newsItemGuid";
    private static final String EXTRA_CUSTOM_ATTRIBUTE = "customAttribute";
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_WEARABLE = "com.urbanairship.wearable";
    private static final String EXTRA_WEARABLE_BACKGROUND_IMAGE = "background_image";
    private static final String EXTRA_STYLE = "style";
    private static final String EXTRA_STYLE_BIG_PICTURE = "big_picture";
    private static final String EXTRA_CATEGORY = "category";

    private static final String EXTRA_WEARABLE_BACKGROUND_IMAGE_APPBOY = "wearableBackgroundImage";

    public static HashMap<String, String> sProjectionMap;

    public static final String NULL_COLUMN_HACK = COL_TYPE;

    public static HashMap<String, String> sJoinProjectionMap;
    static {
        // Nine entries, each mapping a name to itself: all NewsItem columns plus eight qualified
        // alert columns. Title, message, type, link and image columns are not listed. The
        // double-brace form creates an anonymous HashMap subclass.
        sJoinProjectionMap = new HashMap<String, String>() {{
            put("NewsItem.*", "NewsItem.*");
            put(TABLE_NAME + "." + COL_ID, TABLE_NAME + "." + COL_ID);
            put(TABLE_NAME + "." + COL_NEWS_ITEM_GUID, TABLE_NAME + "." + COL_NEWS_ITEM_GUID);
            put(TABLE_NAME + "." + COL_ALERT, TABLE_NAME + "." + COL_ALERT);
            put(TABLE_NAME + "." + COL_MESSAGE_ID, TABLE_NAME + "." + COL_MESSAGE_ID);
            put(TABLE_NAME + "." + COL_VIEWED, TABLE_NAME + "." + COL_VIEWED);
            put(TABLE_NAME + "." + COL_TIMESTAMP, TABLE_NAME + "." + COL_TIMESTAMP);
            put(TABLE_NAME + "." + COL_SLUG, TABLE_NAME + "." + COL_SLUG);
            put(TABLE_NAME + "." + COL_DISPLAY_NAME, TABLE_NAME + "." + COL_DISPLAY_NAME);
        }};
    }
    public static final String ALERT_TABLE_NEWS_ITEM_TABLE_JOIN_NAME = "AlertsNewsItemDataView";

    /**
     * The viewed column holds 0 or 1, and timestamp holds milliseconds; readFromCursor and
     * getContentValues depend on these column names, so a rename here must be made in both.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_NEWS_ITEM_GUID + " INTEGER,"
            + COL_TYPE + " STRING,"
            + COL_ALERT + " STRING,"
            + COL_TITLE + " STRING,"
            + COL_MESSAGE_ID + " STRING,"
            + COL_MESSAGE + " STRING,"
            + COL_MESSAGE_URL + " STRING,"
            + COL_MESSAGE_BODY_URL + " STRING,"
            + COL_VIEWED + " INTEGER,"
            + COL_SLUG + " STRING,"
            + COL_DISPLAY_NAME + " STRING,"
            + COL_MORE_SLUGS + " STRING,"
            + COL_TIMESTAMP + " INTEGER,"
            + COL_LINK_URL + " STRING,"
            + COL_LINK_SECTION + " STRING,"
            + COL_LINK_SHOW + " STRING,"
            + COL_CATEGORY + " STRING,"
            + COL_BIG_PICTURE + " STRING,"
            + COL_WEAR_IMAGE + " STRING"
            + ");";
    /**
     * Both URIs and the MIME type are built from the provider's prefix plus the table or view
     * name, so the provider must serve these same path segments.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);
    public static final Uri ALERT_TABLE_NEWS_ITEM_TABLE_JOIN_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + ALERT_TABLE_NEWS_ITEM_TABLE_JOIN_NAME);

    public long id;
    /**
     * The news-item guid; it stays 0 when neither the options bundle nor the deep link supplies
     * one, and getGuidString then returns "0".
     */
    public long guid;
    /**
     * Persisted under the slug column rather than a column of its own name.
     */
    public String customAttribute;
    public String linkUrl;
    public String linkShow;
    public String linkSection;
    public String category;
    public String bigPicture;
    public String wearImage;
    public String displayName;
    public String moreSlugs;
    public String alert;
    public String title;
    public boolean viewed;
    public String type;
    /**
     * Milliseconds since the epoch; parseFromBundleAppboy sets it to the receive time.
     */
    public long timestamp;
    /**
     * Set only by the video deep-link branch and not written by getContentValues, so an alert
     * reloaded from the table has this false.
     */
    public boolean isVideo;
    public String messageId;
    public String message;
    public String messageUrl;

    public String messageBodyUrl;

    /**
     * Like isVideo, this flag is not stored in the table and is lost on a round trip through the
     * database.
     */
    private boolean isALiveVideoPushDeeplink = false;

    /**
     * Never returns null, so share and inbox titles need no null check.
     */
    private String getAlertTitle() {
        // Fallback mechanism to display an alert if not found return title.
        if (!TextUtils.isEmpty(alert)) {
            return alert;
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return "";
        }
    }

    /**
     * Fills the link or guid fields from the link extra; only the first matching branch applies,
     * so the order of the checks decides how an ambiguous link is read. Everything after the first
     * comma is taken as the value.
     */
    private static void parseDeepLink(final Bundle extras, final Alert alert) {

        String deepLink = extras.getString(EXTRA_LINK);
        if (StringUtils.isNonEmpty(deepLink)) {
            // Example: "category,politics" sets linkSection to "politics". Because this test runs
            // first, a URL that contains "category," also lands here and not in linkUrl.
            if (deepLink.contains("category,")) {
                alert.linkSection = deepLink.substring(deepLink.indexOf(",") + 1, deepLink.length());
            } else if (deepLink.contains("video,") && !deepLink.contains("live")) {
                alert.isALiveVideoPushDeeplink = false;
                alert.guid = Long.parseLong(deepLink.substring(deepLink.indexOf(",") + 1, deepLink.length()));
                alert.setVideoFlag(true);
            } else if (deepLink.contains("show,")) {
                alert.linkShow = deepLink.substring(deepLink.indexOf(",") + 1, deepLink.length());
            } else if (deepLink.contains("http")) {
                alert.linkUrl = deepLink;
            } else if (deepLink.toLowerCase().contains("livevideo")) {
                alert.isALiveVideoPushDeeplink = true;
                alert.guid = Long.parseLong(deepLink.substring(deepLink.indexOf(",") + 1, deepLink.length()));
            } else {
                // Fallback for a bare number or "prefix,number": "999" and "x,999" both give guid
                // 999. A non-numeric value is logged and leaves guid as it was.
                try {
                    String guid = deepLink;
                    if (deepLink.indexOf(",") != -1) {
                        guid = deepLink.substring(deepLink.indexOf(",") + 1, deepLink.length());
                    }
                    alert.guid = Long.parseLong(guid);
                } catch (final NumberFormatException e) {
                    Log.v(TAG, "Could not parse Guid", e);
                }
            }
        }
    }

    /**
     * Builds a new alert from two bundles: the message text comes from the first, and guid,
     * attribute, link, category and wear image come from the second. Keys that are absent leave
     * their fields at the default values. Nothing is written to the database here.
     */
    public static Alert parseFromBundleAppboy(final Bundle message, final Bundle options) {
        final Alert alert = new Alert();

        if (message.containsKey("a")) {
            alert.alert = message.getString("a");
        }
        if (message.containsKey("t")) {
            alert.title = message.getString("t");
        }

        // The explicit guid is set before the deep link is parsed, so a guid found in the link
        // overrides this one.
        if (options.containsKey(EXTRA_NEWS_ITEM_GUID)) {
            alert.guid = Long.parseLong(options.getString(EXTRA_NEWS_ITEM_GUID));
        }

        if (options.containsKey(EXTRA_CUSTOM_ATTRIBUTE)) {
            alert.customAttribute = options.getString(EXTRA_CUSTOM_ATTRIBUTE);
        }

        if (options.containsKey(EXTRA_LINK)) {
            parseDeepLink(options, alert);
        }

        if (options.containsKey(EXTRA_CATEGORY)) {
            alert.category = options.getString(EXTRA_CATEGORY);
        }
        // The timestamp is the time of parsing, not a time sent with the push.
        alert.timestamp = new Date().getTime();

        if (options.containsKey(EXTRA_WEARABLE_BACKGROUND_IMAGE_APPBOY)) {
            alert.wearImage = options.getString(EXTRA_WEARABLE_BACKGROUND_IMAGE_APPBOY);
        }

        return alert;
    }

    /**
     * Reads the style extra as a JSON string and copies its big_picture field. Any failure, such
     * as bad JSON or a missing field, is logged at debug level and leaves bigPicture as it was.
     */
    private static void parseStyle(final Bundle extras, final Alert alert) {
        try {
            if (extras != null && extras.containsKey(EXTRA_STYLE)) {
                final JSONObject style = new JSONObject(extras.getString(EXTRA_STYLE));
                alert.bigPicture = (style.getString(EXTRA_STYLE_BIG_PICTURE));
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Same pattern as parseStyle: the JSON string under the wearable key supplies background_image
     * for wearImage, and failures are logged and ignored.
     */
    private static void parseWearable(final Bundle extras, final Alert alert) {
        try {
            if (extras != null && extras.containsKey(EXTRA_WEARABLE)) {
                final JSONObject wear = new JSONObject(extras.getString(EXTRA_WEARABLE));
                alert.wearImage = (wear.getString(EXTRA_WEARABLE_BACKGROUND_IMAGE));
            }
        } catch (final Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Fills the given Alert, or a new one when result is null, from the cursor's current row.
     * Every column is optional, so the same method serves the plain table and the join view that
     * projects only some alert columns. The cursor must already be positioned on a row.
     */
    public static Alert readFromCursor(final Cursor cursor, Alert result) {

        if (result == null) {
            result = new Alert();
        }

        // A cursor with no columns gives back the Alert untouched rather than failing on each
        // lookup.
        if (cursor.getColumnCount() == 0) {
            Log.w(TAG, "Column count is 0 for cursor object");
            return result;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException for an absent column; catching it
        // skips just that field, and this pattern repeats for each column below.
        try {
            result.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.guid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.messageId = cursor.getString(cursor.getColumnIndexOrThrow(COL_MESSAGE_ID));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.message = cursor.getString(cursor.getColumnIndexOrThrow(COL_MESSAGE));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.messageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_MESSAGE_URL));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.messageBodyUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_MESSAGE_BODY_URL));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            // The slug column feeds customAttribute, the reverse of the mapping in
            // getContentValues.
            result.customAttribute = cursor.getString(cursor.getColumnIndexOrThrow(COL_SLUG));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.displayName = cursor.getString(cursor.getColumnIndexOrThrow(COL_DISPLAY_NAME));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.moreSlugs = cursor.getString(cursor.getColumnIndexOrThrow(COL_MORE_SLUGS));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }
        try {
            result.alert = cursor.getString(cursor.getColumnIndexOrThrow(COL_ALERT));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            // Only sets true; a stored 0 leaves the flag unchanged, so a reused result that was
            // already viewed stays viewed.
            if (cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIEWED)) == 1) {
                result.viewed = true;
            }
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIMESTAMP));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.linkSection = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK_SECTION));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }
        try {
            result.linkShow = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK_SHOW));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }
        try {
            result.linkUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK_URL));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }
        try {
            result.category = cursor.getString(cursor.getColumnIndexOrThrow(COL_CATEGORY));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.bigPicture = cursor.getString(cursor.getColumnIndexOrThrow(COL_BIG_PICTURE));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        try {
            result.wearImage = cursor.getString(cursor.getColumnIndexOrThrow(COL_WEAR_IMAGE));
        } catch (final IllegalArgumentException e) {
            // field does not exist in this cursor.
        }

        return result;
    }

    @Override
    public void drop(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    @Override
    public String getAlertId() {
        return Long.toString(id);
    }

    /**
     * Writes every stored column except _id, so an insert lets SQLite assign the key. isVideo and
     * the live-video flag are left out, and viewed is written as a boolean, which SQLite stores as
     * 1 or 0.
     */
    public ContentValues getContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(COL_SLUG, customAttribute);
        cv.put(COL_DISPLAY_NAME, displayName);
        cv.put(COL_MORE_SLUGS, moreSlugs);
        cv.put(COL_TIMESTAMP, timestamp);
        cv.put(COL_NEWS_ITEM_GUID, guid);
        cv.put(COL_ALERT, alert);
        cv.put(COL_TITLE, title);
        cv.put(COL_MESSAGE_ID, messageId);
        cv.put(COL_MESSAGE, message);
        cv.put(COL_MESSAGE_URL, messageUrl);
        cv.put(COL_MESSAGE_BODY_URL, messageBodyUrl);
        cv.put(COL_TYPE, type);
        cv.put(COL_VIEWED, viewed);
        cv.put(COL_LINK_SECTION, linkSection);
        cv.put(COL_LINK_SHOW, linkShow);
        cv.put(COL_LINK_URL, linkUrl);
        cv.put(COL_CATEGORY, category);
        cv.put(COL_BIG_PICTURE, bigPicture);
        cv.put(COL_WEAR_IMAGE, wearImage);
        return cv;
    }

    @Override
    public String getCustomAttribute() {
        return customAttribute;
    }

    /**
     * Hands both the slug and the stored display name to the shared helper, which decides which
     * one is shown.
     */
    @Override
    public String getDisplayName() {
        return AbcNewsUtil.getDisplayName(this.customAttribute, this.displayName);
    }

    @Override
    public long getGuidLong() {
        return guid;
    }

    @Override
    public String getGuidString() {
        return Long.toString(guid);
    }

    /**
     * Returns an empty string for a zero timestamp. Otherwise it formats with the default locale
     * and time zone as a month abbreviation, day, and 12-hour time with an AM/PM marker. A new
     * SimpleDateFormat is made on each call because that class is not thread-safe.
     */
    public String getHumanReadableTimestamp() {
        if (timestamp == 0) {
            return "";
        }
        final SimpleDateFormat myFormat = new SimpleDateFormat("LLL d, h:mma");
        return myFormat.format(new Date(timestamp));
    }

    /**
     * Returns messageId, the value setUniqueIDForAlert assigns; getAlertId returns the database
     * row id instead.
     */
    public String getId() {
        return messageId;
    }

    @Override
    public long getLastModTimestamp() {
        return timestamp;
    }

    @Override
    public NewsItem getNewsItem() {
        return null;
    }

    public long getNewsItemGuid() {
        return guid;
    }

    @Override
    public long getPubTimestamp() {
        return timestamp;
    }

    /**
     * The first non-empty field wins, in this order: linkUrl, then linkShow, then linkSection;
     * with none it returns an empty string, never null.
     */
    @Override
    public String getShareLink() {
        if (!TextUtils.isEmpty(linkUrl)) {
            return linkUrl;

        } else if (!TextUtils.isEmpty(linkShow)) {
            return linkShow;
        } else if (!TextUtils.isEmpty(linkSection)) {
            return linkSection;
        }
        return "";
    }

    /**
     * Joins title, tagline, alert text and share link with spaces. Example: flag false, title
     * "Storm", alert "Update", linkSection "weather" gives "Storm  Update weather", with a double
     * space because the empty ending is still preceded by a space. A null title is appended as the
     * text "null".
     */
    @Override
    public String getShareShortMessage(final boolean isFirefly, final Context context) {

        final String ending = isFirefly ? context.getString(R.string.share_abc_tagline) : "";

        final StringBuilder builder = new StringBuilder();
        builder.append(getTitle());
        builder.append(" ").append(ending);
        if (!TextUtils.isEmpty(alert)) {
            builder.append(" ").append(alert);
        }
        if (!TextUtils.isEmpty(getShareLink())) {
            builder.append(" ").append(getShareLink());
        }
        return builder.toString();
    }

    @Override
    public String getShareTitle() {
        return getAlertTitle();
    }

    @Override
    public String getStoredArticleImageUrl() {
        // Override item for StoredArticleInterface
        return null;
    }

    public String getThumbnail() {
        // Returns null. This method exists to help the uniformity of the StoredArticleInterface between newsitems and alerts.
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getTitleForInboxItem() {
        return getAlertTitle();
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isALiveVideoPushDeeplink() {
        return isALiveVideoPushDeeplink;
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public boolean isViewed(final Context c) {
        return viewed;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Databases older than version 26 get the display-name column added without a declared
        // type; the existing rows keep their data and have null in that column.
        if (oldVersion < 26) {
            // Added new column
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_DISPLAY_NAME);
        }
    }

    // This generates a unique integer.
    public void setUniqueIDForAlert(final Context c) {
        // Example: if the last stored id is 41, messageId becomes "42" and 42 is saved as the new
        // last id. The read and the write are separate preference calls.
        final int uniqueAlertId = AbcPreferences.getLastUniqueAlertId(c) + 1;
        messageId = String.valueOf(uniqueAlertId);
        AbcPreferences.setUniqueAlertId(c, uniqueAlertId);
    }

    public void setVideoFlag(final boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        // Don't drop user data
        return false;
    }

    @Override
    public String toString() {
        return "Alert"
                + " Guid=" + guid
                + " customAttribute" + customAttribute
                + " moreSlug=" + moreSlugs
                + " type=" + type
                + " title=" + title
                + " message=" + message;
    }

}
