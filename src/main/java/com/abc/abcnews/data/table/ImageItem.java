package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;

import java.io.Serializable;

/**
 * An "image" consists of an image along with its related text information.
 */
public class ImageItem extends NewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

	private static final long serialVersionUID = 8354205668979618681L;

	/**
	 * Story collection references come from dummy and are set before the common properties are
	 * read from the cursor.
	 */
	public static ImageItem readFromCursor(Cursor cursor, NewsItem dummy) {

		ImageItem gallery = new ImageItem();
		// puts references to story collection
		gallery.setStoryCollectionItems(dummy);

		// Setup the common properties from a News Item cursor and dummy News Item
		NewsItem.readCommonProperties(cursor, gallery);

		return gallery;
	}

	/*
	 * (non-Javadoc)
	 * @see com.abc.abcnews.data.table.NewsItem#getContentValues()
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();

		// Explicitly add Image Item null column hacks;
		values.put("photogallery_url", "");
		values.put("dateline", "");
		values.put("section", "");
		values.put("subsection", "");
		return values;
	}
}
