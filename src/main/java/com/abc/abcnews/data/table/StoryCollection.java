/*
 * Story-grouping news item with no extra fields; readFromCursor only links the new item to its
 * parent and reads the common NewsItem columns.
 */
package com.abc.abcnews.data.table;

import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;

import java.io.Serializable;

public class StoryCollection extends NewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {
    
    private static final long serialVersionUID = -6014263500379708869L;

    public static StoryCollection readFromCursor(Cursor cursor, NewsItem storyCollectionNewsItem) {
        StoryCollection storyCollection = new StoryCollection();
        storyCollection.setStoryCollectionItems(storyCollectionNewsItem);
        readCommonProperties(cursor, storyCollection);
        return storyCollection;
    }
    
}
