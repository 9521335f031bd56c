/*
 * Stores a weekend playlist's title in a SQLite table keyed by day of year, with its channels held
 * as WeekendPlaylistChannel rows in a separate table that share the same day-of-year number.
 * parseWeekendPlaylistFromModel builds the title and channel list from a parsed ChannelModel.
 * getContentValues writes only the title and today's day of year, so the channel rows are written
 * through their own getContentValues, which stamps the same number. readFromCursor reverses this:
 * it reads the title and dateId, then queries the channel table through the content resolver for
 * rows with that dateId.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.loader.WeekendPlaylistLoaderData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeekendPlaylist implements AbcNewsDbHelper.DatabaseTable, Serializable{

    private static final long serialVersionUID = -494330172237383094L;
    /**
     * Tagged with the loader class's name, so log lines from here appear under that loader's tag.
     */
    private static final String TAG = WeekendPlaylistLoaderData.class.getCanonicalName();
    /**
     * Day of year (1 to 366) as read back from the table. getContentValues ignores this field and
     * uses the current day instead.
     */
    public int dateId;
    public String title;
    /**
     * Stays null until parseWeekendPlaylistFromModel or readFromCursor fills it. size and
     * printItems dereference it, so one of those must run first.
     */
    public ArrayList<WeekendPlaylistChannel> weekendPlaylists;

    public static HashMap<String, String> sProjectionMap;

    /**
     * URI definitions
     */
    public static final String TABLE_NAME = "WeekendPlaylist";

    /** the URI to access data in this table */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString()
            + "/" + TABLE_NAME);

    /** The MIME type for a directory of items in this table */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Column definitions
     */
    public static final String COL_ID = "_id";
    public static final String COL_DATE_ID = "dateId";
    public static final String COL_TITLE = "title";

    public static final String NULL_COLUMN_HACK = COL_TITLE;


    @Override
    public void onCreate(SQLiteDatabase db) {
        // dateId carries no UNIQUE constraint, so several rows may share a day. readFromCursor's
        // channel query then matches all channels of that day.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_DATE_ID + " INTEGER,"
                + COL_TITLE + " STRING"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //TODO if schema changes put drop method here or create new
    }

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        return true;
    }

    public WeekendPlaylist() {
        super();
    }

    public WeekendPlaylist (String title) {
        this.title = title;
    }

    /**
     * Gets content values from the data in this object
     *
     * @return the ContentValues for this object to be inserted to the db
     */
    public ContentValues getContentValues() {
        // Recomputed on every call from the device calendar, so the 32nd day of the year gives 32.
        // A playlist read back and written again on a later day gets the later number.
        int dateId = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        ContentValues values = new ContentValues();
        values.put(COL_DATE_ID, dateId);
        values.put(COL_TITLE, title);

        return values;
    }

    public static WeekendPlaylist parseWeekendPlaylistFromModel(ChannelModel programme, String adCsid)
    {
        WeekendPlaylist weekendPlaylist = new WeekendPlaylist(programme.getTitle());
        // The model's item list is cast to ArrayList, so getItems must return an ArrayList or the
        // cast throws.
        weekendPlaylist.weekendPlaylists = WeekendPlaylistChannel.parseWeekendPlaylistsFromModel((ArrayList<ItemsModel>)programme.getItems(), adCsid);
        return weekendPlaylist;
    }

    /**
     * Always creates a fresh playlist, then fills it through the instance reader with the given
     * context.
     */
    public static WeekendPlaylist readFromCursor(Cursor cursor, Object obj, Context ctx)
    {
        WeekendPlaylist weekendPlaylist = new WeekendPlaylist();
        weekendPlaylist.readFromCursor(cursor, ctx);
        return weekendPlaylist;
    }

    /**
     * A missing title or dateId column is skipped and leaves the field at its default. A missing
     * dateId therefore stays 0, and the channel query looks for day 0.
     */
    public void readFromCursor(Cursor cursor, Context ctx) {

        // read the columns
        try {
            this.title = (cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            this.dateId = (cursor.getInt(cursor.getColumnIndexOrThrow(COL_DATE_ID)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        // Replaces any earlier list, so calling this twice does not duplicate channels.
        weekendPlaylists = new ArrayList<WeekendPlaylistChannel>();

        // Bound as a selection argument. Day 45, for example, becomes the string "45" compared
        // with the channel table's dateId column.
        Cursor playlistCursor = ctx.getContentResolver().query(WeekendPlaylistChannel.CONTENT_URI, null,WeekendPlaylistChannel.COL_DATE_ID+ " = ?", new String[] { String.valueOf(this.dateId) }, null);
        if(playlistCursor != null)
        {
            if (playlistCursor.moveToFirst()) {
                do {
                    weekendPlaylists.add(WeekendPlaylistChannel.readFromCursor(playlistCursor));
                } while (playlistCursor.moveToNext());
            }

            // Closed here because this method opened the cursor. The caller's cursor is left open.
            playlistCursor.close();
        }
    }

    public int size( ) { return weekendPlaylists.size( ); }

    /**
     * Debug logging only. Writes one line per channel with its title and playlist URL.
     */
    public void printItems( ){
        for ( com.abc.abcnews.data.table.WeekendPlaylistChannel weekendPlaylistChannel:weekendPlaylists)
        {
            Log.d(TAG,"weekend playlist channel.. title: "+weekendPlaylistChannel.title + " || URL : "+weekendPlaylistChannel.playlistUrl);
        }
    }
}
