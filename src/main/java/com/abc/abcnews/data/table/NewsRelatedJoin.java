/*
 * Join-table row that pairs a news item guid with the guid of a related item, one row per pair.
 * getContentValues supplies the two guids for an insert, readFromCursor reads a row back including
 * its _id, and the DatabaseTable methods create or drop the table. The table has no uniqueness
 * rule, so inserting the same pair twice stores two rows. shouldDropOnUpgrade returns false, and
 * onUpgrade is empty.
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

public class NewsRelatedJoin implements AbcNewsDbHelper.DatabaseTable, Serializable {
    private static final long serialVersionUID = -1616906454831384342L;

    private static final String TAG = NewsRelatedJoin.class.getCanonicalName();

    public static final String TABLE_NAME = "NewsRelatedJoin";
    public static HashMap<String, String> sProjectionMap;

    public static final String COL_ID = "_id";
    public static final String COL_NEWS_ITEM_GUID = "news_item_guid";
    public static final String COL_RELATED_ITEM_GUID = "related_item_guid";

    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Both guid columns are plain INTEGER with no constraint, so a zero guid or a repeated pair is
     * accepted.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_NEWS_ITEM_GUID + " INTEGER,"
            + COL_RELATED_ITEM_GUID + " INTEGER"
            + ");";

    public long id;

    public long newsItemGuid;

    public long relatedItemGuid;

    public NewsRelatedJoin() {
        super();
    }

    /**
     * Builds a row ready for insert. id stays 0 and is not written by getContentValues.
     */
    public NewsRelatedJoin(long newsItemGuid, long relatedItemGuid) {
        this.newsItemGuid = newsItemGuid;
        this.relatedItemGuid = relatedItemGuid;
    }

    /**
     * Reads each column in its own try block, so a column missing from the cursor leaves that
     * field at 0. The cursor must be on a row, and the second argument is ignored.
     */
    public static NewsRelatedJoin readFromCursor(final Cursor c, NewsRelatedJoin nrj) {
        NewsRelatedJoin newsRelatedJoin = new NewsRelatedJoin();

        try {
            newsRelatedJoin.id = c.getLong(c.getColumnIndexOrThrow(NewsRelatedJoin.COL_ID));
        } catch (IllegalArgumentException e){}

        try {
            newsRelatedJoin.newsItemGuid = c.getLong(c.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
        } catch (IllegalArgumentException e){}

        try {
            newsRelatedJoin.relatedItemGuid = c.getLong(c.getColumnIndexOrThrow(COL_RELATED_ITEM_GUID));
        } catch (IllegalArgumentException e){}

        return newsRelatedJoin;
    }

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        //this is for if it is NOT dropped on upgrade
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        //True unless this is a special table that should be persisted across upgrades,
        //like one which only gets content at install or a DB containing preferences that the user
        //set in-app.
        return false;
    }

    /**
     * Omits _id so SQLite assigns it; the id field plays no part in writes.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COL_NEWS_ITEM_GUID, this.newsItemGuid);
        cv.put(COL_RELATED_ITEM_GUID, this.relatedItemGuid);

        return cv;
    }
}
