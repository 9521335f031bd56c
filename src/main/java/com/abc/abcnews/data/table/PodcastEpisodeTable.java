package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.models.PodcastEpisode;

import java.util.HashMap;

public class PodcastEpisodeTable implements AbcNewsDbHelper.DatabaseTable {

  public static final String TABLE_NAME = "PodcastEpisodes";

  // The URI A.K.A. Content Provider URL of this table
  public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
      + TABLE_NAME);
  // The MIME type of a directory of items
  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
      + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

  // Column names
  public static final String COL_ID = "_id";
  public static final String COL_GUID = "guid";
  public static final String COL_TITLE = "title";
  public static final String COL_DATE = "date";
  public static final String COL_DESCRIPTION = "description";
  public static final String COL_AUDIO_FILE_URL = "audio_file_url";
  public static final String COL_CHANNEL_REF = "channel_ref";

  /**
   * channel_ref is plain TEXT with no foreign key, and guid is not UNIQUE. Episodes are not
   * removed with their channel, and the same episode can be stored twice.
   */
  private static final String CREATE_SQL =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY, "
          + COL_CHANNEL_REF + " TEXT, " + COL_GUID + " TEXT, " + COL_TITLE + " TEXT, " + COL_DATE
          + " TEXT, " + COL_DESCRIPTION + " TEXT, " + COL_AUDIO_FILE_URL + " TEXT" + ");";

  // A projection map used to select columns from the database
  public static HashMap<String, String> sProjectionMap;

  public static ContentValues getContentValues(PodcastEpisode podcastEpisode) {
    ContentValues values = new ContentValues();
    values.put(COL_GUID, podcastEpisode.getGuid());
    values.put(COL_TITLE, podcastEpisode.getTitle());
    // The value is epoch milliseconds, for example 1000 for one second after the epoch. Because the
    // column has TEXT affinity, SQLite stores it as the digit string "1000". An episode without a
    // (parsable) pubDate has no date, and the column is left empty.
    if (podcastEpisode.getDate() != null) {
      values.put(COL_DATE, podcastEpisode.getDate().getTime());
    }
    values.put(COL_DESCRIPTION, podcastEpisode.getDescription());
    values.put(COL_AUDIO_FILE_URL, podcastEpisode.getAudioFileUrl());
    values.put(COL_CHANNEL_REF, podcastEpisode.getChannelRef());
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
    // Like the other podcast tables, this one reports true, so its rows are treated as disposable
    // on upgrade.
    return true;
  }
}
