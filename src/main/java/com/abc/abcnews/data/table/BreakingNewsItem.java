/*
 * Holds one breaking-news or live-video item for a channel and moves it between the parsed feed
 * model, a ContentValues row and a Cursor. parseFromModel copies fields from an ItemsModel. When
 * the model has no positive guid, it takes one from the numeric "id" query parameter of the data
 * link, then of the link. getContentValues writes the item to the BreakingNewsItems table, and
 * readFromCursor fills a new or a given instance from whichever columns a query returned. Two
 * content URIs are built at class load: one for this table and one for the LiveVideo path.
 * shouldDropOnUpgrade returns true for this table.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Breaking news or live video item, stored per channel.
 */
public class BreakingNewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {


    public enum BreakingLiveScreenType{
        BREAKING_BAR,
        LIVE_VIDEO_SCREEN
    };
    public static final String LIVE_VIDEO = "LiveVideo";

	/**
	 * Changing this value makes previously serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = -1907873490557321905L;

	private static final String TAG = BreakingNewsItem.class.getCanonicalName();

    public static final String TABLE_NAME = "BreakingNewsItems";

    // The following is represented in the DB
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_GUID = "guid";
    public static final String COL_TYPE = "content_type";
    public static final String COL_SUBTITLE = "subtitle";
    public static final String COL_TITLE = "title";
    public static final String COL_DATA_LINK = "datalink";
    public static final String COL_LINK = "link";
    public static final String COL_ANALYTICS = "abcn_analytics";
    public static final String COL_CHANNEL = "channel";
    public static final String COL_SCREEN_TYPE = "screenType";
    public static final String COL_REF = "ref";
    public static final String COL_LIVE_URL_APPEND = "liveUrlAppend";
    private static final String COL_SLUG = "slug";
    private static final String COL_DISPLAY_NAME = "alertTagDisplayName";
    private static final String COL_TYPE_ID = "typeID";
    private static final String COL_CONTENT_TYPE = "contentType";


    public static HashMap<String, String> sProjectionMap;

    public static final CharSequence TYPE_VIDEO = "video";
    public static final String ALERTS_CHANNEL_TYPE = "Alerts";

    /**
     * Matched case-insensitively by isChannelAlertType.
     */
    public static final String CHANNEL_ALERTS = "Alerts";
    public static final String CHANNEL_LIVE_VIDEO = "Live Video";

    public static final Uri CONTENT_URI;
    public static final String CONTENT_TYPE;

    public static final Uri LIVE_VIDEO_CONTENT_URI;
    public static final String LIVE_VIDEO_CONTENT_TYPE;

    public static final String LIVE_VIDEO_TYPE = "video";
    public static final String WATCH_LIVE_VIDEO_TYPE = "WATCH LIVE";

    // Built by joing DB Table
    public static final String JOIN_BREAKING_NEWS_ITEM__VIDEO_RENDITION = TABLE_NAME + " INNER JOIN "
            + "VideoRendition" + " ON " + TABLE_NAME + "." + COL_GUID + " = "
            + "VideoRendition" + "." + "news_item_guid";

    public static final String NULL_COLUMN_HACK = COL_TYPE;

    public static final String MARK_ITEM_READ = "markRead";

    static {
        // Both URIs and MIME types are computed once at class initialization from the provider's
        // base URI and vnd path, one with the table name and one with "LiveVideo".
        CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + '/' + TABLE_NAME);
        CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + '.' + TABLE_NAME;

        LIVE_VIDEO_CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + '/' + LIVE_VIDEO);
        LIVE_VIDEO_CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + '.' + LIVE_VIDEO;

    }

    public long id;
    /**
     * Taken from the model, or from a link's "id" parameter; a value below 1 is treated as no guid
     * by parseFromModel.
     */
    public long guid;
    public String type;
    public int typeId;
    public String title;
    public String subTitle;
    public String analytics;
    public String dataLink;
    /**
     * Starts empty, but parseFromModel and readFromCursor overwrite it, possibly with null.
     */
    public String link = "";
    public String channel;
    public String screenType;
    public String slug;
    public String displayName;
    public String contentType;
    public String liveUrlAppend;
    public int read;

    public String getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prevVersion, int currentVersion) {

    }

    @Override
    public void drop(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

    }

	/** Get datalink for the article
	 * @return datalink
	 */
	public String getDatalink() {
		return dataLink;
	}

    @Override
    public boolean shouldDropOnUpgrade() {
        // Returns true, whereas Author returns false for the same callback.
        return true;
    }

    public ContentValues getContentValues() {
        // _id is not put, so each insert gets a new row id.
        ContentValues values = new ContentValues();

        values.put(BreakingNewsItem.COL_GUID, this.guid);
        values.put(BreakingNewsItem.COL_LINK, this.link);
        values.put(BreakingNewsItem.COL_SUBTITLE, this.subTitle);
        values.put(BreakingNewsItem.COL_TITLE, this.title);
        values.put(BreakingNewsItem.COL_TYPE, this.type);
        values.put(BreakingNewsItem.COL_TYPE_ID, this.typeId);
        values.put(BreakingNewsItem.COL_ANALYTICS, this.analytics);
        // Skipped when null so the column falls back to its DEFAULT '' from CREATE_SQL instead of
        // storing NULL; the other null fields are stored as NULL.
        if (dataLink != null) {
            values.put(BreakingNewsItem.COL_DATA_LINK, this.dataLink);
        }
        values.put(BreakingNewsItem.COL_CHANNEL, this.channel);
        values.put(BreakingNewsItem.COL_SLUG, this.slug);
        values.put(BreakingNewsItem.COL_DISPLAY_NAME, this.displayName);
        values.put(BreakingNewsItem.COL_CONTENT_TYPE, this.contentType);
        values.put(BreakingNewsItem.COL_LIVE_URL_APPEND, this.liveUrlAppend);
        values.put(BreakingNewsItem.COL_SCREEN_TYPE, this.screenType);

        return values;
    }

    public String getScreenType() {
        return screenType;
    }

    public boolean isChannelAlertType(){
        // Calling equalsIgnoreCase on the constant means a null channel returns false rather than
        // throwing. For example, "alerts" and "ALERTS" both return true.
        if (CHANNEL_ALERTS.equalsIgnoreCase(channel)){
            return true;
        }
        return false;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    /**
	 * Creates a BreakingNewsItem object from a parsed item model.
	 * If the model has no guid, it is taken from the "id" query parameter of the datalink or link.
	 * @param item parsed item model
	 * @param channel channel the item belongs to
	 */
	public static BreakingNewsItem parseFromModel(ItemsModel item, String channel){
		
		BreakingNewsItem breakingItem = new BreakingNewsItem();

        breakingItem.guid = item.getItemModelPcDataGuid();
        // getContentType() must not return null here, since trim is called on it. type keeps the
        // trimmed value, and contentType keeps the raw one.
        breakingItem.type = item.getContentType().trim();
        breakingItem.contentType = item.getContentType();
        breakingItem.title = item.getItemModelTitle();
        breakingItem.dataLink = item.getItemModelDatalink();
        breakingItem.link = item.getItemModellink();

        // Example: a dataLink ending in "?id=123" gives guid 123. A missing "id" makes
        // getQueryParameter return null, and Long.parseLong then throws NumberFormatException;
        // that exception and non-numeric ids are caught, leaving guid unchanged.
        if (breakingItem.guid < 1 && !StringUtils.isEmptyOrNull(breakingItem.dataLink)) {
            Uri uri = Uri.parse(breakingItem.dataLink);
            try {
                breakingItem.guid = Long.parseLong(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
            }
        }

        // Runs only if dataLink gave no guid; link is the second source, when there is one.
        if (breakingItem.guid < 1 && !StringUtils.isEmptyOrNull(breakingItem.link)) {
            // Also reached when dataLink held an id of 0 or less, since the guid is still below 1.
            Uri uri = Uri.parse(breakingItem.link);
            try {
                breakingItem.guid = Long.parseLong(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
            }
        }

        breakingItem.subTitle = item.getItemModelSubtitle();

        // Analytics are stored as the JSON text getItemModelAnalytics() returns, so the format of
        // that column follows that method.
        if(item.getItemModelAnalytics() != null){
            breakingItem.analytics = item.getItemModelAnalytics();
        }

        // The channel comes from the caller, not the model; isChannelAlertType depends on it.
        // screenType, typeId and liveUrlAppend are not set here and keep their defaults.
        breakingItem.channel = channel;
        breakingItem.slug = item.getSlug();
        breakingItem.displayName = item.getAlertTagDisplayName();

        return breakingItem;
    }

    public static BreakingNewsItem readFromCursor(Cursor cursor, BreakingNewsItem breakingNewsItem) {

        // When an existing item is passed in, only fields whose columns are present get
        // overwritten; all others keep their earlier values.
        if (breakingNewsItem == null) {
            breakingNewsItem = new BreakingNewsItem();
        }

        // With no columns at all, the item is returned untouched after a warning.
        if(cursor.getColumnCount() == 0) {
            Log.w(TAG, "Column count is 0 for cursor object");
            return breakingNewsItem;
        }
        try {
            // Each column has its own try block because getColumnIndexOrThrow throws
            // IllegalArgumentException for an absent column, and one missing column must not stop
            // the rest from loading. The cursor must already be on a row.
            breakingNewsItem.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.guid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_GUID));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.dataLink = cursor.getString(cursor.getColumnIndexOrThrow(COL_DATA_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.link = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.subTitle = cursor.getString(cursor.getColumnIndexOrThrow(COL_SUBTITLE));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.analytics = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANALYTICS));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.typeId = cursor.getInt(cursor.getColumnIndexOrThrow(COL_TYPE_ID));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.channel = cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.slug = cursor.getString(cursor.getColumnIndexOrThrow(COL_SLUG));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.displayName = cursor.getString(cursor.getColumnIndexOrThrow(COL_DISPLAY_NAME));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.contentType = cursor.getString(cursor.getColumnIndexOrThrow(COL_CONTENT_TYPE));
        } catch (IllegalArgumentException e) {
        }
        
        try {
            breakingNewsItem.liveUrlAppend = cursor.getString(cursor.getColumnIndexOrThrow(COL_LIVE_URL_APPEND));
        } catch (IllegalArgumentException e) {
        }

        try {
            breakingNewsItem.screenType = cursor.getString(cursor.getColumnIndexOrThrow(COL_SCREEN_TYPE));
        } catch (IllegalArgumentException e) {
        }
        return breakingNewsItem;


    }

    /**
     * The datalink default of '' backs the null check in getContentValues. IF NOT EXISTS leaves an
     * existing table untouched.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_GUID + " INTEGER,"
            + COL_SCREEN_TYPE + " STRING,"
            + COL_REF + " STRING,"
            + COL_TYPE  + " STRING,"
            + COL_TITLE + " STRING,"
            + COL_SLUG + " STRING,"
            + COL_DISPLAY_NAME + " STRING,"
            + COL_SUBTITLE + " STRING,"
            + COL_DATA_LINK + " STRING DEFAULT " + "'',"
            + COL_LINK + " STRING,"
            + COL_TYPE_ID + " INTEGER,"
            + COL_ANALYTICS + " STRING,"
            + COL_CHANNEL + " STRING,"
            + COL_LIVE_URL_APPEND + " STRING,"
            + COL_CONTENT_TYPE + " STRING"
            + ");";
}
