/*
 * Story news item: a NewsItem with dateline, section and subsection text. readFromCursor builds a
 * new story tied to its parent collection and reads those three columns, getContentValues adds
 * them and an empty gallery URL to the common row, and parseFromModel fills the common fields and
 * then the section.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;

import java.io.Serializable;

public class Story extends NewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {
    private static final long serialVersionUID = -7447445316133796585L;

    public static final String COL_DATELINE = "dateline";
    public static final String COL_SECTION = "section";
    public static final String COL_SUBSECTION = "subsection";

    public String dateline;
    public String section;
    public String subsection;
    
    /**
     * Each column is read separately, so a cursor without it leaves that field null.
     */
    public static Story readFromCursor(Cursor cursor, NewsItem storyCollectionNewsItem) {
        Story story = new Story();
        story.setStoryCollectionItems(storyCollectionNewsItem);
        readCommonProperties(cursor, story);

        try {
            story.dateline = cursor.getString(cursor.getColumnIndexOrThrow(COL_DATELINE));
        } catch (IllegalArgumentException ae) { /* TODO: Better safe handling */ }
        
        try {
            story.section = cursor.getString(cursor.getColumnIndexOrThrow(COL_SECTION));
        } catch (IllegalArgumentException ae) { /* TODO: Better safe handling */ }
        
        try {
            story.subsection = cursor.getString(cursor.getColumnIndexOrThrow(COL_SUBSECTION));
        } catch (IllegalArgumentException ae) { /* TODO: Better safe handling */ }

        return story;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put(COL_DATELINE, dateline);
        values.put(COL_SECTION, section);
        values.put(COL_SUBSECTION, subsection);
        // Writes "" to the Slideshow-only column, mirroring Slideshow blanking the story columns.
        values.put(Slideshow.COL_PHOTOGALLERY_URL, "");

        return values;
    }

    public Story parseFromModel() {
    	parseCommonPropertiesFromModel();
    	// Only section is copied here; dateline and subsection keep whatever they held.
    	section = getSection();
    	return this;
    }
}
