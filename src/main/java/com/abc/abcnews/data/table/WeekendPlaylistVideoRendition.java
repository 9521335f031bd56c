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

/**
 * The Class WeekendPlaylistVideoRendition represents the weekend playlist video renditions in the {@link AbcNewsDbProvider}.
 */
public class WeekendPlaylistVideoRendition implements AbcNewsDbHelper.DatabaseTable, Serializable {
	/**
	 * Generated serial UID.
	 */
	private static final long serialVersionUID = -494330187345483094L;

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = WeekendPlaylistVideoRendition.class.getCanonicalName();

	/**
	 * The table name.
	 */
	public static final String TABLE_NAME = "WeekendPlaylistVideoRendition";

	/**
	 * The content URI for a weekend playlist rendition.
	 */
	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
			+ TABLE_NAME);

	/**
	 * The mime type.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
			+ AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

	/**
	 * The ID of the table/view.
	 */
	public static final String COL_ID = "_id";

	/**
	 * The foreign key to the channel for this field.
	 */
	public static final String COL_CHANNEL_GUID = "channel_guid";

	/**
	 * The foreign key back to a video rendition GUID.
	 */
	public static final String COL_VIDEO_GUID = "video_rendition_guid";

	/**
	 * The URI for the rendition's video.
	 */
	public static final String COL_VIDEO_LINK = "video_rendition_link";

	/**
	 * The display order for the rendition relative to other renditions.
	 */
	public static final String COL_RENDITION_ORDER = "rendition_order";

	/**
	 * Null column hack to use when using first column in table
	 */
	public static final String NULL_COLUMN_HACK = COL_CHANNEL_GUID;

	/**
	 * The projection map for this table/view.
	 */
	public static HashMap<String, String> sProjectionMap;

	/**
	 * The channel GUID for this rendition.
	 */
	public long channelGuid;

	/**
	 * The video GUID for this rendition.
	 */
	public long videoRenditionGuid;

	/**
	 * Link to this video rendition's video.
	 */
	public String videoRenditionLink;

	/**
	 * The order for this rendition when displayed in a list.
	 */
	public int renditionOrder;

	/**
	 * The ID.
	 */
	public int id;

	/**
	 * Instantiates a new weekend playlist video rendition.
	 */
	public WeekendPlaylistVideoRendition() {
	}

	/**
	 * Instantiates a new weekend playlist video rendition.
	 * @param channelGuid the channel guid
	 * @param videoRenditionGuid the video rendition guid
	 * @param videoRenditionLink the video rendition link
	 * @param renditionOrder order for the rendition when displayed in a list
	 */
	public WeekendPlaylistVideoRendition(long channelGuid, long videoRenditionGuid, String videoRenditionLink,
			int renditionOrder) {
		// The id field is not set here and stays 0, since the database assigns _id on insert.
		this.channelGuid = channelGuid;
		this.videoRenditionGuid = videoRenditionGuid;
		this.videoRenditionLink = videoRenditionLink;
		this.renditionOrder = renditionOrder;
	}

	/**
	 * Creates an instance of the object from the provided cursor. THIS DOES NOT MOVE THE CURSOR'S POSITION.
	 * @param c - The cursor from which to get the data
	 * @return The instance of the object read from the cursor
	 */
	public static WeekendPlaylistVideoRendition readFromCursor(Cursor c) {
		// The channel and video GUID columns must be present, or getColumnIndexOrThrow raises
		// IllegalArgumentException. The link and order columns use getColumnIndex, which returns
		// -1 when a column is absent. The _id column is never read, so the returned object's id
		// stays 0.
		long channelGuid = c.getLong(c.getColumnIndexOrThrow(COL_CHANNEL_GUID));
		long videoRenditionGuid = c.getLong(c.getColumnIndexOrThrow(COL_VIDEO_GUID));
		String videoRenditionLink = c.getString(c.getColumnIndex(COL_VIDEO_LINK));
		int renditionOrder = c.getInt(c.getColumnIndex(COL_RENDITION_ORDER));

		return new WeekendPlaylistVideoRendition(channelGuid, videoRenditionGuid,
				videoRenditionLink, renditionOrder);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#drop(android.database
	 * .sqlite .SQLiteDatabase)
	 */
	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
	}

	/**
	 * Builds the content values for inserting this rendition.
	 * @return the content values
	 */
	public ContentValues getContentValues() {
		// _id is left out so SQLite's AUTOINCREMENT assigns it. NULL_COLUMN_HACK names
		// channel_guid for inserts whose values end up empty.
		ContentValues values = new ContentValues();
		values.put(COL_CHANNEL_GUID, this.channelGuid);
		values.put(COL_VIDEO_GUID, this.videoRenditionGuid);
		values.put(COL_VIDEO_LINK, this.videoRenditionLink);
		values.put(COL_RENDITION_ORDER, this.renditionOrder);
		return values;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onCreate(android.database
	 * .sqlite .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// IF NOT EXISTS makes a repeat call harmless when the table already exists. These column
		// names must stay in step with the COL_ constants, because readFromCursor and the join in
		// WeekendPlaylistVideoRenditionView look them up by name.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(COL_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(COL_CHANNEL_GUID).append(" INTEGER,");
		sb.append(COL_VIDEO_GUID).append(" INTEGER,");
		sb.append(COL_VIDEO_LINK).append(" STRING,");
		sb.append(COL_RENDITION_ORDER).append(" INTEGER");
		sb.append(");");

		db.execSQL(sb.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onUpgrade(android.
	 * database .sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * This asks for the table to be dropped on upgrade instead of migrated, and onUpgrade itself
	 * does nothing.
	 */
	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

}
