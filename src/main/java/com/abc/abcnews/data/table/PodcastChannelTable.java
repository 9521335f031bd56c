/*
 * Defines the PodcastChannels SQLite table: its name, provider URI and MIME type, four TEXT data
 * columns plus an auto-filled _id, and a converter from a PodcastChannel model to the
 * ContentValues used for inserts. It holds no per-row state. The DatabaseTable callbacks only
 * create or drop the table, and shouldDropOnUpgrade returns true.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.models.PodcastChannel;

import java.util.HashMap;

public class PodcastChannelTable implements AbcNewsDbHelper.DatabaseTable {

  public static final String TABLE_NAME = "PodcastChannels";

  // The URI A.K.A. Content Provider URL of this table
  public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
      + TABLE_NAME);
  // The MIME type of a directory of items
  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
      + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

  // Column names
  public static final String COL_ID = "_id";
  public static final String COL_REF = "ref";
  public static final String COL_TITLE = "title";
  public static final String COL_DESCRIPTION = "description";
  /**
   * This name uses snake_case, unlike the camelCase thumbnailUrl column of the Podcast table, so
   * queries that span both tables cannot share one column name.
   */
  public static final String COL_THUMBNAIL_URL = "thumbnail_url";

  private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
      + " INTEGER PRIMARY KEY, " + COL_REF + " TEXT, " + COL_TITLE + " TEXT, " + COL_DESCRIPTION
      + " TEXT, " + COL_THUMBNAIL_URL + " TEXT" + ");";

  // A projection map used to select columns from the database
  public static HashMap<String, String> sProjectionMap;

  /**
   * Leaves _id out so SQLite assigns it, and null model fields become SQL NULL. Nothing here
   * prevents two rows with the same ref, since that column has no UNIQUE constraint.
   */
  public static ContentValues getContentValues(PodcastChannel podcastChannel) {
    ContentValues values = new ContentValues();
    values.put(COL_REF, podcastChannel.getRef());
    values.put(COL_TITLE, podcastChannel.getTitle());
    values.put(COL_DESCRIPTION, podcastChannel.getDescription());
    values.put(COL_THUMBNAIL_URL, podcastChannel.getThumbnailUrl());
    return values;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_SQL);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  @Override
  public void drop(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  @Override
  public boolean shouldDropOnUpgrade() {
    return true;
  }
}
