/*
 * Maps one row of the TakeoverNewsItem SQLite table to an object and back. CREATE_SQL defines the
 * columns and a uniqueness rule over news item guid, url and channel title; onCreate runs it and
 * drop removes the table. getContentValues turns an instance into a row for insertion, and
 * readFromCursor builds a fresh instance from the current cursor row. The join string links these
 * rows to the NewsItem, Logo and WeekendPlaylistChannel tables for queries that need those columns
 * together.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;

import java.io.Serializable;
import java.util.HashMap;

public class TakeoverNewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

    /**
     * The default version of this object
     */
    private static final long serialVersionUID = -2317302947771560852L;

    /**
     * Filled only by readFromCursor from the _id column. getContentValues never writes it, so
     * SQLite assigns it through the INTEGER PRIMARY KEY column.
     */
    private long id;
    private long newsItemGuid;
    /**
     * Stored as an int column. There is no getter, so callers read this public field directly
     * after setActive or readFromCursor has set it.
     */
    public int active;
    public String channelFeedlink;
    public String channelTitle;
    public String channelSectionRef;
    private int channelGroupNumber;
    private String channelLayoutType;
    private String url;

    /**
     * Empty constructor
     */
    public TakeoverNewsItem() {
    }

    /**
     * Sets only the url and news item guid. The channel fields stay null or 0 and active stays 0
     * until they are set separately.
     */
    public TakeoverNewsItem(String builtUrl, long newsItemGuid) {
        this.url = builtUrl;
        this.newsItemGuid = newsItemGuid;
    }

    /**
     * Table name for the SQLite database
     */
    public static final String TABLE_NAME = "TakeoverNewsItem";

    /**
     * The inner join keeps only news items that have at least one takeover row. The two left outer
     * joins keep every takeover row even when no Logo or WeekendPlaylistChannel row matches,
     * leaving those columns null. A Logo row must match on both guid and channel title, so a logo
     * for another channel of the same guid is not joined.
     */
    public static final String JOIN_CURRENT_NEWS_ITEM__NEWS_ITEM_WITH_PLAYLIST = "NewsItem INNER JOIN TakeoverNewsItem ON NewsItem.guid = TakeoverNewsItem.news_item_guid" +
            " LEFT OUTER JOIN Logo ON TakeoverNewsItem.news_item_guid = Logo.guid AND TakeoverNewsItem.channel_title = Logo.channelTitle" +
            " LEFT OUTER JOIN WeekendPlaylistChannel ON TakeoverNewsItem.news_item_guid = WeekendPlaylistChannel.playlist_guid";

    // Common columns: don't remove
    public static final String COL_ID = "_id";

    public static final String COL_NEWS_ITEM_GUID = "news_item_guid";
    public static final String COL_ACTIVE = "active";
    public static final String COL_URL = "url";
    public static final String COL_CHANNEL_FEEDLINK = "channel_feedlink";
    public static final String COL_CHANNEL_TITLE = "channel_title";
    public static final String COL_CHANNEL_SECTION_REF = "channel_section_ref";
    public static final String COL_CHANNEL_GROUP_NUMBER = "channel_group_number";
    public static final String COL_CHANNEL_LAYOUT_TYPE = "channel_layout_type";

    // column used as the null column hack when inserting rows
    public static final String NULL_COLUMN_HACK = COL_URL;

    /**
     * Content type for TakeoverNewsItem rows
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Content URI for the TakeoverNewsItem table
     */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

    /** Projection Map for news items in the TakeoverNewsItem table */
    public static HashMap<String, String> sProjectionMap;

    /**
     * SQL command to build the TakeoverNewsItem table in the SQLite database.
     *
     * This is as a means to guarantee that the TakeoverNewsItem has the same structure on any device.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +

            // BaseColumns Fields
            COL_ID + " INTEGER PRIMARY KEY," +

            // TakeoverNewsItem Fields
            COL_NEWS_ITEM_GUID + " INTEGER," +
            COL_ACTIVE + " INTEGER," +
            COL_URL + " STRING," +
            COL_CHANNEL_FEEDLINK + " STRING," +
            COL_CHANNEL_TITLE + " STRING," +
            COL_CHANNEL_SECTION_REF + " STRING," +
            COL_CHANNEL_GROUP_NUMBER + " INTEGER," +
            COL_CHANNEL_LAYOUT_TYPE + " STRING," +

            "UNIQUE (" +
                COL_NEWS_ITEM_GUID + "," +
                COL_URL + "," +
                COL_CHANNEL_TITLE +
            ")" +
            ");";

    /**
     * CREATE TABLE IF NOT EXISTS makes this a no-op when the table already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    /**
     * Does nothing here; shouldDropOnUpgrade returns true instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * A convenience method for reading the contents of the cursor into a new item
     * @param cursor the cursor to read from
     * @param takeoverNewsItem not used; a new item is always created
     * @return the newly populated item
     */
    public static TakeoverNewsItem readFromCursor (Cursor cursor, TakeoverNewsItem takeoverNewsItem){
        // The second argument is ignored and a new item is built on every call, so an object
        // passed in is never filled.
        TakeoverNewsItem item = new TakeoverNewsItem();

        // Each column is read in its own try block because getColumnIndexOrThrow throws
        // IllegalArgumentException for a column missing from the projection. The missing field
        // keeps its default and reading goes on. For example, a projection of only news_item_guid
        // and url gives an item with id 0, active 0, channel group number 0 and null channel
        // strings.
        try {
            item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
        } catch (IllegalArgumentException e) {}

        try {
            item.setNewsItemGuid(cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID)));
        } catch (IllegalArgumentException e) {}

        try {
            item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_URL)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setChannelFeedlink(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_FEEDLINK)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setChannelTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_TITLE)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setChannelGroupNumber(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CHANNEL_GROUP_NUMBER)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setChannelSectionRef(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_SECTION_REF)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ACTIVE)));
        } catch (IllegalArgumentException e) {
        }

        try {
            item.setChannelLayoutType(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_LAYOUT_TYPE)));
        } catch (IllegalArgumentException e) {
        }

        return item;
    }

    /**
     * Leaves out _id so each insert gets a new key. The UNIQUE rule over guid, url and channel
     * title decides duplicates. In SQLite, NULLs count as distinct in a UNIQUE constraint, so two
     * rows with the same guid and a null url do not clash.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COL_NEWS_ITEM_GUID, newsItemGuid);
        contentValues.put(COL_URL, url);
        contentValues.put(COL_ACTIVE, active);
        contentValues.put(COL_CHANNEL_FEEDLINK, channelFeedlink);
        contentValues.put(COL_CHANNEL_TITLE, channelTitle);
        contentValues.put(COL_CHANNEL_SECTION_REF, channelSectionRef);
        contentValues.put(COL_CHANNEL_GROUP_NUMBER, channelGroupNumber);
        contentValues.put(COL_CHANNEL_LAYOUT_TYPE, channelLayoutType);

        return contentValues;
    }

    /**
     * Returns true, unlike StoryCollectionItem, which returns false.
     */
    @Override
    public boolean shouldDropOnUpgrade() {
        return true;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChannelFeedlink() {
        return channelFeedlink;
    }

    public void setChannelFeedlink(String channelFeedlink) {
        this.channelFeedlink = channelFeedlink;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelSectionRef() {
        return channelSectionRef;
    }

    public void setChannelSectionRef(String channelSectionRef) {
        this.channelSectionRef = channelSectionRef;
    }

    public int getChannelGroupNumber() {
        return channelGroupNumber;
    }

    public void setChannelGroupNumber(int channelGroupNumber) {
        this.channelGroupNumber = channelGroupNumber;
    }

    public String getChannelLayoutType() {
        return channelLayoutType;
    }

    public void setChannelLayoutType(String channelLayoutType) {
        this.channelLayoutType = channelLayoutType;
    }

    public long getNewsItemGuid() {
        return newsItemGuid;
    }

    public void setNewsItemGuid(long newsItemGuid) {
        this.newsItemGuid = newsItemGuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * This setter has no matching getter; the public field is read instead.
     */
    public void setActive(int active) {
        this.active = active;
    }
}
