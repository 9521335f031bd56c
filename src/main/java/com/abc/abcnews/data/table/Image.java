/*
 * Stores images tied to news items, with the URL, type, caption and credit fields inherited from
 * ImageModel. parseFromJson builds an Image from a feed JSON object, readFromCursor rebuilds one
 * from a row of the Image table, and getContentValues turns one back into a row. formatImageUrl is
 * applied on the JSON path only, so URLs read back from the table are used as stored. ImageType
 * pairs four constants with lower-case type strings.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ImageModel;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an image.
 */
public class Image extends ImageModel implements AbcNewsDbHelper.DatabaseTable, Serializable {

	public String urlSmall;
	public String urlThumbnail;
	public String urlVertical;


	private static final long serialVersionUID = -7285878002996896938L;

	/**
	 * The name of the database table.
	 */
	public static final String TABLE_NAME = "Image";
	public static HashMap<String, String> sProjectionMap;
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);
	public static final String NULL_COLUMN_HACK = "title";

	public static final String COL_ID = "_id";
	public static final String COL_NEWS_ITEM_GUID = "news_item_guid";
	public static final String COL_TITLE = "title";
	public static final String COL_URL = "url";
	public static final String COL_TYPE = "type";
	public static final String COL_WIDTH = "width";
	public static final String COL_HEIGHT = "height";
	public static final String COL_CAPTION = "caption";
	public static final String COL_CREDIT = "credit";

	/**
	 * There is no UNIQUE constraint, so storing the same image twice for one news item gives two
	 * rows.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + //
			TABLE_NAME + " (" + //
			COL_ID + " INTEGER PRIMARY KEY" + //
			"," + COL_NEWS_ITEM_GUID + " INTEGER" + //
			"," + COL_URL + " STRING" + //
			"," + COL_TITLE + " STRING" + //
			"," + COL_TYPE + " STRING" + //
			"," + COL_CREDIT + " STRING" + //
			"," + COL_CAPTION + " STRING" + //
			"," + COL_WIDTH + " INTEGER" + //
			"," + COL_HEIGHT + " INTEGER" + //
			");";


	public static final String JSON_IMAGES_KEY = "abcn:images";
	public static final String JSON_IMAGE_KEY = "abcn:image";
	public static final String JSON_URL_KEY = "url";
	public static final String JSON_TITLE_KEY = "title";
	public static final String JSON_TYPE_KEY = "type";
	public static final String JSON_CAPTION_KEY = "imagecaption";
	public static final String JSON_CREDIT_KEY = "imagecredit";
	public static final String JSON_WIDTH_KEY = "width";
	public static final String JSON_HEIGHT_KEY = "height";

	public enum ImageType {
		DETAIL("detail"), ALT("alt"), THUMBNAIL("thumbnail"), VERTICAL("vertical"); 
		
		private String type;
		private ImageType(String type) {
			this.type = type;
		}
		public String getTypeString() {
			return type;
		}
	}

	public long id;
	public long newsItemGuid;

	public String title;

	/**
	 * Spaces become %20 first, so the removal pattern must match the encoded form: "a b No
	 * matching template" becomes "a%20b%20". Both calls use replaceAll, which treats its first
	 * argument as a regular expression. Null passes through unchanged.
	 */
	public static String formatImageUrl(String url) {
		if(url != null)
			url = url.replaceAll(" ", "%20").replaceAll("No%20matching%20template", "");
		return url;

	}
	/**
	 * url is required: getString throws JSONException when it is missing, while optString turns an
	 * absent title, credit, caption or type into an empty string. id, newsItemGuid, width and
	 * height are not set here, so newsItemGuid stays 0 until a caller sets it.
	 */
	public static Image parseFromJson(JSONObject imageJson) throws JSONException {
		Image image = new Image();
		// the image fields may be wrapped in an abcn:image object
		if (imageJson.has(JSON_IMAGE_KEY)) {
			imageJson = imageJson.getJSONObject(JSON_IMAGE_KEY);
		}
		image.title = imageJson.optString(JSON_TITLE_KEY);
		image.url = formatImageUrl(imageJson.getString(JSON_URL_KEY));
		image.credit = imageJson.optString(JSON_CREDIT_KEY);
		image.caption = imageJson.optString(JSON_CAPTION_KEY);
		image.type = imageJson.optString(JSON_TYPE_KEY);

		return image;

	}

	/**
	 * Each column sits in its own try because getColumnIndexOrThrow throws
	 * IllegalArgumentException for a column outside the projection, leaving that field at its
	 * default. The cursor must already be on a row.
	 */
	public static Image readFromCursor(Cursor cursor, Image dummy) {

		Image image = new Image();
		try {
			image.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
		} catch (IllegalArgumentException e) {}
		try {
			image.newsItemGuid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
		} catch (IllegalArgumentException e) {}
		try {
			image.url = cursor.getString(cursor.getColumnIndexOrThrow(COL_URL));
		} catch (IllegalArgumentException e) {}
		try {
			image.title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
		} catch (IllegalArgumentException e) {}
		try {
			image.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE));
		} catch (IllegalArgumentException e) {}
		try {
			image.caption = cursor.getString(cursor.getColumnIndexOrThrow(COL_CAPTION));
		} catch (IllegalArgumentException e) {}
		try {
			image.credit = cursor.getString(cursor.getColumnIndexOrThrow(COL_CREDIT));
		} catch (IllegalArgumentException e) {}
		try {
			image.width = cursor.getInt(cursor.getColumnIndexOrThrow(COL_WIDTH));
		} catch (IllegalArgumentException e) {}
		try {
			image.height = cursor.getInt(cursor.getColumnIndexOrThrow(COL_HEIGHT));
		} catch (IllegalArgumentException e) {}

		return image;

	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_SQL);

	}

	/**
	 * Because this is empty and shouldDropOnUpgrade returns false, nothing in this class applies a
	 * change in CREATE_SQL to a table that already exists; CREATE TABLE IF NOT EXISTS leaves such
	 * a table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	@Override
	public boolean shouldDropOnUpgrade() {
		return false;
	}

	/**
	 * _id is omitted so that SQLite assigns the INTEGER PRIMARY KEY on insert.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_NEWS_ITEM_GUID, newsItemGuid);
		values.put(COL_URL, url);
		values.put(COL_TITLE, title);
		values.put(COL_TYPE, type);
		values.put(COL_CAPTION, caption);
		values.put(COL_CREDIT, credit);
		values.put(COL_WIDTH, getWidth());
		values.put(COL_HEIGHT, getHeight());
		return values;
	}

}
