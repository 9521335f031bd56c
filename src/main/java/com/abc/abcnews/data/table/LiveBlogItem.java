/*
 * Holds one live blog post and maps it to a row of the LiveBlogItem table. A post comes either
 * from JSON via parseLiveBlogItemsFromJson, which stamps it with its blog's id, or from a cursor
 * row via readFromCursor. getContentValues turns a post back into a row, and the event id column
 * ties each row to its LiveBlog.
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

import org.json.JSONObject;

public class LiveBlogItem implements AbcNewsDbHelper.DatabaseTable, Serializable {
	public final static String TABLE_NAME = "LiveBlogItem";
	public final static Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider
			.getContentURIString() + "/" + TABLE_NAME);
	public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
	public final static String NULL_COLUMN_HACK = "live_blog_event_id";

	public final static String COL_LIVE_BLOG_ITEM_ID = "live_blog_item_id";
	public final static String COL_LIVE_BLOG_ITEM_CONTENT = "live_blog_item_content";
	public final static String COL_LIVE_BLOG_ITEM_TIMESTAMP = "live_blog_item_timestamp";
	public final static String COL_ID = "_id";
	public final static String COL_EVENT_ID = "live_blog_event_id";

	public static HashMap<String, String> sProjectionMap;

	private static final long serialVersionUID = -4943566211137883094L;
	public String contentValue;
	public String timeStampValue;
	public String eventIdValue;
	public String idValue;

	public LiveBlogItem() {
	}

	/**
	 * Argument order is content, id, timestamp, event, which differs from the order of the table's
	 * columns.
	 */
	public LiveBlogItem(String content, String id, String timeStamp,
			String event) {
		idValue = id;
		contentValue = content;
		timeStampValue = timeStamp;
		eventIdValue = event;
	}

	/**
	 * Missing keys become empty strings through optString, so a parsed post never has null fields.
	 * lastModified is kept as raw text.
	 */
	public static LiveBlogItem parseLiveBlogItemsFromJson(JSONObject item,
			String eventId) {
		String id = item.optString("id");
		String time = item.optString("lastModified");
		String content = item.optString("content");
		return new LiveBlogItem(content, id, time, eventId);
	}

	public static LiveBlogItem readFromCursor(Cursor cursor) {
		// A null or empty cursor gives a post with four empty strings rather than null. Otherwise
		// the cursor must sit on a row, and getColumnIndexOrThrow throws IllegalArgumentException
		// if any of the four columns is absent from the projection.
		if (cursor != null && cursor.getCount() >= 1) {
			String id = cursor
					.getString(cursor.getColumnIndexOrThrow(COL_LIVE_BLOG_ITEM_ID));
			String content = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_LIVE_BLOG_ITEM_CONTENT));
			String timeStamp = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_LIVE_BLOG_ITEM_TIMESTAMP));
			String eventId = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_EVENT_ID));
			return new LiveBlogItem(content, id, timeStamp, eventId);
		} else {
			return new LiveBlogItem("", "", "", "");
		}
	}

	@Override
	public void drop(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
	}

	/**
	 * Overload of equals taking a LiveBlogItem, which LiveBlog.equals uses. All four fields must
	 * match. This post's fields must be non-null, which holds for parsed posts but not for rows
	 * read with null columns.
	 */
	public boolean equals(LiveBlogItem liveBlogItem) {
		return (this.contentValue.equals(liveBlogItem.contentValue)
				&& this.idValue.equals(liveBlogItem.idValue)
				&& this.timeStampValue.equals(liveBlogItem.timeStampValue) && this.eventIdValue
					.equals(liveBlogItem.eventIdValue));
	}

	public String getContent() {
		return contentValue;
	}

	/**
	 * _id is omitted so the AUTOINCREMENT key is assigned on insert.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_LIVE_BLOG_ITEM_ID, idValue);
		values.put(COL_LIVE_BLOG_ITEM_CONTENT, contentValue);
		values.put(COL_LIVE_BLOG_ITEM_TIMESTAMP, timeStampValue);
		values.put(COL_EVENT_ID, eventIdValue);
		return values;
	}

	public String getTime() {
		return timeStampValue;
	}

	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// AUTOINCREMENT keeps SQLite from reusing row ids after insertItems deletes every row.
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_EVENT_ID
				+ " STRING,"
				+ COL_LIVE_BLOG_ITEM_ID
				+ " STRING,"
				+ COL_LIVE_BLOG_ITEM_CONTENT
				+ " STRING,"
				+ COL_LIVE_BLOG_ITEM_TIMESTAMP
				+ " STRING"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

}
