/*
 * Holds one channel of a weekend playlist, one row per channel in its own SQLite table, tied to
 * WeekendPlaylist through the day-of-year number in COL_DATE_ID. Channels come either from a JSON
 * array or from gson ItemsModel objects. Both parsers stamp the current day of year and turn each
 * whitespace character in the playlist URL into %20. getContentValues stamps the current day again
 * at write time, not the stored dateId. readFromCursor rebuilds a channel from a row and needs all
 * six data columns present.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.loader.WeekendPlaylistLoaderData;
import com.abc.abcnews.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekendPlaylistChannel implements AbcNewsDbHelper.DatabaseTable, Serializable{

    private static final long serialVersionUID = -494330171137883094L;
    /**
     * Shares the loader class's log tag, as WeekendPlaylist does.
     */
    private static final String TAG = WeekendPlaylistLoaderData.class.getCanonicalName();
    public int dateId;
    public int guid;
    public String title;
    public String playlistUrl;
    /**
     * Ad identifier passed in by the caller of either parser and stored per row in COL_AD_CSID.
     */
    private String adCsid;
    public String imageUrl;

    public static HashMap<String, String> sProjectionMap;

    /**
     * URI definitions
     */
    public static final String TABLE_NAME = "WeekendPlaylistChannel";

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
    public static final String COL_DATE_ID = "playlist_dateId";
    public static final String COL_GUID = "playlist_guid";
    public static final String COL_TITLE = "playlist_title";
    public static final String COL_PLAYLIST_URL = "playlist_url";
    public static final String COL_IMAGE = "playlist_imageUrl";
    public static final String COL_AD_CSID = "ad_csid";

    public static final String NULL_COLUMN_HACK = COL_TITLE;


    @Override
    public void onCreate(SQLiteDatabase db) {
        // dateId is not unique; every channel written on the same day shares one value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_DATE_ID + " INTEGER,"
                + COL_GUID + " INTEGER,"
                + COL_TITLE + " STRING,"
                + COL_PLAYLIST_URL + " STRING,"
                + COL_IMAGE + " STRING,"
                + COL_AD_CSID + " STRING"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //TODO if schema changes put drop method here or create
    }

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        return true;
    }

    public WeekendPlaylistChannel() {
        super();
    }

    /**
     * Used by both parsers and by readFromCursor; it assigns every field as given.
     */
    public WeekendPlaylistChannel (int dateId, int guid, String title, String playlistUrl, String imageUrl, String adCsid) {
        this.dateId = dateId;
        this.guid = guid;
        this.title = title;
        this.playlistUrl = playlistUrl;
        this.imageUrl = imageUrl;
        this.adCsid = adCsid;
    }

    /**
     * Gets content values from the data in this object
     *
     * @return the ContentValues for this object to be inserted to the db
     */
    public ContentValues getContentValues() {
        // The current calendar day replaces this.dateId, so a channel read back and written again
        // later gets the later day.
        int dateId = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        ContentValues values = new ContentValues();
        values.put(COL_DATE_ID, dateId);
        values.put(COL_GUID, guid);
        values.put(COL_TITLE, title);
        values.put(COL_PLAYLIST_URL, playlistUrl);
        values.put(COL_IMAGE, imageUrl);
        values.put(COL_AD_CSID,getAdCsid());

        return values;
    }

    public String getAdCsid() {
        return adCsid;
    }

    public String getPlaylistUrl()
    {
        return playlistUrl;
    }

    /**
     * Parses each array element independently. A JSONException in one element is logged and only
     * that element is dropped.
     */
    static public ArrayList<WeekendPlaylistChannel> parseWeekendPlaylistsFromJsonArray(String adCsid,JSONArray jsonItems)
    {
        ArrayList<WeekendPlaylistChannel> channels = new ArrayList<WeekendPlaylistChannel>();
        for(int i = 0; i < jsonItems.length(); i++)
        {
            try {
                JSONObject titem = jsonItems.getJSONObject(i);

                int dateId = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                String title = titem.optString("title");
                String playlistUrl = titem.optString(JsonKeys.JSON_PLAYLIST);
                // org.json's optString returns an empty string for a missing key, so the else
                // branch covers both a missing and an empty playlist.
                if (playlistUrl != null && !playlistUrl.isEmpty())
                {
                    // Each whitespace character becomes its own %20, so "a b" becomes "a%20b" and
                    // two spaces become "%20%20".
                    playlistUrl = playlistUrl.replaceAll("\\s", "%20");
                }
                else if (i==0) return null;

                String imageUrl =  null;
                JSONArray imagesArray = titem.optJSONArray("abcn:images");
                // isNull also returns true for an empty array, so no images leaves imageUrl null.
                // If the first image lacks an "abcn:image" object, getJSONObject throws and that
                // element is dropped.
                if (imagesArray != null && !imagesArray.isNull(0)) {
                    imageUrl = imagesArray.get(0) != null ? ((JSONObject) imagesArray.get(0)).getJSONObject("abcn:image").optString("url") : null;
                }
                JSONObject titemGuid = titem.optJSONObject("guid");
                // With no guid object, or no pcdata inside it, the guid is 0.
                int guid = titemGuid != null ? titemGuid.optInt("pcdata") : 0;

                WeekendPlaylistChannel channel = new WeekendPlaylistChannel(dateId, guid, title, playlistUrl, imageUrl,adCsid);
                channels.add(channel);
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return channels;
    }

    /**
     * Unlike the JSON parser, it never returns null and keeps items without a playlist URL. The
     * list must be non-null, since the loop iterates it directly.
     */
    static public ArrayList<WeekendPlaylistChannel> parseWeekendPlaylistsFromModel(ArrayList<com.abc.abcnews.data.gsonModels.ItemsModel> jsonItems,String adCsid)
    {
        ArrayList<WeekendPlaylistChannel> channels = new ArrayList<WeekendPlaylistChannel>();
        for (com.abc.abcnews.data.gsonModels.ItemsModel titem:jsonItems)
        {

            int dateId = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            String title = titem.getItemModelTitle();
            int guid = titem.getItemModelPcDataGuid();

            String playlistUrl = titem.getPlaylist();
            if (!StringUtils.isEmptyOrNull(playlistUrl))
            {
                playlistUrl = playlistUrl.replaceAll("\\s", "%20");
            }

            // Defaults to an empty string here, whereas the JSON path leaves a missing image URL
            // as null.
            String imageUrl =  "";
            if (titem.getImages() !=null && !titem.getImages().isEmpty() && titem.getImages().get(0) !=null && titem.getImages().get(0).getImage() != null) {
                imageUrl = titem.getImages().get(0).getImage().getUrl();
            }

            WeekendPlaylistChannel channel = new WeekendPlaylistChannel(dateId, guid, title, playlistUrl, imageUrl,adCsid);
            channels.add(channel);

        }
        return channels;
    }

    /**
     * Unlike WeekendPlaylist's reader, getColumnIndexOrThrow here is not caught, so a cursor
     * missing any of these columns makes the call throw IllegalArgumentException.
     */
    public static WeekendPlaylistChannel readFromCursor(Cursor cursor) {

        // read the columns
        int dateId = cursor.getInt(cursor.getColumnIndexOrThrow(COL_DATE_ID));
        int guid = cursor.getInt(cursor.getColumnIndexOrThrow(COL_GUID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
        String playlistUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_PLAYLIST_URL));
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE));
        String adCsid = cursor.getString(cursor.getColumnIndexOrThrow(COL_AD_CSID));

        return new WeekendPlaylistChannel(dateId, guid, title, playlistUrl, imageUrl, adCsid);
    }

    public static final class JsonKeys {
        public static final String JSON_PLAYLIST = "abcn:playlist";
    }
}
