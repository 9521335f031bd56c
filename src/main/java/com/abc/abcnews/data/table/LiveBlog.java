/*
 * Maps one live blog between JSON, its own table row and a second table of posts. parseFromJson
 * fills the title, URL, id and a list of LiveBlogItem posts from an eventInfo object and a posts
 * array, and each post carries the blog id as its event id. getContentValues gives the blog row,
 * while insertItems clears the item table through the content resolver and then writes every post.
 * readFromCursor goes the other way: it reads the blog row, then queries the item table for rows
 * whose event id equals the blog id. onCreate and drop create or remove the LiveBlog table for the
 * database helper.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBlog implements AbcNewsDbHelper.DatabaseTable, Serializable {
	public final static String TABLE_NAME = "LiveBlog";
	public final static Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider
			.getContentURIString() + "/" + TABLE_NAME);
	public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
	public final static String NULL_COLUMN_HACK = "live_blog_id";

	public final static String COL_LIVE_BLOG_TITLE = "live_blog_title";
	public final static String COL_LIVE_BLOG_URL = "live_blog_url";
	public final static String COL_LIVE_BLOG_ID = "live_blog_id";
	public final static String COL_ID = "_id";

	public static HashMap<String, String> sProjectionMap;

	private static final long serialVersionUID = -4943566211137883090L;
	/**
	 * Posts in feed order. This stays null until onCreate, parseBlogItemsFromJson or
	 * readFromCursor (past its id check) builds a list, so the list-based methods below need one
	 * of those to have run first.
	 */
	public List<LiveBlogItem> mList;

	public String liveBlogTitle;
	public String liveBlogUrl;
	public String liveBlogId;

	/*
	 * This method creates a LiveBlog from the current row of a Cursor and
	 * loads its items.
	 */
	public static LiveBlog readFromCursor(Cursor cursor, Object item,
			Context context) {
		LiveBlog liveBlog = new LiveBlog();
		liveBlog.readFromCursor(cursor, context);
		return liveBlog;
	}

	@Override
	public void drop(SQLiteDatabase database) {
		// IF EXISTS makes dropping a table that is not there a no-op.
		database.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
	}

	/**
	 * Overload, not an override of Object.equals, so it runs only when the argument's static type
	 * is LiveBlog. Posts are compared pairwise in order, then title, id and URL. This object's
	 * list and fields and the other list must be non-null, or a NullPointerException follows.
	 */
	public boolean equals(LiveBlog liveBlog) {
		if (mList.size() == liveBlog.mList.size()) {
			for (int i = 0; i < mList.size(); i++) {
				if (!mList.get(i).equals(liveBlog.mList.get(i))) {
					return false;
				}
			}
			if (liveBlogTitle.equals(liveBlog.liveBlogTitle)
					&& liveBlogId.equals(liveBlog.liveBlogId) && liveBlogUrl
						.equals(liveBlog.liveBlogUrl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * index must lie in 0..getNumItems()-1, otherwise List.get throws IndexOutOfBoundsException.
	 */
	public String getContent(int index) {
		return mList.get(index).getContent();
	}

	/**
	 * Holds only the blog columns. _id is left out so the database assigns it, and posts are
	 * written separately.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(COL_LIVE_BLOG_ID, liveBlogId);
		values.put(COL_LIVE_BLOG_TITLE, liveBlogTitle);
		values.put(COL_LIVE_BLOG_URL, liveBlogUrl);
		return values;
	}

	public ArrayList<ContentValues> getItemContentValues() {
		ArrayList<ContentValues> toReturn = new ArrayList<ContentValues>();
		for (LiveBlogItem item : this.mList) {
			toReturn.add(item.getContentValues());
		}
		return toReturn;
	}

	public List<LiveBlogItem> getLiveBlogItems() {
		return mList;
	}

	public int getNumItems() {
		return mList.size();
	}

	public String getTime(int index) {
		return mList.get(index).getTime();
	}

	/**
	 * Replaces the whole item table, not just this blog's posts: delete with a null selection
	 * removes every row, then each post is inserted with its own call. The blog row itself is not
	 * written here.
	 */
	public void insertItems(Context context) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(LiveBlogItem.CONTENT_URI, null, null);
		for (LiveBlogItem item : this.mList) {
			resolver.insert(LiveBlogItem.CONTENT_URI, item.getContentValues());
		}
	}

	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		mList = new ArrayList<LiveBlogItem>();
		// IF NOT EXISTS lets this run against an existing table without error, and _id is the row
		// key while the blog id is kept in its own column.
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " ("
				+ COL_ID
				+ " INTEGER PRIMARY KEY,"
				+ COL_LIVE_BLOG_ID
				+ " STRING,"
				+ COL_LIVE_BLOG_TITLE
				+ " STRING,"
				+ COL_LIVE_BLOG_URL
				+ " STRING"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

	/*
	 * This method constructs a LiveBlog given a JSONObject
	 */
	public static LiveBlog parseFromJson(JSONObject data) throws JSONException {
		LiveBlog toReturn = new LiveBlog();
		toReturn.parseBlogItemsFromJson(data);
		return toReturn;
	}

	public void parseBlogItemsFromJson(JSONObject data) throws JSONException {
		// The list is replaced first, so posts from an earlier parse never mix with this one.
		mList = new ArrayList<LiveBlogItem>();
		// optJSONObject returns null when eventInfo is missing or not an object. In that case
		// title, URL and id keep their old values and the list stays empty.
		JSONObject eventInfo = data.optJSONObject("eventInfo");
		if (eventInfo != null) {
			// optString yields an empty string for a missing key, so these three fields are never
			// null after this branch.
			String liveBlogTitle = eventInfo.optString("eventTitle");
			String liveBlogUrl = eventInfo.optString("eventURL");
			String liveBlogId = eventInfo.optString("id");
			this.liveBlogId = liveBlogId;
			this.liveBlogTitle = liveBlogTitle;
			this.liveBlogUrl = liveBlogUrl;
			// Each post is given this blog's id as its event id, which is what readFromCursor
			// later queries on. A blog without "posts" has no items.
			JSONArray itemArray = data.optJSONArray("posts");
			// The null check in the loop condition makes a missing posts array end the loop at
			// once.
			for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
				JSONObject item = itemArray.optJSONObject(i);
				if (item != null) {
					mList.add(LiveBlogItem.parseLiveBlogItemsFromJson(item,
							liveBlogId));
				} else {
					// Parsing stops at the first entry that is not an object, and posts read
					// before it are kept. For posts [obj, 5, obj] the list ends with one item.
					return;
				}
			}
		}
	}

	/**
	 * Expects the cursor to sit on a blog row. Each column is read in its own try, so a projection
	 * that lacks a column leaves that field as it was instead of failing.
	 */
	public void readFromCursor(Cursor cursor, Context mContext) {
		try {
			this.liveBlogId = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_LIVE_BLOG_ID));
			// When this return is taken, mList is not rebuilt and keeps whatever it held before.
			if (this.liveBlogId == null) {
				// Without an id the stored blog is unusable, so clear both tables
				mContext.getContentResolver().delete(CONTENT_URI, null, null);
				mContext.getContentResolver().delete(LiveBlogItem.CONTENT_URI,
						null, null);
				return;
			}
		} catch (IllegalArgumentException e) {
			// No id column in cursor
		}
		try {
			this.liveBlogTitle = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_LIVE_BLOG_TITLE));
		} catch (IllegalArgumentException e) {
			// No title column in cursor
		}
		try {
			this.liveBlogUrl = cursor.getString(cursor
					.getColumnIndexOrThrow(COL_LIVE_BLOG_URL));
		} catch (IllegalArgumentException e) {
			// No url column in cursor
		}

		mList = new ArrayList<LiveBlogItem>();
		// The selection argument binds the blog id, so posts are matched by the event id that
		// parseBlogItemsFromJson stored on each one.
		Cursor topicCursor = mContext.getContentResolver().query(
				LiveBlogItem.CONTENT_URI,
				null,
				LiveBlogItem.COL_EVENT_ID + " = ?",
				new String[] { String.valueOf(this.liveBlogId) }, null);
		if (topicCursor != null) {
			// This reads each matching row in turn. With no matching rows, the list stays
			// empty.
			while (topicCursor.moveToNext()) {
				mList.add(LiveBlogItem.readFromCursor(topicCursor));
			}
			topicCursor.close();
		}
	}

}
