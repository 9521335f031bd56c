/*
 * Maps related items between their parsed feed model, the RelatedItem SQLite table and in-memory
 * objects. parseFromModel turns a RelatedModel into an instance with a numeric guid, a
 * space-escaped image URL and a publish time in epoch milliseconds. getContentValues writes those
 * fields for insertion, and readFromCursor rebuilds an instance from whatever columns a cursor
 * carries. The guid links rows to news items through the NewsRelatedJoin table named in
 * JOIN_NEWS_ITEM_RELATED, and equals and hashCode are based on guid alone.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.RelatedDataModel;
import com.abc.abcnews.data.gsonModels.RelatedModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/***
 * Entity representing a related item Multiple news items can link to a related item, and a related
 * item can link to multiple news items
 */
public class RelatedItem extends RelatedDataModel implements AbcNewsDbHelper.DatabaseTable, Serializable {
  public static final String TABLE_NAME = "RelatedItem";
  /**
   * This is an inner join, so only related items with at least one matching NewsRelatedJoin row
   * appear. An item linked from several news items appears once per link.
   */
  public static final String JOIN_NEWS_ITEM_RELATED = "NewsRelatedJoin INNER JOIN RelatedItem"
      + " ON NewsRelatedJoin.related_item_guid = RelatedItem.guid";

  // for serialization
  private static final long serialVersionUID = 5827370379826787455L;

  public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
      + TABLE_NAME);
  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
      + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

  public static final String COL_ID = "_id";
  public static final String COL_GUID = "guid";
  public static final String COL_URL = "url";

  public static final String COL_TITLE = "title";
  public static final String COL_TYPE = "type";
  public static final String COL_IMAGE = "image";
  public static final String COL_RETINA = "retina";
  public static final String COL_PUB_DATE = "pub_date";
  public static final String COL_CREDIT = "credit";

  public static final String NULL_COLUMN_HACK = COL_TYPE;

  public static HashMap<String, String> sProjectionMap;

  /**
   * guid is UNIQUE, so a second row with the same guid violates the constraint. pub_date holds
   * epoch milliseconds, as produced by parseFromModel.
   */
  static final String CREATE_SQL =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY," + COL_GUID + " INTEGER "
          + "UNIQUE," + COL_URL + " STRING," + COL_PUB_DATE + " INTEGER," + COL_TITLE + " STRING," + COL_TYPE
          + " STRING," + COL_IMAGE + " STRING," + COL_RETINA + " STRING," + COL_CREDIT + " STRING" + ");";

  private static final String TAG = RelatedItem.class.getSimpleName();

  public long guid;
  public long pubDate;

  public long relatedItemId;

  public static RelatedItem parseFromModel(RelatedModel relatedModel) {
    RelatedItem relatedItem = relatedModel.getRelatedModel();
    relatedItem.guid = relatedModel.getGuid();

    if (relatedItem.imageUrl != null) {
      // Escapes spaces only: a b.jpg becomes a%20b.jpg, and every other character passes through
      // unchanged.
      relatedItem.imageUrl = relatedItem.imageUrl.replaceAll(" ", "%20");
    }

    String pubDate = relatedModel.getPubDateAttr();
    // Expects a month, day and four-digit year separated by slashes, with no leading zeros
    // required, then a 24-hour time and a zone name. Creating a new formatter on each call avoids
    // sharing one SimpleDateFormat, which is not thread-safe. On a ParseException the stack trace
    // is printed and pubDate keeps the value it already had.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss z", Locale.US);

    try {
      Date date = simpleDateFormat.parse(pubDate);
      relatedItem.pubDate = date.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return relatedItem;
  }

  public static RelatedItem readFromCursor(Cursor cursor, RelatedItem relatedItem) {
    RelatedItem item = new RelatedItem();
    try {
      // Each column is read in its own try block because getColumnIndexOrThrow throws
      // IllegalArgumentException for a column the cursor lacks. A missing column leaves its field
      // at 0 or null while the remaining columns are still read, so partial projections work.
      item.relatedItemId = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
    } catch (IllegalArgumentException e) {}
    try {
      item.guid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_GUID));
    } catch (IllegalArgumentException e) {}
    try {
      item.url = cursor.getString(cursor.getColumnIndexOrThrow(COL_URL));
    } catch (IllegalArgumentException e) {}
    try {
      item.title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
    } catch (IllegalArgumentException e) {}
    try {
      item.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE));
    } catch (IllegalArgumentException e) {}
    try {
      item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE));
    } catch (IllegalArgumentException e) {}
    try {
      item.retinaUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_RETINA));
    } catch (IllegalArgumentException e) {}
    try {
      item.credit = cursor.getString(cursor.getColumnIndexOrThrow(COL_CREDIT));
    } catch (IllegalArgumentException e) {}
    try {
      item.pubDate = cursor.getLong(cursor.getColumnIndexOrThrow(COL_PUB_DATE));
    } catch (IllegalArgumentException e) {}

    return item;
  }

  @Override
  public boolean equals(Object item) {
    return ((RelatedItem) item).guid == guid;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit guid into an int the same way Long.hashCode does, which keeps it consistent
    // with equals. For guid 0x100000005, XOR with the shifted value 0x1 gives 0x100000004, which
    // truncates to 4.
    return (int) (guid ^ (guid >>> 32));
  }

  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put(COL_GUID, guid);
    values.put(COL_URL, url);
    values.put(COL_TITLE, title);
    values.put(COL_TYPE, type);
    values.put(COL_IMAGE, imageUrl);
    values.put(COL_RETINA, retinaUrl);
    values.put(COL_CREDIT, credit);
    values.put(COL_PUB_DATE, pubDate);

    return values;
  }

  @Override
  public void drop(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  @Override
  public boolean shouldDropOnUpgrade() {
    return false;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
