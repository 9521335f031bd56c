/*
 * Defines the SavedNewsItem table, which records saved news items by guid with a viewed flag, and
 * the join that pairs each saved row with its NewsItem row. The join string, sJoinProjectionMap
 * and SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_JOIN_URI expose saved items together with their news
 * content, ordered by descending _id. readFromCursor fills an instance from a cursor, and
 * getContentValues writes its id and guid.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;

import java.util.HashMap;

/***
 * Entity representing a saved news item These elements are stored in their own table, and linked to
 * a NewsItem via the guid column
 */
public class SavedNewsItem implements AbcNewsDbHelper.DatabaseTable {
  public static final String TABLE_NAME = "SavedNewsItem";
  public static final String SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_JOIN_NAME = "SavedNewsItemDataView";
  public static final Uri SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_JOIN_URI = Uri.parse(AbcNewsDbProvider
      .getContentURIString() + "/" + SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_JOIN_NAME);
  /**
   * The trailing ORDER BY puts higher _id values first. Because the ORDER BY is part of this
   * string, the text only works where it ends the FROM part of a query.
   */
  public static final String JOIN_SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_TABLE = SavedNewsItem.TABLE_NAME
      + " INNER JOIN " + "NewsItem" + " ON " + SavedNewsItem.TABLE_NAME + "."
      + SavedNewsItem.COL_GUID + "=" + "NewsItem" + "." + "guid" + " ORDER BY "
      + SavedNewsItem.TABLE_NAME + "." + SavedNewsItem.COL_ID + " DESC";

  public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
      + TABLE_NAME);
  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
      + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

  public static final String COL_ID = "_id";
  public static final String COL_GUID = "guid";
  public static final String COL_VIEWED = "viewed";

  static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID + " INTEGER "
      + "PRIMARY KEY," + COL_GUID + " INTEGER UNIQUE," + COL_VIEWED + " INTEGER" + ");";

  // A projection map used to select columns from the database
  public static HashMap<String, String> sProjectionMap;
  public static HashMap<String, String> sJoinProjectionMap;
  static {
    // Creates an anonymous HashMap subclass whose instance initializer fills it once. NewsItem.*
    // passes all news item columns through. The saved item's _id and viewed are qualified with the
    // table name so they cannot clash with same-named NewsItem columns in the join.
    sJoinProjectionMap = new HashMap<String, String>() {
      {
        put("NewsItem" + ".*", "NewsItem" + ".*");
        put(TABLE_NAME + "." + COL_ID, TABLE_NAME + "." + COL_ID);
        put(TABLE_NAME + "." + COL_VIEWED, TABLE_NAME + "." + COL_VIEWED);
      }
    };
  }

  public long id;
  public String guid;
  public boolean viewed;

  /**
   * Fills the given instance, or a new one when the argument is null, so callers can reuse one
   * object across rows. Columns missing from the cursor are skipped and leave their fields
   * unchanged.
   */
  public static SavedNewsItem readFromCursor(Cursor cursor, SavedNewsItem savedNewsItem) {
    if (savedNewsItem == null) {
      savedNewsItem = new SavedNewsItem();
    }
    // cursor without columns, nothing to read
    if (cursor.getColumnCount() == 0) {
      return savedNewsItem;
    }

    try {
      savedNewsItem.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
    } catch (IllegalArgumentException e) {}
    try {
      savedNewsItem.guid = cursor.getString(cursor.getColumnIndexOrThrow(COL_GUID));
    } catch (IllegalArgumentException e) {}
    try {
      int viewed = cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIEWED));
      // Only exactly 1 counts as viewed; any other integer, such as 0 or 2, gives false.
      savedNewsItem.viewed = viewed == 1;
    } catch (IllegalArgumentException e) {}

    return savedNewsItem;
  }

  public SavedNewsItem() {

  }

  @Override
  public void drop(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put(COL_ID, id);
    values.put(COL_GUID, guid);
    return values;
  }

  public String getGuid() {
    return guid;
  }

  public long getId() {
    return id;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  @Override
  public boolean shouldDropOnUpgrade() {
    return false;
  }

}
