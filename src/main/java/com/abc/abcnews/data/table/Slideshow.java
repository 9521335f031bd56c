/*
 * Slideshow news item: a NewsItem with a photo gallery URL, a short title and an in-memory list of
 * image items. It is built from a search result, from a parsed model or from a cursor row, and
 * getContentValues writes its two columns plus empty strings for Story's dateline, section and
 * subsection columns. The image list is not written to the row, so a slideshow read back from a
 * cursor starts with an empty list.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Slideshow extends NewsItem implements AbcNewsDbHelper.DatabaseTable, Serializable {

	private static final long serialVersionUID = -4943566217831183090L;
	public static final String JSON_PHOTOGALLERY_KEY = "abcn:photogallery";

	public static final String COL_PHOTOGALLERY_URL = "photogallery_url";
	public static final String COL_SLIDESHOW_SHORT_TITLE = "slideshow_short_title";

	private static final String JSON_SHORT_TITLE = "abcn:slideshow-short-title";

	/**
	 * Starts empty and is not set to null here; the add methods skip null items.
	 */
	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();

	public String shortTitle;
	public String photoGalleryUrl;

	/**
	 * Link becomes the gallery URL and description the short title; type is fixed to "slideshow"
	 * and the ad JSON to an empty string.
	 */
	public static Slideshow parseFromSearchResult(SearchResult searchResult) {
		Slideshow slideshow = new Slideshow();
		slideshow.photoGalleryUrl = searchResult.link;
		slideshow.setTitle(searchResult.title);
		slideshow.shortTitle = searchResult.description;
		slideshow.type = "slideshow";
		slideshow.adJson = "";
		slideshow.longGuid = searchResult.guid;

		return slideshow;
	}

	/**
	 * Links the new slideshow to its parent collection item before reading shared columns; a
	 * missing column leaves its field null.
	 */
	public static Slideshow readFromCursor(Cursor cursor, NewsItem storyCollectionNewsItem) {
		Slideshow slideshow = new Slideshow();
		slideshow.setStoryCollectionItems(storyCollectionNewsItem);
		readCommonProperties(cursor, slideshow);

		try {
			slideshow.photoGalleryUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_PHOTOGALLERY_URL));
		} catch (IllegalArgumentException ae) { /* TODO: Better safe handling */ }

		try {
			slideshow.shortTitle = cursor.getString(cursor.getColumnIndexOrThrow(COL_SLIDESHOW_SHORT_TITLE));
		} catch (IllegalArgumentException ae) { /* TODO: Better safe handling */ }

		return slideshow;
	}

	public void addImage(ImageItem imageItem) {
		if (imageItem != null) {
			imageItemList.add(imageItem);
		}
	}

	/**
	 * The parameter shadows the field, so this. is needed to add to the slideshow's own list; a
	 * null list does nothing.
	 */
	public void addMultipleImageItemsToImageItemList(
			ArrayList<ImageItem> imageItemList) {
		if (imageItemList == null) {
			return;
		}

		for (ImageItem imageItem : imageItemList) {
			if (imageItem != null) {
				this.imageItemList.add(imageItem);
			}
		}
	}

	public void clearImageItems() {
		imageItemList.clear();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put(COL_PHOTOGALLERY_URL, photoGalleryUrl);
		values.put(COL_SLIDESHOW_SHORT_TITLE, shortTitle);
		// Empty strings fill the Story-only columns, as Story does for the gallery URL, so
		// slideshow rows hold "" there rather than NULL.
		values.put(Story.COL_DATELINE, "");
		values.put(Story.COL_SECTION, "");
		values.put(Story.COL_SUBSECTION, "");

		return values;
	}

	/**
	 * Returns the live list, so a caller's changes affect this slideshow.
	 */
	public ArrayList<ImageItem> getImageItemList() {
		return imageItemList;
	}

	public boolean hasImageItems() {
		boolean hasImageItems = true;
		if (imageItemList == null || imageItemList.isEmpty()) {
			hasImageItems = false;
		}

		return hasImageItems;
	}

	/**
	 * Fills the common fields first, then the two slideshow fields, and returns this so it can be
	 * chained after construction.
	 */
	public Slideshow parseFromModel() {
		parseCommonPropertiesFromModel();
		photoGalleryUrl = getSlideshowPhotoGalleryUrl();
		shortTitle = getSlideshowShortTitle();
		return this;
	}
}
