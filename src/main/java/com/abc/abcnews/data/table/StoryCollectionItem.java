package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.CollectionItem;
import com.abc.abcnews.data.gsonModels.CollectionModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One row per collection item. The UNIQUE key is (guid, parent_guid), so the same item guid can be
 * stored once under each parent news item.
 */
@SuppressWarnings({"PMD.PublicMethodsBeforeNonPublicMethods"})
public class StoryCollectionItem extends CollectionModel implements AbcNewsDbHelper.DatabaseTable, Serializable {
    public static final String TAG = StoryCollectionItem.class.getCanonicalName();

    /**
     * Table name for the SQLite database
     */
    public static final String TABLE_NAME = "StoryCollectionItem";

    /**
     * Columns in the StoryCollectionItem database
     */
    public static final class DbColumns {

        // Common columns: don't remove
        public static final String COL_ID = "_id";

        // StoryCollectionItem columns
        public static final String COL_GUID = "guid";
        /**
         * Guid of the news item that owns the collection. Together with guid it forms the table's
         * unique key.
         */
        public static final String COL_PARENT_GUID = "parent_guid";
        public static final String COL_CONTENT_TYPE = "content_type";
        public static final String COL_LABEL = "label";
        public static final String COL_THUMBNAIL = "thumbnail";
        public static final String COL_ITEM_ORDER = "item_order";
        public static final String COL_TITLE_ATTR = "title_attr";


    }

    /**
     * Json keys to mirror items from the News Item table
     *
     */
    public static final class JsonKeys {
        public static final String JSON_STORY_COLLECTION_ITEM = "collectionItem";
        public static final String JSON_GUID_OBJ_KEY = "id";
        public static final String JSON_GUID_KEY = "pcdata";
        public static final String JSON_TYPE_KEY = "abcn:contentType";
        public static final String JSON_THUMBNAIL_KEY = "image";
        public static final String JSON_LABEL_KEY = "label";
        public static final String JSON_TITLE_ATTR_KEY = "title-attr";
    }

    /**
     * Content type for StoryCollectionItem rows
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" +
            AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Content URI for the StoryCollectionItem table
     */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

    /**
     * Projection Map for items in the StoryCollectionItem table
     */
    public static HashMap<String, String> sProjectionMap;

    /**
     * SQL command to build the StoryCollectionItem table in the SQLite database.
     *
     * This is as a means to guarantee that the StoryCollectionItem has the same structure on any device.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +

            // BaseColumns Fields
            DbColumns.COL_ID + " INTEGER PRIMARY KEY, " +

            // StoryCollectionItem Fields
            DbColumns.COL_GUID + " INTEGER, " +
            DbColumns.COL_CONTENT_TYPE + " STRING, " +
            DbColumns.COL_LABEL + " STRING, " +
            DbColumns.COL_THUMBNAIL + " STRING, " +
            DbColumns.COL_PARENT_GUID + " INTEGER, " +
            DbColumns.COL_ITEM_ORDER + " INTEGER, " +
            DbColumns.COL_TITLE_ATTR + " STRING, " +

            "UNIQUE (" +
                DbColumns.COL_GUID + ", " +
                DbColumns.COL_PARENT_GUID +
            ")" +

    ");";

    private static final long serialVersionUID = -781012537220308012L;

    // modeled fields
    private int mItemOrder;
    // Set from the owning news item's guid in parseFromModel. It is not read from the item's own
    // JSON.
    private long mParentGuid;
    private long mGuid;

    // column used as the null column hack when inserting rows
    public static final String NULL_COLUMN_HACK = DbColumns.COL_CONTENT_TYPE;

    /* (non-Javadoc)
     * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#drop(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    // Fills guid, parent guid and list position on the object returned by getCollectionItem(), and
    // returns that same object. The order starts at 0 when called from
    // StoryCollectionItemsContainer.parseFromModel, so the third item gets 2.
    public static StoryCollectionItem parseFromModel(CollectionItem storyCollectionItem, long parentGuid, int order) {
        StoryCollectionItem newStoryCollectionItem = storyCollectionItem.getCollectionItem();

        // set additional StoryCollectionItem data
        newStoryCollectionItem.mGuid = storyCollectionItem.getGuid();
        newStoryCollectionItem.mParentGuid = parentGuid;
        newStoryCollectionItem.mItemOrder = order;

        return newStoryCollectionItem;
    }

    // _id is never put, so SQLite assigns the row id. Writing the same guid and parent_guid pair
    // again breaks the UNIQUE key, so what happens depends on how the caller handles conflicts.
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(DbColumns.COL_GUID, mGuid);
        contentValues.put(DbColumns.COL_CONTENT_TYPE, contentType);
        contentValues.put(DbColumns.COL_LABEL, label);
        contentValues.put(DbColumns.COL_THUMBNAIL, thumbnail);
        contentValues.put(DbColumns.COL_PARENT_GUID, mParentGuid);
        contentValues.put(DbColumns.COL_ITEM_ORDER, mItemOrder);
        contentValues.put(DbColumns.COL_TITLE_ATTR, titleAttr);

        return contentValues;
    }

    /**
     * Read in parts of a <code>StoryCollectionItem</code> object from the cursor.
     *
     * This method doesn't clear anything from the current object state.
     *
     * @param cursor The cursor to read from
     * @param storyCollectionItem The item to populate, or null to create a new one
     * @return The populated StoryCollectionItem
     */
    public static StoryCollectionItem readFromCursor(Cursor cursor, StoryCollectionItem storyCollectionItem) {
        // A null target yields a fresh item; otherwise the caller's object is filled in place.
        if (storyCollectionItem == null) {
            storyCollectionItem = new StoryCollectionItem();
        }

        // With no columns there is nothing to read, so the item is returned with whatever values
        // it already held.
        if (cursor.getColumnCount() == 0) {
            Log.w(TAG, "Column count is 0 for cursor object");
            return storyCollectionItem;
        }

        // Each column is read on its own. A column missing from the projection makes
        // getColumnIndexOrThrow throw, and that field then keeps its previous value. This lets
        // partial projections fill partial objects.
        try {
            storyCollectionItem.mGuid = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_GUID));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.contentType = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_CONTENT_TYPE));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.label = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_LABEL));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_THUMBNAIL));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.mParentGuid = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_PARENT_GUID));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.mItemOrder = cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.COL_ITEM_ORDER));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItem.titleAttr = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_TITLE_ATTR));
        } catch (IllegalArgumentException e) {}

        return storyCollectionItem;
    }

    /* (non-Javadoc)
     * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    /* (non-Javadoc)
     * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* (non-Javadoc)
     * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#shouldDropOnUpgrade()
     */
    @Override
    public boolean shouldDropOnUpgrade() {
        // Keeps this table and its rows across database upgrades. onUpgrade is empty and
        // CREATE_SQL uses IF NOT EXISTS, so a column added to CREATE_SQL will not reach an
        // existing table this way.
        return false;
    }

    /**
     * @return the order of the collection item
     */
    public int getItemOrder() {
        return mItemOrder;
    }

    /**
     * @return the parentGuid
     */
    public long getParentGuid() {
        return mParentGuid;
    }

    /**
     * @return the guid
     */
    public long getGuid() {
        return mGuid;
    }

}
