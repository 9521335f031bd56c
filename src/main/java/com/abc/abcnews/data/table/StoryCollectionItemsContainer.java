package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.Collection;
import com.abc.abcnews.data.gsonModels.CollectionItem;
import com.torlator.tools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per parent news item, because parent_guid is the only UNIQUE column. Its collection
 * items are stored separately as StoryCollectionItem rows.
 */
@SuppressWarnings({"PMD.PublicMethodsBeforeNonPublicMethods"})
public class StoryCollectionItemsContainer extends Collection implements AbcNewsDbHelper.DatabaseTable, Serializable {
    public static final String TAG = StoryCollectionItemsContainer.class.getCanonicalName();

    /**
     * Table name for the SQLite database
     */
    public static final String TABLE_NAME = "StoryCollectionItemsContainer";

    /**
     * Columns in the StoryCollectionItemsContainer database
     */
    public static final class DbColumns {

        // Common columns: don't remove
        public static final String COL_ID = "_id";

        // StoryCollectionItemsContainer columns
        public static final String COL_PARENT_GUID = "parent_guid";
        public static final String COL_TITLE = "title";
        public static final String COL_LABEL = "label";
        public static final String COL_DATALINK = "datalink";
        public static final String COL_ANALYTICS = "analytics";
    }

    /**
     * Json keys to mirror items from the News Item table
     *
     */
    public static final class JsonKeys {
        public static final String JSON_COLLECTION_ITEMS_KEY = "collectionItems";
        public static final String JSON_TITLE = "title";
        public static final String JSON_LABEL = "label";
        public static final String JSON_DATALINK = "datalink";
    }

    /**
     * Content type for StoryCollectionItemsContainer rows
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" +
            AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Content URI for the StoryCollectionItemsContainer table
     */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

    /**
     * Projection Map for items in the StoryCollectionItemsContainer table
     */
    public static HashMap<String, String> sProjectionMap;

    /**
     * SQL command to build the StoryCollectionItemsContainer table in the SQLite database.
     *
     * This is as a means to guarantee that the StoryCollectionItemsContainer has the same structure on any device.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +

            // BaseColumns Fields
            DbColumns.COL_ID + " INTEGER PRIMARY KEY, " +

            // StoryCollectionItemsContainer Fields
            DbColumns.COL_TITLE + " STRING, " +
            DbColumns.COL_LABEL + " STRING, " +
            DbColumns.COL_DATALINK + " STRING, " +
            DbColumns.COL_PARENT_GUID + " INTEGER, " +
            DbColumns.COL_ANALYTICS + " STRING, " +

            "UNIQUE (" +
                DbColumns.COL_PARENT_GUID +
            ")" +
    ");";

    private static final long serialVersionUID = 9066214504573110248L;

    // modeled fields
    private String mAnalytics;
    // Guid of the news item this container belongs to. It is the UNIQUE key of the table.
    private long mParentGuid;

    /* (non-Javadoc)
     * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#drop(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    // Links the container to the news item and appends one StoryCollectionItem per collection item
    // to newsItem.storyCollectionItems. Entries are appended, not replaced, so calling this twice
    // for the same news item lists each item twice. getCollectionItems() must not return null, or
    // the loop throws.
    public static StoryCollectionItemsContainer parseFromModel(StoryCollectionItemsContainer newSci, NewsItem newsItem) {

        // set additional StoryCollectionItem data
        newSci.mParentGuid = newsItem.getNewsItemGuid();

        // The news item's list may not exist yet; it is created here so the loop can append to it.
        if(newsItem.storyCollectionItems == null) {
            newsItem.storyCollectionItems = new ArrayList<StoryCollectionItem>();
        }

        // Positions count from 0 in list order; three items get orders 0, 1 and 2. The parent guid
        // must be set before this loop, since every child copies getParentGuid().
        int i = 0;
        for (CollectionItem item : newSci.getCollectionItems()) {
            StoryCollectionItem sci = StoryCollectionItem.parseFromModel(item, newSci.getParentGuid(), i++);
            newsItem.storyCollectionItems.add(sci);
        }

        return newSci;
    }

    // _id is not put, so SQLite assigns it. A second row with the same parent_guid breaks the
    // UNIQUE key.
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(DbColumns.COL_TITLE, title);
        contentValues.put(DbColumns.COL_LABEL, label);
        contentValues.put(DbColumns.COL_PARENT_GUID, mParentGuid);
        contentValues.put(DbColumns.COL_DATALINK, datalink);
        contentValues.put(DbColumns.COL_ANALYTICS, mAnalytics);

        return contentValues;
    }

    /**
     * Read in parts of a <code>StoryCollectionItemsContainer</code> object from the cursor.
     *
     * This method doesn't clear anything from the current object state.
     *
     * @param cursor The cursor to read from
     * @param storyCollectionItemsContainer The container to populate, or null to create a new one
     * @return The populated StoryCollectionItemsContainer
     */
    public static StoryCollectionItemsContainer readFromCursor(Cursor cursor, StoryCollectionItemsContainer storyCollectionItemsContainer) {
        // A null target yields a fresh container; otherwise the given one is filled in place.
        if (storyCollectionItemsContainer == null) {
            storyCollectionItemsContainer = new StoryCollectionItemsContainer();
        }

        // With no columns nothing can be read, so the container is returned unchanged.
        if (cursor.getColumnCount() == 0) {
            Log.w(TAG, "Column count is 0 for cursor object");
            return storyCollectionItemsContainer;
        }

        // A column missing from the projection throws from getColumnIndexOrThrow. The exception is
        // swallowed and that field keeps its previous value.
        try {
            storyCollectionItemsContainer.title = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_TITLE));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItemsContainer.label = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_LABEL));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItemsContainer.mParentGuid = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_PARENT_GUID));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItemsContainer.datalink = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_DATALINK));
        } catch (IllegalArgumentException e) {}

        try {
            storyCollectionItemsContainer.mAnalytics = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_ANALYTICS));
        } catch (IllegalArgumentException e) {}

        return storyCollectionItemsContainer;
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
        // Unlike StoryCollectionItem, this table reports that it should be dropped on upgrade
        // rather than kept.
        return true;
    }

    /**
     * @return the parentGuid
     */
    public long getParentGuid() {
        return mParentGuid;
    }

    /**
     * @return the analytics
     */
    public String getAnalytics() {
        return mAnalytics;
    }

}
