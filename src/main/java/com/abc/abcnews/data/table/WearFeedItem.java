package com.abc.abcnews.data.table;

import static com.abc.abcnews.data.table.WearFeedItem.DbColumns.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ImagesModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One feed item as a row of the WearFeedItem table. It is built from JSON, from a gson model or
 * from a cursor row, and getContentValues writes it back. The image is flattened into four
 * columns.
 */
public class WearFeedItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

    /**
     * Must stay fixed, or instances serialized earlier no longer deserialize.
     */
    private static final long serialVersionUID = 8358979618642056681L;

    public static final String TABLE_NAME = "WearFeedItem";

    /**
     * guid is UNIQUE, so a second row with the same guid violates the constraint. Items parsed
     * without a guid all get 0 and collide on it.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_GUID + " INTEGER UNIQUE," +
            COL_DATA_LINK + " STRING DEFAULT '',"  +
            COL_THUMBNAIL + " STRING," +
            COL_IMAGE_CREDIT + " STRING," +
            COL_IMAGE_CAPTION + " STRING," +
            COL_IMAGE_SMALL + " STRING," +
            COL_TITLE + " STRING," +
            COL_SUMMARY + " STRING," +
            COL_LABEL + " STRING," +
            COL_PUB_DATE + " STRING," +
            COL_ANALYTICS + " STRING" +
            ");";

    private static final String TAG = WearFeedItem.class.getCanonicalName();

    private Image image;
    private long guid;
    private String dataLink;
    private String title;
    private String summary;
    private String label;
    private String pubDate;
    private String analytics;

    public static final String NULL_COLUMN_HACK = COL_SUMMARY;

    public static final class JsonKeys {
        private static final String JSON_GUID_OBJ_KEY = "guid";
        private static final String JSON_GUID_KEY = "pcdata";
        private static final String JSON_DATA_LINK_KEY = "abcn:datalink";
        private static final String JSON_TITLE_KEY = "title";
        private static final String JSON_SUMMARY_KEY = "summary";
        private static final String JSON_LABEL_KEY = "label";
        private static final String JSON_PUB_DATE_KEY = "pubDate";
        private static final String JSON_ANALYTICS_KEY = "abcn:analytics";
    }


    public static final class DbColumns {
        public static final String COL_ID = "_id";
        public static final String COL_GUID = "guid";
        public static final String COL_DATA_LINK = "datalink";
        public static final String COL_SUMMARY = "summary";
        public static final String COL_TITLE = "title";
        public static final String COL_LABEL= "label";
        public static final String COL_PUB_DATE = "pub_date";
        public static final String COL_ANALYTICS = "analytics";
        public static final String COL_THUMBNAIL = "image_thumbnail";
        public static final String COL_IMAGE_CREDIT = "image_credit";
        public static final String COL_IMAGE_CAPTION = "image_caption";
        public static final String COL_IMAGE_SMALL = "image_small";
    }


    /**
     *  static projection of all columns (projection map)
     */
    public static HashMap<String, String> sProjectionMap;

    /**
     * URI definitions
     */

    /** the URI to access data in this table */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString()
            + "/" + TABLE_NAME);

    /** The MIME type for a directory of items in this table */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
            + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        drop(db);
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public boolean shouldDropOnUpgrade() {
        return false;
    }
    /**
     * Gets content values from the data in this object
     *
     * @return the ContentValues for this object to be inserted to the db
     */
    public ContentValues getContentValues() {
        // Null text fields are left out, so the column default applies: datalink becomes '' and
        // the others NULL. Image columns are always written, as empty strings when there is no
        // image, so a row read back always yields a non-null Image.
        ContentValues values = new ContentValues();

        // guid is always put, so the values are never empty; 0 is stored when no guid was parsed.
        values.put(COL_GUID, getGuid());

        if (getDataLink() != null) {
            values.put(COL_DATA_LINK, getDataLink());
        }

        // This reads the fields directly. getSummary, getTitle and getLabel turn null into "",
        // which would store an empty string instead of leaving the column out.
        if (summary != null) {
            values.put(COL_SUMMARY, summary);
        }

        if (title != null) {
            values.put(COL_TITLE, title);
        }

        if (getImage() != null) {
            values.put(COL_THUMBNAIL, image.url);
            values.put(COL_IMAGE_CREDIT, image.credit);
            values.put(COL_IMAGE_CAPTION, image.caption);
            values.put(COL_IMAGE_SMALL, image.urlSmall);
        } else {
            values.put(COL_THUMBNAIL, "");
            values.put(COL_IMAGE_CREDIT, "");
            values.put(COL_IMAGE_CAPTION, "");
            values.put(COL_IMAGE_SMALL, "");
        }

        if (label != null) {
            values.put(COL_LABEL, label);
        }
        if (getPubDate() != null) {
            values.put(COL_PUB_DATE, getPubDate());
        }
        if (getAnalytics() != null) {
        	values.put(COL_ANALYTICS, getAnalytics());
        }
        return values;
    }

    /**
     * Parses the given model and returns a WearFeedItem
     */
    public static WearFeedItem parseFromModel(ItemsModel item)
    {

        WearFeedItem wearFeedItem = new WearFeedItem();
        wearFeedItem.setGuid(item.getItemModelPcDataGuid());
        wearFeedItem.setDataLink(item.getItemModelDatalink());
        wearFeedItem.setSummary(item.getSummary());
        wearFeedItem.setTitle(item.getItemModelTitle());
        wearFeedItem.setLabel(item.getItemModelLabel());
        wearFeedItem.setPubDate(item.getPubDate());
        // Analytics is stored as the JSON text getItemModelAnalytics() returns; a null value leaves
        // the field null.
        if (item.getItemModelAnalytics() != null)
        {
            wearFeedItem.setAnalytics(item.getItemModelAnalytics());
        }
        parseImageFromModel(wearFeedItem,item);
        return wearFeedItem;
    }

    /**
     * Parse the JSONObject and return a newly created WearFeedItem with the data inside it
     */
    public static WearFeedItem parseFromJson(JSONObject json) throws JSONException
    {
        WearFeedItem wearFeedItem = new WearFeedItem();

        //Parsing the Guid Object from the obj
        JSONObject guidObject =  json.optJSONObject(JsonKeys.JSON_GUID_OBJ_KEY);
        // optLong gives 0 when pcdata is absent or not a number.
        if (guidObject != null) {
            wearFeedItem.setGuid(guidObject.optLong(JsonKeys.JSON_GUID_KEY));
        }
        // The has() guards keep absent keys as null rather than the "" optString would return, so
        // getContentValues leaves those columns out.
        if(json.has(JsonKeys.JSON_DATA_LINK_KEY))
        {
            wearFeedItem.setDataLink(json.optString(JsonKeys.JSON_DATA_LINK_KEY));
        }
        if(json.has(JsonKeys.JSON_SUMMARY_KEY))
        {
            wearFeedItem.setSummary(json.optString(JsonKeys.JSON_SUMMARY_KEY));
        }

        if(json.has(JsonKeys.JSON_TITLE_KEY))
        {
            wearFeedItem.setTitle(json.optString(JsonKeys.JSON_TITLE_KEY));
        }
        if(json.has(JsonKeys.JSON_LABEL_KEY))
        {
            wearFeedItem.setLabel(json.optString(JsonKeys.JSON_LABEL_KEY));
        }
        if(json.has(JsonKeys.JSON_PUB_DATE_KEY))
        {
            wearFeedItem.setPubDate(json.optString(JsonKeys.JSON_PUB_DATE_KEY));
        }
        if(json.has(JsonKeys.JSON_ANALYTICS_KEY))
        {
            wearFeedItem.setAnalytics(json.optString(JsonKeys.JSON_ANALYTICS_KEY));
        }
        // Parse image(s)
        parseImage(wearFeedItem, json);
        return wearFeedItem;
    }

    /**
     * Picks the detail image (and the alt image's url as the small url) from the images array.
     */
    protected static void parseImage(WearFeedItem wearFeedItem,
            JSONObject itemJson) throws JSONException {
        // The images live under "abcn:images"; with no array or an empty one, image stays as it
        // was (null for a new item).
        JSONArray imagesArray = itemJson.optJSONArray("abcn:images");

        // A single image is used whatever its type.
        if( imagesArray != null && imagesArray.length() == 1 ) {
            wearFeedItem.image = Image.parseFromJson(imagesArray.getJSONObject(0));
        } else if( imagesArray != null && imagesArray.length() > 1 ) {

            // The scan keeps the latest 'detail' entry seen and stops at the first 'alt', copying
            // its url into urlSmall. Entries after that alt are never read. For example, [detail
            // A, alt B, detail C] gives image A with urlSmall set to B's url.
            for( int i = 0; i < imagesArray.length(); i++ ) {
                Image image = Image.parseFromJson(imagesArray.getJSONObject(i));
                if( "detail".equalsIgnoreCase(image.type) ) {
                    wearFeedItem.image = image;
                } else if( "alt".equalsIgnoreCase(image.type) && wearFeedItem.image != null ) {
                    // Set the image url to the image alt url but break now (an alt before any
                    // detail has no image to go with and is passed over)
                    wearFeedItem.image.urlSmall = image.url;
                    break;
                }
            }

            // Fall back to the first image when none was picked
            if( wearFeedItem.image == null ) {
                // When no 'detail' entry was picked, the first element is used, without a urlSmall
                // from any alt.
                wearFeedItem.image = Image.parseFromJson(imagesArray.getJSONObject(0));
            }
        }
    }

    /**
     * Parse through the images array to set quick links for the images.
     * Since the object is built with a gson, it is easier just to parse through the struct.
     */
    protected static void parseImageFromModel(WearFeedItem item,ItemsModel itemsModel)
    {
        // Same selection as parseImage: a single image is used whatever its type, and with
        // several, the latest 'detail' before the first 'alt' wins. With no 'detail' entry, image
        // is left as it was.
        List<ImagesModel> imagesArray = itemsModel.getImages();
        if( imagesArray != null && imagesArray.size() == 1 ) {
            item.image = imagesArray.get(0).getImage();
        }
        else if( imagesArray != null && imagesArray.size() > 1 ) {

            for ( ImagesModel imagesModel : imagesArray ) {
                Image image = imagesModel.getImage();
                if( "detail".equalsIgnoreCase(image.type) ) {
                    item.image = image;
                } else if( "alt".equalsIgnoreCase(image.type) && item.image != null ) {
                    // Set the image url to the image alt url but break now (an alt before any
                    // detail has no image to go with and is passed over)
                    item.image.urlSmall = image.url;
                    break;
                }
            }
        }
    }

    /**
     * Reads the cursor's current row into the given item, or into a new one if it is null.
     */
    public static WearFeedItem readFromCursor( Cursor cursor, WearFeedItem feedElement )
    {
        // Reads the cursor's current row, so the cursor must already be positioned on one. A
        // reused feedElement keeps its old values for any column the projection lacks.
        WearFeedItem wearFeedItem =  feedElement;
        if( wearFeedItem == null ) {
            wearFeedItem = new WearFeedItem();
        }

        // if the cursor has no columns return item
        if (cursor.getColumnCount() == 0) {
            // A cursor with no columns returns the item untouched, image included.
            Log.w(TAG, "Column count is 0 for cursor object");
            return wearFeedItem;
        }

        // read the columns
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
            // projection. Each read is caught separately, so one missing column does not stop the
            // others.
            wearFeedItem.setGuid(cursor.getLong(cursor.getColumnIndexOrThrow(COL_GUID)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setDataLink(cursor.getString(cursor.getColumnIndexOrThrow(COL_DATA_LINK)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setSummary(cursor.getString(cursor.getColumnIndexOrThrow(COL_SUMMARY)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(COL_LABEL)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setPubDate(cursor.getString(cursor.getColumnIndexOrThrow(COL_PUB_DATE)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            wearFeedItem.setAnalytics(cursor.getString(cursor.getColumnIndexOrThrow(COL_ANALYTICS)));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }

        // A new Image always replaces the item's image, even when none of its columns are in the
        // projection. The empty strings stored for an item without an image come back as an Image
        // with empty fields.
        Image image = new Image();
        try {
            image.caption = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_CAPTION));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            image.credit = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_CREDIT));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            image.url = cursor.getString(cursor.getColumnIndexOrThrow(COL_THUMBNAIL));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        try {
            image.urlSmall = cursor.getString(cursor.getColumnIndexOrThrow(COL_IMAGE_SMALL));
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        wearFeedItem.image = image;

        return wearFeedItem;
    }

    /**
     * returns a guid associated with an instance of this object
     * @return Returns guid
     */
    public long getGuid() {
        return guid;
    }

    /**
     * Set the guid associated with an instance of this object
     * @param guid The guid id to set
     */
    public void setGuid(long guid) {
        this.guid = guid;
    }

    public String getDataLink() {
        return dataLink;
    }

    public void setDataLink(String dataLink) {
        this.dataLink = dataLink;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }

    public String getTitle() {
        // Never returns null; the stored field itself may still be null.
        if (this.title != null) { return this.title; } else { return ""; }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        if (this.summary != null) { return this.summary; } else { return ""; }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLabel() {
        if (this.label != null) { return this.label; } else { return ""; }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getAnalytics() {
        return analytics;
    }
    
    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }
	
}
