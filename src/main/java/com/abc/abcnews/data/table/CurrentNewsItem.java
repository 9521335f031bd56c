/*
 * Maps one row of the CurrentNewsItems table, which places a news item in a channel along with
 * that channel's URL, title, section, group number, display name and active flag. It also defines
 * the table's SQL, its provider URI and two joined queries. Rows come out through readFromCursor,
 * which fills a fresh object column by column, and go back in through getContentValues. The
 * DatabaseTable methods create and drop the table. The join strings pair these rows with NewsItem,
 * Logo and WeekendPlaylistChannel, and one of them further narrows the result to items present in
 * StoryCollectionItem.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A news item as it currently appears in a channel, along with that channel's information.
 */
public class CurrentNewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

	private static final long serialVersionUID = -2317302947771560852L;

	public static final String TABLE_NAME = "CurrentNewsItems";

	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static HashMap<String, String> sProjectionMap;

	/**
	 * The vnd.android.cursor.dir/ prefix is the Android MIME form for a set of rows, and the
	 * subtype ends with the table name.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

	/**
	 * The inner join keeps only current rows whose news_item_guid matches a NewsItem guid. The two
	 * left joins keep the row even without a match, leaving the Logo or WeekendPlaylistChannel
	 * columns null. A Logo row joins only when both its guid and channelTitle match, so an item
	 * with guid 42 in channel "Top Carousel" takes the logo stored for guid 42 under that title
	 * and not one stored under another channel. The qualified forward references to columns
	 * declared below work because those are compile-time constants.
	 */
	public static final String JOIN_CURRENT_NEWS_ITEM__NEWS_ITEM_WITH_PLAYLIST = "NewsItem" + //
			" INNER JOIN " + CurrentNewsItem.TABLE_NAME + //
			" ON NewsItem.guid" + //
			" = " + CurrentNewsItem.TABLE_NAME + "." + CurrentNewsItem.COL_NEWS_ITEM_GUID + //
			" LEFT OUTER JOIN Logo" + //
			" ON " + CurrentNewsItem.TABLE_NAME + "." + CurrentNewsItem.COL_NEWS_ITEM_GUID + //
			" = Logo.guid" + //
			" AND " + CurrentNewsItem.TABLE_NAME + "." + CurrentNewsItem.COL_CHANNEL_TITLE + //
			" = Logo.channelTitle" + //
			" LEFT OUTER JOIN WeekendPlaylistChannel" + //
			" ON " + CurrentNewsItem.TABLE_NAME + "." + CurrentNewsItem.COL_NEWS_ITEM_GUID + //
			" = WeekendPlaylistChannel.playlist_guid";

	/**
	 * Wraps the join above as the subquery tempTable, inner joins it to StoryCollectionItem on
	 * guid, and adds parent_guid as realParentGuid; the outer parentheses let the whole string
	 * stand as one FROM source. Only items present in StoryCollectionItem come back, and an item
	 * listed under two parents yields two rows, one per parent_guid.
	 */
	public static final String JOIN_CURRENT_NEWS_ITEM__NEWS_ITEM__STORY_COLLECTION_ITEM = "(" + //
			"SELECT tempTable.*, " + //
			"StoryCollectionItem.parent_guid" + //
			" AS " + CurrentNewsItem.COL_REAL_PARENT_GUID + //
			" FROM (StoryCollectionItem" + // 
			" INNER JOIN " + "(SELECT * FROM " + JOIN_CURRENT_NEWS_ITEM__NEWS_ITEM_WITH_PLAYLIST + ") AS tempTable " + //
			" ON StoryCollectionItem.guid" + //
			" = " + " tempTable.guid" + //
			")" + //
			")";

	public static final String COL_REAL_PARENT_GUID = "realParentGuid";


	/**
	 * Gives the joined story collection query its own URI path, distinct from TABLE_NAME.
	 */
	public static final String STORY_COLLECTION_ITEM_JOIN_TABLE_NAME = "StoryCollectionItemCurrentNewsItemView";

	public static final Uri STORY_COLLECTION_JOIN_CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + STORY_COLLECTION_ITEM_JOIN_TABLE_NAME);

	public static final String COL_ID = "_id";

	public static final String COL_NEWS_ITEM_GUID = "news_item_guid";

	public static final String COL_URL = "url";
	public static final String COL_CHANNEL_FEEDLINK = "channel_feedlink";
	public static final String COL_CHANNEL_TITLE = "channel_title";
	public static final String COL_CHANNEL_GROUP_NUMBER = "channel_group_number";
	public static final String COL_CHANNEL_SECTION_REF = "channel_section_ref";
	public static final String COL_ACTIVE = "active";
	public static final String COL_CHANNEL_DISPLAY_NAME = "channel_display_name";

	public static final String NULL_COLUMN_HACK = COL_URL;
	public static final String CHANNEL_TOP_CAROUSEL = "Top Carousel";

	/**
	 * IF NOT EXISTS lets onCreate run against a database that already holds the table. The UNIQUE
	 * triple lets one news item appear in several channels or under several URLs as separate rows,
	 * while a second row with the same guid, url and channel_title breaks the constraint. SQLite
	 * treats NULLs as distinct here, so rows with a null url never collide.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + //
			TABLE_NAME + " (" + //
			COL_ID + " INTEGER PRIMARY KEY" + //
			"," + COL_NEWS_ITEM_GUID + " INTEGER" + //
			"," + COL_ACTIVE + " INTEGER" + //
			"," + COL_URL + " STRING" + //
			"," + COL_CHANNEL_FEEDLINK + " STRING" + //
			"," + COL_CHANNEL_TITLE + " STRING" + //
			"," + COL_CHANNEL_SECTION_REF + " STRING" + //
			"," + COL_CHANNEL_GROUP_NUMBER + " INTEGER" + //
			"," + COL_CHANNEL_DISPLAY_NAME + " STRING" + //
			", UNIQUE (" + COL_NEWS_ITEM_GUID + "," + COL_URL + "," + COL_CHANNEL_TITLE + ")" + //
			");";


	// Variables
	private long id;
	private long newsItemGuid;
	private String url;
	public String channelFeedlink;
	public String channelTitle;
	public String channelSectionRef;
	private int channelGroupNumber;
	public int active;
	private String channelDisplayName;


	public CurrentNewsItem() {}

	/**
	 * Every other field keeps its default: id, group number and active are 0, and the channel
	 * strings are null.
	 */
	public CurrentNewsItem(String url, long newsItemGuid) {
		this.url = url;
		this.newsItemGuid = newsItemGuid;
	}


	/**
	 * Builds a new object without moving the cursor, so the caller must first position it on a
	 * row. Each column sits in its own try because getColumnIndexOrThrow throws
	 * IllegalArgumentException for a column absent from the projection. A cursor over only _id and
	 * url, for example, yields an object with those two set and the rest left at 0 or null.
	 */
	public static CurrentNewsItem readFromCursor(Cursor cursor, CurrentNewsItem dummy) {
		CurrentNewsItem currentNewsItem = new CurrentNewsItem();
		try {
			currentNewsItem.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setNewsItemGuid(cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_URL)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setChannelFeedlink(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_FEEDLINK)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setChannelTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_TITLE)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setChannelGroupNumber(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CHANNEL_GROUP_NUMBER)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setChannelSectionRef(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_SECTION_REF)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(COL_ACTIVE)));
		} catch (IllegalArgumentException e) {}
		try {
			currentNewsItem.setChannelDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_DISPLAY_NAME)));
		} catch (IllegalArgumentException e) {}
		return currentNewsItem;
	}

	/**
	 * @return the channelDisplayName
	 */
	public String getChannelDisplayName() {
		return channelDisplayName;
	}

	/**
	 * @return the channelFeedlink
	 */
	public String getChannelFeedlink() {
		return channelFeedlink;
	}

	/**
	 * @return the channelGroupNumber
	 */
	public int getChannelGroupNumber() {
		return channelGroupNumber;
	}

	/**
	 * @return the channelSectionRef
	 */
	public String getChannelSectionRef() {
		return channelSectionRef;
	}

	
	/**
	 * @return the channelTitle
	 */
	public String getChannelTitle() {
		return channelTitle;
	}

	/**
	 * _id is left out, so inserting these values lets SQLite assign the INTEGER PRIMARY KEY; null
	 * strings are stored as NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_NEWS_ITEM_GUID, newsItemGuid);
		values.put(COL_URL, url);
		values.put(COL_ACTIVE, active);
		values.put(COL_CHANNEL_FEEDLINK, channelFeedlink);
		values.put(COL_CHANNEL_TITLE, channelTitle);
		values.put(COL_CHANNEL_SECTION_REF, channelSectionRef);
		values.put(COL_CHANNEL_GROUP_NUMBER, channelGroupNumber);
		values.put(COL_CHANNEL_DISPLAY_NAME, channelDisplayName);

		return values;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the newsItemGuid
	 */
	public long getNewsItemGuid() {
		return newsItemGuid;
	}

	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);

	}

	/**
	 * No migration steps here; this table answers true from shouldDropOnUpgrade instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/* (non-Javadoc)
	 * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#shouldDropOnUpgrade()
	 */
	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

	public void setActive(int active) {
		this.active = active;
	}

	/**
	 * @param channelDisplayName the channelDisplayName to set
	 */
	public void setChannelDisplayName(String channelDisplayName) {
		this.channelDisplayName = channelDisplayName;
	}

	/**
	 * @param channelFeedlink the channelFeedlink to set
	 */
	public void setChannelFeedlink(String channelFeedlink) {
		this.channelFeedlink = channelFeedlink;
	}

	/**
	 * @param channelGroupNumber the channelGroupNumber to set
	 */
	public void setChannelGroupNumber(int channelGroupNumber) {
		this.channelGroupNumber = channelGroupNumber;
	}

	
	/**
	 * @param channelSectionRef the channelSectionRef to set
	 */
	public void setChannelSectionRef(String channelSectionRef) {
		this.channelSectionRef = channelSectionRef;
	}

	/**
	 * @param channelTitle the channelTitle to set
	 */
	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param newsItemGuid the newsItemGuid to set
	 */
	public void setNewsItemGuid(long newsItemGuid) {
		this.newsItemGuid = newsItemGuid;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
