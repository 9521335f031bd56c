/*
 * Defines a separate SQLite table for Daily Rewind video renditions and reads its rows into
 * objects of this class, storing them in fields inherited from VideoRendition. CREATE_SQL and
 * readFromCursor name the same columns as string literals. A column renamed in one must therefore
 * be renamed in the other, or readFromCursor silently leaves that field unset. The overridden
 * table methods create the table, drop it and report its upgrade handling.
 */
package com.abc.abcnews.data.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbProvider;

import java.io.Serializable;

/**
 * Holds information on a video specific to the Daily Rewind Videos.
 */
public class DailyRewindVideoRendition extends VideoRendition implements Serializable {

	private static final long serialVersionUID = -9165625162212527061L;
	public static final String TABLE_NAME = "DailyRewindVideoRendition";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

	/**
	 * UNIQUE (news_item_guid,url) allows several renditions for one news item as long as their
	 * urls differ, while two rows with the same guid and url conflict.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + //
			TABLE_NAME + " (" + //
			"_id INTEGER PRIMARY KEY" + //
			",news_item_guid INTEGER" + //
			",url STRING" + //
			",title STRING" + //
			",ad_asset STRING" + //
			",link STRING" + //
			",preview_url STRING" + //
			",unicorn_url STRING" + //
			",unicorn_ux_url STRING" + //
			",thumbnail STRING" + //
			",analytics STRING" + //
			",mp4_url STRING" + //
			",rendition_order INTEGER" + //
			",show STRING" + //
			",show_code STRING" + //
			",pubDate INTEGER" + //
			",ad_duration INTEGER" + //

			",caption STRING" + //
			",slug STRING" + //

			",alert_tag_display_name STRING" + //

			",UNIQUE (news_item_guid,url)" + //
			");";

	/**
	 * Returns the subclass type, so callers get a DailyRewindVideoRendition. Each column is read
	 * in its own try, since getColumnIndexOrThrow throws IllegalArgumentException when the
	 * cursor's projection lacks it; that field then keeps its default of 0 or null. The cursor
	 * must already sit on a row, because this method never moves it.
	 */
	public static DailyRewindVideoRendition readFromCursor(Cursor cursor, VideoRendition dummy) {
		DailyRewindVideoRendition videoRendition = new DailyRewindVideoRendition();
		try {
			videoRendition.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.newsItemGuid = cursor.getLong(cursor.getColumnIndexOrThrow("news_item_guid"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.adAsset = cursor.getString(cursor.getColumnIndexOrThrow("ad_asset"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.previewUrl = cursor.getString(cursor.getColumnIndexOrThrow("preview_url"));
		} catch (IllegalArgumentException e) {}
		try {
			// Column and field names differ in places: unicorn_url fills mUnicornUrl, analytics
			// fills videoRenditionAnalytics, and further down caption fills captionUrl and pubDate
			// fills videoRenditionPubDate.
			videoRendition.mUnicornUrl = cursor.getString(cursor.getColumnIndexOrThrow("unicorn_url"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.unicornUxUrl = cursor.getString(cursor.getColumnIndexOrThrow("unicorn_ux_url"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.mp4Url = cursor.getString(cursor.getColumnIndexOrThrow("mp4_url"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.videoRenditionAnalytics = cursor.getString(cursor.getColumnIndexOrThrow("analytics"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.order = cursor.getInt(cursor.getColumnIndexOrThrow("rendition_order"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.show = cursor.getString(cursor.getColumnIndexOrThrow("show"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.showCode = cursor.getString(cursor.getColumnIndexOrThrow("show_code"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.videoRenditionPubDate = cursor.getLong(cursor.getColumnIndexOrThrow("pubDate"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.adDuration = cursor.getInt(cursor.getColumnIndexOrThrow("ad_duration"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.captionUrl = cursor.getString(cursor.getColumnIndexOrThrow("caption"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.slug = cursor.getString(cursor.getColumnIndexOrThrow("slug"));
		} catch (IllegalArgumentException e) {}
		try {
			videoRendition.alertTagDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("alert_tag_display_name"));
		} catch (IllegalArgumentException e) {}
		return videoRendition;
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a column added to
	 * CREATE_SQL reaches only tables created afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);

	}

	/**
	 * Empty; this table answers true from shouldDropOnUpgrade instead of migrating.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/*
	 * (non-Javadoc)
	 * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#shouldDropOnUpgrade()
	 */
	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

}
