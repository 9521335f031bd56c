/*
 * Row model for the Logo table, linking the logo image URLs inherited from LogosModel to a news
 * item guid, channel title and section. getContentValues turns an object into a row for writing.
 * readFromCursor builds one back from any cursor holding some of the columns. The DatabaseTable
 * methods create or drop the table. Rows are replaced by their guid, channel title and section ref
 * triple, onUpgrade is empty, and shouldDropOnUpgrade returns true.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.LogosModel;

import java.io.Serializable;
import java.util.HashMap;

public class Logo extends LogosModel implements Serializable,
        AbcNewsDbHelper.DatabaseTable {
    private static final long serialVersionUID = -3258709196339531018L;

    public static final String TABLE_NAME = "Logo";
    public static HashMap<String, String> sProjectionMap;

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "show_name";
    public static final String COL_URL = "show_url";
    public static final String COL_ALT = "show_alt";
    public static final String COL_RETINA = "retina";

    public static final String COL_REF_CODE = "refCode";
    public static final String COL_CIRCLE_LOGO_URL = "logoUrl";
    public static final String COL_CIRCLE_LOGO_RETINA_URL = "logoRetinaUrl";
    public static final String COL_CIRCLE_LOGO_HDPI_URL = "logoHdpiUrl";

    public static final String COL_NEWS_ITEM_GUID = "guid";
    public static final String COL_CHANNEL_TITLE = "channelTitle";
    public static final String COL_SECTION_REF = "sectionRef";
    public static final String COL_SECTION_URL = "sectionUrl";

    /**
     * MIME type for a set of Logo rows, built from the provider's vendor path and the table name.
     * CONTENT_URI addresses the same table under the provider's content URI string.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

    /**
     * Names show_name as the column that SQLite's insert fills with NULL when given empty values,
     * if this is passed as the nullColumnHack argument.
     */
    public static final String NULL_COLUMN_HACK = COL_NAME;

    /**
     * With the UNIQUE clause and ON CONFLICT REPLACE, a second insert with the same guid,
     * channelTitle and sectionRef deletes the earlier row and stores the new one. For example, two
     * inserts for guid 5, channel "A", ref "r" leave one row holding the later values. SQLite
     * treats NULLs as distinct in UNIQUE constraints, so rows with a null channel title or section
     * ref never replace each other.
     */
    public static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_NAME + " STRING,"
            + COL_URL + " STRING,"
            + COL_ALT + " STRING,"
            + COL_RETINA + " STRING,"
            + COL_CIRCLE_LOGO_URL + " STRING,"
            + COL_CIRCLE_LOGO_RETINA_URL + " STRING,"
            + COL_CIRCLE_LOGO_HDPI_URL + " STRING,"
            + COL_REF_CODE + " STRING,"
            + COL_NEWS_ITEM_GUID + " INTEGER,"
            + COL_CHANNEL_TITLE + " STRING,"
            + COL_SECTION_REF + " STRING,"
            + COL_SECTION_URL + " STRING,"
            + "UNIQUE ("
            + COL_NEWS_ITEM_GUID + ", "
            + COL_CHANNEL_TITLE + ", "
            + COL_SECTION_REF
            + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Stored in the INTEGER guid column and read back with getLong; it is 0 when the cursor lacks
     * that column.
     */
    public long guid;
    public String channelTitle;
    public String sectionRef; //ref code
    public String sectionUrl; //section url


    public Logo() {
        super();
    }

    /**
     * Each column is read in its own try block because getColumnIndexOrThrow throws
     * IllegalArgumentException for a column missing from the cursor's projection. A missing column
     * leaves that field at its default, and the other columns are still read. The cursor must
     * already be positioned on a row, _id is not read, and the second argument is ignored.
     */
    public static Logo readFromCursor(final Cursor c, Object o) {
        Logo logo = new Logo();

        try {
            logo.name = c.getString(c.getColumnIndexOrThrow(COL_NAME));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.url = c.getString(c.getColumnIndexOrThrow(COL_URL));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.alt = c.getString(c.getColumnIndexOrThrow(COL_ALT));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.retina = c.getString(c.getColumnIndexOrThrow(COL_RETINA));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.refCode = c.getString(c.getColumnIndexOrThrow(COL_REF_CODE));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.circleLogoUrl = c.getString(c.getColumnIndexOrThrow(COL_CIRCLE_LOGO_URL));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.circleLogoHdpiUrl = c.getString(c.getColumnIndexOrThrow(COL_CIRCLE_LOGO_HDPI_URL));
        } catch (IllegalArgumentException e) {
        }


        try {
            logo.circleLogoRetinaUrl = c.getString(c.getColumnIndexOrThrow(COL_CIRCLE_LOGO_RETINA_URL));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.guid = c.getLong(c.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.sectionRef = c.getString(c.getColumnIndexOrThrow(COL_SECTION_REF));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.sectionUrl = c.getString(c.getColumnIndexOrThrow(COL_SECTION_URL));
        } catch (IllegalArgumentException e) {
        }

        try {
            logo.channelTitle = c.getString(c.getColumnIndexOrThrow(COL_CHANNEL_TITLE));
        } catch (IllegalArgumentException e) {
        }

        return logo;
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
        //this is for if it is NOT dropped on upgrade/downgrade
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        //True unless this is a special table that should be persisted across upgrades,
        //like one which only gets content at install or a DB containing preferences that the user
        //set in-app.
        return true;
    }

    /**
     * Writes every column except _id, so SQLite assigns the key on insert. Null fields are stored
     * as NULL, and guid is always written, as 0 if unset.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME, name);
        cv.put(COL_URL, url);
        cv.put(COL_ALT, alt);
        cv.put(COL_RETINA, retina);
        cv.put(COL_REF_CODE, refCode);
        cv.put(COL_CIRCLE_LOGO_URL, circleLogoUrl);
        cv.put(COL_CIRCLE_LOGO_RETINA_URL, circleLogoRetinaUrl);
        cv.put(COL_CIRCLE_LOGO_HDPI_URL, circleLogoHdpiUrl);
        cv.put(COL_NEWS_ITEM_GUID, guid);
        cv.put(COL_SECTION_REF, sectionRef);
        cv.put(COL_SECTION_URL, sectionUrl);
        cv.put(COL_CHANNEL_TITLE, channelTitle);

        return cv;
    }

}
