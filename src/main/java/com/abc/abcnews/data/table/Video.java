package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;

import java.io.Serializable;

/**
 * Model that represents a Video news item
 */
public class Video extends NewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

    /**
     * The default version of this object
     */
    private static final long serialVersionUID = 8290041807686606797L;

    /**
     * A convenience method for reading in the contents of the cursor to populate the item
     * @param cursor the cursor to read from
     * @param newsItem the news item whose story collection items are used
     * @return a new Video populated from the cursor
     */
    public static Video readFromCursor (Cursor cursor, NewsItem newsItem){
        // Always builds a new Video. Story collection items are taken from newsItem first; then
        // the shared NewsItem columns are read from the cursor.
        Video video = new Video();
        video.setStoryCollectionItems(newsItem);
        NewsItem.readCommonProperties(cursor, video);

        return video;
    }

    // videos leave the columns of other news item types empty
    @Override
    public ContentValues getContentValues() {
        // Starts from the NewsItem values, then overwrites the columns that other news item types
        // use with empty strings. Saving a video therefore clears those columns rather than
        // leaving older values in place.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("photogallery_url", "");
        contentValues.put("dateline", "");
        contentValues.put("section", "");
        contentValues.put("subsection", "");
        return contentValues;
    }

    /**
     * The common properties of this class all live in the NewsItem superclass.
     * If additional, unique properties are added, this will need to be expanded.
     */
    public Video parseFromModel() {
        // Only the shared NewsItem fields exist here, so this call fills the whole video.
        parseCommonPropertiesFromModel();
        return this;
    }
}
