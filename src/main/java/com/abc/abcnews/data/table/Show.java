/*
 * Section subtype for a show, adding an external flag, a retina thumbnail and a full-episode key
 * on top of the section fields, stored in the same table's show columns. parseFromModel runs
 * Section's populateSectionDataFromModel first and then sets the show fields, readFromCursor
 * builds a new Show from a row, and getContentValues extends the section row with the three extra
 * columns.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.gsonModels.MainConfig.ShowMainConfigModel;

import java.io.Serializable;

public class  Show extends Section implements Serializable, AbcNewsDbHelper.DatabaseTable {

	private static final long serialVersionUID = -9192777593994000664L;

	public static final String JSON_EXTERNAL = "external";
	public static final String JSON_THUMBNAIL_RETINA = "thumbnailUrl2x";

	public static final String SHOW_CODE_NIGHTLINE = "NL";
	public static final String SHOW_CODE_THISWEEK = "TW";
	public static final String SHOW_CODE_GMA = "GMA";
	public static final String SHOW_CODE_2020 = "20_20";
	public static final String SHOW_CODE_WORLD_NEWS = "WN";

	/**
	 * Compared exactly and case-sensitively against the model's show-title-on-story value.
	 */
	static final String FALSE_STRING = "false";

	/**
	 * 1 means external; isExternal treats every other value, including 0, as not external.
	 */
	public int external;
	public String thumbnailRetina;
	/**
	 * Private with no setter, so only parseFromModel and readFromCursor assign it.
	 */
	private String fullEpisodeKey;

	/**
	 * Order matters: shared section fields are filled first, then the background image, slug and
	 * story-title flag, which populateSectionDataFromModel does not set.
	 */
	public static void parseFromModel(Show show,
									  ShowMainConfigModel showMainConfigModel,
									  String liveUrlAppend, String liveBarUrl) {

		populateSectionDataFromModel(show, showMainConfigModel, liveUrlAppend, liveBarUrl);
		show.setExternal(showMainConfigModel.isExternal());
		show.setThumbnailRetina(showMainConfigModel.getThumbnailUrl2x());
		show.setBgImageUrl(showMainConfigModel.getBgImage());
		show.setCustomAttribute(showMainConfigModel.getSlug());	// custom attribute is "slug"
		// True unless the model value is exactly "false": null, "False" or "no" all give true.
		show.setShowStoryTitle(!FALSE_STRING.equals(showMainConfigModel.getShowTitleOnStory()));
		show.fullEpisodeKey = showMainConfigModel.getFullEpisodeKey();
	}

	/**
	 * The argument is replaced by a new instance. Unlike Section.readFromCursor, this does not
	 * read short title, display name, live bar, alert widget or britevex key, so those keep their
	 * defaults.
	 */
	public static Show readFromCursor(Cursor cursor, Show show) {
		show = new Show();

		try {
			show.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setRef(cursor.getString(cursor.getColumnIndexOrThrow(COL_REF)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setAnalytics(cursor.getString(cursor.getColumnIndexOrThrow(COL_ANALYTICS)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_URL)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setTemplateType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TEMPLATE_TYPE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// The raw integer is kept; isExternal interprets it.
			show.setExternal(cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_EXTERNAL)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(COL_SHOW_THUMBNAIL)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setThumbnailRetina(cursor.getString(cursor.getColumnIndexOrThrow(COL_SHOW_THUMBNAIL_RETINA)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// Direct assignment keeps the stored JSON text as it is instead of rebuilding it
			// through setAdInfo.
			show.adInfoJsonString = cursor.getString(cursor.getColumnIndexOrThrow(COL_AD_INFO));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.fullEpisodeKey = cursor.getString(cursor.getColumnIndexOrThrow(COL_FULL_EPISODE_KEY));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setCustomAttribute(cursor.getString(cursor.getColumnIndexOrThrow(COL_SLUG)));
		} catch (IllegalArgumentException ignored) {}

		try {
			show.setBgImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_BG_IMAGE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// Only a stored 1 reads as true, matching how Section.getContentValues writes the
			// boolean.
			show.setShowStoryTitle(cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_STORY_TITLE)) == 1);
		} catch (IllegalArgumentException ignored) {}

		return show;
	}

	@Override
	public ContentValues getContentValues() {
		// Starts from Section's values, so every section column plus these three show columns go
		// into one row.
		ContentValues values = super.getContentValues();

		values.put(COL_SHOW_EXTERNAL, external);
		values.put(COL_SHOW_THUMBNAIL_RETINA, thumbnailRetina);
		values.put(COL_FULL_EPISODE_KEY, fullEpisodeKey);

		return values;
	}

	public String getFullEpisodeKey() {
		return this.fullEpisodeKey;
	}

	/**
	 * Same behavior as Section's getter and setter; these overrides change nothing.
	 */
	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	public String getThumbnailRetina() {
		return thumbnailRetina;
	}

	/**
	 * True only for exactly 1; for example 0 or 2 both give false.
	 */
	public boolean isExternal() {
		boolean isExternal = false;
		if (external == 1) {
			isExternal = true;
		}
		return isExternal;
	}

	public void setExternal(int isExternal) {
		external = isExternal;
	}

	@Override
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setThumbnailRetina(String thumbnailRetina) {
		this.thumbnailRetina = thumbnailRetina;
	}
}
