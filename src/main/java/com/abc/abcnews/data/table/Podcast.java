/*
 * Describes the Podcast SQLite table and also holds one podcast's fields as a plain bean. Rows
 * reach the database as ContentValues. The static converter builds them from a parsed main-config
 * model, and getContentValues builds them from an instance's own fields once its setters have run.
 * Both fill the same seven data columns and leave _id out, so SQLite assigns it. The DatabaseTable
 * callbacks create and drop the table; onUpgrade does nothing and shouldDropOnUpgrade returns
 * true.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.MainConfig.PodcastMainConfigModel;

import java.util.HashMap;

public class Podcast implements AbcNewsDbHelper.DatabaseTable {
  // JSON keys for parsing of main config
  public static final String JSON_REF = "ref";
  /**
   * These keys are spelled as they appear in the main config JSON. Several differ from the
   * matching column names: short-title is stored in shortTitle and ad-kv-pageType in adKvPageType,
   * so the two sets of constants cannot be used interchangeably.
   */
  public static final String JSON_TITLE = "title";
  public static final String JSON_SHORT_TITLE = "short-title";
  public static final String JSON_URL = "url";
  public static final String JSON_AD_CSID = "ad-csid";
  public static final String JSON_AD_KV_PAGE_TYPE = "ad-kv-pageType";
  public static final String JSON_THUMBNAIL_URL = "thumbnailUrl";

  /**
   * This name is also the last path segment of CONTENT_URI and the suffix of CONTENT_TYPE, so
   * renaming it changes both the provider address and the MIME type.
   */
  public static final String TABLE_NAME = "Podcast";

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
  public static final String COL_SHORT_TITLE = "shortTitle";
  public static final String COL_URL = "url";
  public static final String COL_AD_CSID = "adCsid";
  public static final String COL_AD_KV_PAGE_TYPE = "adKvPageType";
  public static final String COL_THUMBNAIL_URL = "thumbnailUrl";

  private String mRef;
  private String mTitle;
  private String mShortTitle;
  private String mUrl;
  private String mAdCsid;
  private String mAdKvPageType;
  private String mThumbnailUrl;

  /**
   * Every data column is TEXT and _id is an INTEGER PRIMARY KEY, so SQLite fills _id in when an
   * insert leaves it out. IF NOT EXISTS makes a repeated onCreate harmless.
   */
  private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID
      + " INTEGER PRIMARY KEY, " + COL_REF + " TEXT, " + COL_TITLE + " TEXT, " + COL_SHORT_TITLE
      + " TEXT, " + COL_URL + " TEXT, " + COL_AD_CSID + " TEXT, " + COL_AD_KV_PAGE_TYPE
      + " TEXT, " + COL_THUMBNAIL_URL + " TEXT" + ");";

  /** Extra parameters **/
  public static final String EXTRA_KEY_URL = "url";
  public static final String EXTRA_KEY_REF = "ref";

  // A projection map used to select columns from the database
  public static HashMap<String, String> sProjectionMap;

  /**
   * Copies the seven config fields straight into their columns with no checks, and a null getter
   * result is stored as SQL NULL. A null podcast argument throws NullPointerException at the first
   * getter call.
   */
  public static ContentValues getContentValuesFromModel(PodcastMainConfigModel podcast) {
    ContentValues podcastValues = new ContentValues();
    podcastValues.put(COL_REF, podcast.getRef());
    podcastValues.put(COL_TITLE, podcast.getTitle());
    podcastValues.put(COL_SHORT_TITLE, podcast.getShortTitle());
    podcastValues.put(COL_URL, podcast.getUrl());
    podcastValues.put(COL_AD_CSID, podcast.getAdCsid());
    podcastValues.put(COL_AD_KV_PAGE_TYPE, podcast.getAdKvPageType());
    podcastValues.put(COL_THUMBNAIL_URL, podcast.getThumbnailUrl());

    return podcastValues;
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
    // Returns true, whereas RelatedItem and SavedNewsItem return false here.
    return true;
  }

  public String getAdCsid() {
    return mAdCsid;
  }

  public String getAdKvPageType() {
    return mAdKvPageType;
  }

  /**
   * Builds the same column set as getContentValuesFromModel, but from this instance's fields, so
   * any field never set goes in as NULL.
   */
  public ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put(Podcast.COL_REF, mRef);
    values.put(Podcast.COL_TITLE, mTitle);
    values.put(Podcast.COL_SHORT_TITLE, mShortTitle);
    values.put(Podcast.COL_URL, mUrl);
    values.put(Podcast.COL_AD_CSID, mAdCsid);
    values.put(Podcast.COL_AD_KV_PAGE_TYPE, mAdKvPageType);
    values.put(Podcast.COL_THUMBNAIL_URL, mThumbnailUrl);
    return values;
  }

  public String getRef() {
    return mRef;
  }

  public String getShortTitle() {
    return mShortTitle;
  }

  public String getThumbnailUrl() {
    return mThumbnailUrl;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getUrl() {
    return mUrl;
  }

  public void setAdCsid(String adCsid) {
    mAdCsid = adCsid;
  }

  public void setAdKvPageType(String adKvPageType) {
    mAdKvPageType = adKvPageType;
  }

  public void setRef(String ref) {
    mRef = ref;
  }

  public void setShortTitle(String shortTitle) {
    mShortTitle = shortTitle;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    mThumbnailUrl = thumbnailUrl;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setUrl(String url) {
    mUrl = url;
  }
}
