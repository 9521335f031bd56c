/*
 * Maps a news section between the parsed config model, an in-memory object and one SQLite table.
 * populateSectionDataFromModel copies fields from a config model, getContentValues turns the
 * object into a row, and readFromCursor builds a fresh object from a query row, so a field
 * survives a round trip only if it appears in both of those two methods. Ad settings are kept as
 * one JSON string, built by setAdInfo and parsed again on demand by getAdInfo and getCsid. The
 * table callbacks create the table from CREATE_SQL, report true from shouldDropOnUpgrade and leave
 * onUpgrade empty.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.MainConfig.SectionsShowsModelInterface;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the base of Show, which adds its own columns through overriding getContentValues and its
 * own readFromCursor.
 */
public class Section implements AbcNewsDbHelper.DatabaseTable, Serializable {

	private static final long serialVersionUID = -4877036344443399961L;
	private static final String TAG = Section.class.getSimpleName();

	/**
	 * JSON field names; within this class only the three ad keys are used, to build and read the
	 * string held in adInfoJsonString.
	 */
	public static final String JSON_REF = "ref";
	public static final String JSON_TITLE = "title";
	public static final String JSON_URL = "url";
	public static final String JSON_SHORT_TITLE = "short-title";
	public static final String JSON_ANALYTICS = "abcn:analytics";
	public static final String JSON_TEMPLATE_TYPE = "templateType";
	public static final String JSON_AD_CSID = "ad-csid";
	public static final String JSON_AD_KV_PAGE_TYPE = "ad-kv-pageType";
	public static final String JSON_AD_KV_SHOW = "ad-kv-show";

	public static final String JSON_TYPE = "type";
	public static final String JSON_SLUG = "slug";
	public static final String JSON_BG_IMAGE = "bg-image";
	public static final String JSON_ALERT_WIDGET = "displayAlertSignupWidget";
	public static final String JSON_THUMBNAIL = "thumbnailUrl2x";
	public static final String JSON_FEATURE_URL = "featureURL";
	public static final String JSON_LIVE_URL_APPEND = "akamai-live-url-append-latest-chunk";
	public static final String JSON_BRITEVEX_KEY = "britevexKey";
	public static final String JSON_LIVE_BAR = "liveBar";
	public static final String JSON_SHOW_STORY_TITLE = "show-title-on-story";

	/* Section Table */
	public static final String NULL_COLUMN_HACK = "ref";
	public static final String TABLE_NAME = "Section";

	/**
	 * _id is never put by getContentValues, so it is only filled when a row is read back.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_REF = "ref";
	public static final String COL_TITLE = "title";
	public static final String COL_SHORT_TITLE = "shortTitle";
	public static final String COL_URL = "url";
	public static final String COL_ANALYTICS = "abcn_analytics";
	public static final String COL_TEMPLATE_TYPE = "templateType";
	public static final String COL_AD_INFO = "ad";
	public static final String COL_BG_IMAGE = "bgImage";


	// Show Table
	public static final String COL_SHOW_EXTERNAL = "show_external";
	/**
	 * These show columns live in the same table as the section columns; Section itself writes the
	 * thumbnail and story-title columns, while external, retina thumbnail and full-episode key are
	 * written only by Show.
	 */
	public static final String COL_SHOW_THUMBNAIL = "show_thumbnail";
	public static final String COL_SHOW_THUMBNAIL_RETINA = "show_thumbnail_retina";
	public static final String COL_SHOW_STORY_TITLE = "show_story_title";
	public static final String COL_FULL_EPISODE_KEY = "full_episodes_key";

	public static final String COL_SLUG = "slug";
	public static final String COL_DISPLAY_NAME = "alertTagDisplayName";
	public static final String COL_ALERT_WIDGET = "displayAlertSignupWidget";
	public static final String COL_BRITEVEX_KEY = "britevexKey";
	public static final String COL_LIVE_BAR = "liveBar";

	protected String ref;
	protected String title;
	protected String shortTitle;
	protected String analytics;
	public String britevexKey;
	protected String url;
	/**
	 * JSON text with the csid, page-type and show ad values, or null when setAdInfo has not run
	 * and no row supplied it.
	 */
	protected String adInfoJsonString;
	/**
	 * Stays 0 when neither the model nor the cursor sets it.
	 */
	protected int templateType;
	protected long id;
	public String thumbnail;
	public String customAttribute;
	public String displayName;
	public String bgImageUrl;
	public String liveBarUrl;
	/**
	 * Stored in the row as 1 or 0 and read back as true only for 1.
	 */
	private boolean mIsAlertWidget;
	/**
	 * Set by populateSectionDataFromModel but neither written by getContentValues nor read by
	 * readFromCursor, so it exists only on the in-memory or serialized object.
	 */
	public String liveUrlAppend;
	public boolean showStoryTitle;


	public static final String TOP_STORIES_MORNING_URL_KEY = "morningUrl";
	public static final String TOP_STORIES_AFTERNOON_URL_KEY = "afternoonUrl";
	public static final String TOP_STORIES_EVENING_URL_KEY = "eveningUrl";
	public static final String TOP_STORIES_SATURDAY_URL_KEY = "saturdayUrl";
	public static final String TOP_STORIES_SUNDAY_URL_KEY = "sundayUrl";

	public static HashMap<String, String> sProjectionMap;

	/** The matcher for this table */
	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider
			.getContentURIString() + "/" + TABLE_NAME);

	/** The mime type of a directory of items */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

	/**
	 * _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it, as
	 * getContentValues does.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " ("
			+ COL_ID + " INTEGER PRIMARY KEY, "
			+ COL_REF + " STRING, "
			+ COL_TITLE + " STRING, "
			+ COL_SHORT_TITLE + " STRING, "
			+ COL_ANALYTICS + " STRING, "
			+ COL_URL + " STRING, "
			+ COL_TEMPLATE_TYPE + " INTEGER, "
			+ COL_SHOW_EXTERNAL + " INTEGER, "
			+ COL_SHOW_THUMBNAIL + " STRING, "
			+ COL_SHOW_THUMBNAIL_RETINA + " STRING, "
			+ COL_SHOW_STORY_TITLE + " BOOLEAN, "
			+ COL_AD_INFO + " STRING, "
			+ COL_BRITEVEX_KEY + " STRING, "
			+ COL_SLUG + " STRING, "
			+ COL_DISPLAY_NAME + " STRING, "
			+ COL_LIVE_BAR + " STRING, "
			+ COL_BG_IMAGE + " STRING, "
			+ COL_ALERT_WIDGET + " INTEGER, "
			+ COL_FULL_EPISODE_KEY + " STRING"
			+ ");";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS leaves an existing table and its rows untouched.
		db.execSQL(CREATE_SQL);
	}

	/**
	 * Returns true while onUpgrade below is empty, so this class performs no migration of existing
	 * rows itself.
	 */
	@Override
	public boolean shouldDropOnUpgrade() {
		return true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * Fills an existing section or subclass in place; liveUrlAppend and liveBarUrl come from the
	 * caller, not the model. Analytics, slug, display name, background image and the story-title
	 * flag are not set here; Show.parseFromModel sets some of them afterwards.
	 */
	public static void populateSectionDataFromModel(Section section, SectionsShowsModelInterface sectionShowMain, String liveUrlAppend, String liveBarUrl) {
		section.setRef(sectionShowMain.getRef());
		section.setTitle(sectionShowMain.getTitle());
		section.setShortTitle(sectionShowMain.getShortTitle());
		section.setTemplateType(sectionShowMain.getTemplateType());
		section.setAlertWidget(sectionShowMain.isAlertWidget());

		// We only care about the feature and sections URLs from Video Index
		if (section instanceof VideoIndexSection) {
			section.setUrl(VideoIndexSection.getUrlsAsJsonString(sectionShowMain.getFeatureURL(), sectionShowMain.getSectionsURL()));
		} else {
			section.setUrl(sectionShowMain.getUrl());
		}

		section.setThumbnail(sectionShowMain.getThumbnailUrl());
		section.setLiveUrlAppend(liveUrlAppend);
		section.setBritevexKey(sectionShowMain.getBritevexKey());
		section.setLiveBarUrl(liveBarUrl);
		// Replaces any earlier ad string with one built from these three values.
		section.setAdInfo(
				sectionShowMain.getAdCsid(),
				sectionShowMain.getAdKvPageType(),
				sectionShowMain.getAdKvShow());
	}

	/**
	 * The section argument is ignored: a new Section is always built and returned, so callers must
	 * use the return value. Each column has its own try block because getColumnIndexOrThrow throws
	 * IllegalArgumentException when the cursor lacks that column, for instance with a narrower
	 * projection; a missing column just leaves the field at null, 0 or false. External, retina
	 * thumbnail and full-episode key are not read here.
	 */
	public static Section readFromCursor(Cursor cursor, Section section) {
		section = new Section();

		try {
			section.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setRef(cursor
					.getString(cursor.getColumnIndexOrThrow(COL_REF)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// setAnalytics ignores null or empty text, so a null column leaves analytics null on
			// this new object.
			section.setAnalytics(cursor.getString(cursor.getColumnIndexOrThrow(COL_ANALYTICS)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setShortTitle(cursor.getString(cursor
					.getColumnIndexOrThrow(COL_SHORT_TITLE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setUrl(cursor
					.getString(cursor.getColumnIndexOrThrow(COL_URL)));
		} catch (IllegalArgumentException nfe) {}

		try {
			section.setTemplateType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TEMPLATE_TYPE)));
		} catch (IllegalArgumentException nfe) {}

		try {
			// Assigned directly rather than through setAdInfo, which would rebuild the JSON from
			// three separate values.
			section.adInfoJsonString = cursor.getString(cursor.getColumnIndexOrThrow(COL_AD_INFO));
		} catch (IllegalArgumentException nfe) {}

		try {
			section.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow(COL_SHOW_THUMBNAIL)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// The flag was put as a boolean by getContentValues; only a stored 1 reads back as
			// true.
			section.setShowStoryTitle(cursor.getInt(cursor.getColumnIndexOrThrow(COL_SHOW_STORY_TITLE)) == 1);
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setBritevexKey(cursor.getString(cursor.getColumnIndexOrThrow(COL_BRITEVEX_KEY)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// The slug column fills customAttribute.
			section.setCustomAttribute(cursor.getString(cursor.getColumnIndexOrThrow(COL_SLUG)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(COL_DISPLAY_NAME)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setBgImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_BG_IMAGE)));
		} catch (IllegalArgumentException ignored) {}

		try {
			section.setLiveBarUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_LIVE_BAR)));
		} catch (IllegalArgumentException ignored) {}

		try {
			// Any stored value other than 1 reads as false.
			int alertWidgetFlag = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ALERT_WIDGET));
			boolean isAlertWidget = (alertWidgetFlag == 1);
			section.setAlertWidget(isAlertWidget);
		} catch (IllegalArgumentException ignored) { }

		return section;
	}

	/**
	 * Leaves out _id so the database assigns it, and leaves out liveUrlAppend; Show's override
	 * adds its three extra columns. The alert flag goes in as 1 or 0 to match the == 1 check in
	 * readFromCursor.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(COL_REF, ref);
		values.put(COL_TITLE, title);
		values.put(COL_SHORT_TITLE, shortTitle);
		values.put(COL_ANALYTICS, analytics);
		values.put(COL_URL, url);
		values.put(COL_TEMPLATE_TYPE, templateType);
		values.put(COL_AD_INFO, adInfoJsonString);
		values.put(COL_SHOW_THUMBNAIL, thumbnail);
		values.put(COL_SHOW_STORY_TITLE, showStoryTitle);
		values.put(COL_BRITEVEX_KEY, britevexKey);
		values.put(COL_SLUG, customAttribute);
		values.put(COL_DISPLAY_NAME, displayName);
		values.put(COL_BG_IMAGE, bgImageUrl);
		values.put(COL_LIVE_BAR, liveBarUrl);
		values.put(COL_ALERT_WIDGET, mIsAlertWidget ? 1 : 0);

		return values;
	}

	/**
	 * Never returns null: a missing string or one that fails to parse gives an empty JSONObject,
	 * and the parse error is only printed.
	 */
	public JSONObject getAdInfo() {
		if (adInfoJsonString == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(adInfoJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	public String getAdInfoString() {
		return adInfoJsonString;
	}

	public String getAnalytics() {
		return analytics;
	}

	public String getBgImageUrl() { return bgImageUrl; }

	/**
	 * getAdInfo never returns null and optString gives an empty string for a missing key, so an ad
	 * string without a csid yields "" here.
	 */
	public String getCsid() {
		String csid = null;
		JSONObject adInfo = this.getAdInfo();

		if (adInfo != null) {
			csid = adInfo.optString(Section.JSON_AD_CSID);
		}
		return csid;
	}

	public String getCustomAttribute() {
		return customAttribute;
	}

	/**
	 * Returns what AbcNewsUtil.getDisplayName derives from the slug and the stored display name,
	 * not the displayName field by itself.
	 */
	public String getDisplayName() {
		return AbcNewsUtil.getDisplayName(customAttribute, displayName);
	}

	public long getId() { return id; }

	public String getLiveBarUrl() {
		return liveBarUrl;
	}

	public String getRef() {
		return ref;
	}

	public String getBritevexKey() { return britevexKey; }

	public String getShortTitle() {
		return shortTitle;
	}

	public int getTemplateType() {
		return templateType;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isAlertWidget() {
		return mIsAlertWidget;
	}

	/**
	 * Builds a fresh three-key object, so earlier ad values are not merged. With Android's
	 * JSONObject a null value removes its key, so a null csid later reads back from getCsid as "".
	 * If building fails, the previous string stays and a warning naming the title is logged.
	 */
	public void setAdInfo(String csid, String adPageTypeKV, String adShowKV) {
		try {
			JSONObject adJson = new JSONObject();
			adJson.put(Section.JSON_AD_CSID, csid);
			adJson.put(Section.JSON_AD_KV_PAGE_TYPE, adPageTypeKV);
			adJson.put(Section.JSON_AD_KV_SHOW, adShowKV);
			this.adInfoJsonString = adJson.toString();
		} catch (JSONException e) {
			Log.w(TAG, "could not set ad info for " + this.title);
		}
	}

	public void setAlertWidget(boolean isAlertWidget) { mIsAlertWidget = isAlertWidget; }

	/**
	 * Null or empty input is ignored and the current value kept, so this setter cannot clear
	 * analytics.
	 */
	public void setAnalytics(String analytics) {
		if (!TextUtils.isEmpty(analytics)) {
			this.analytics = analytics;
		}
	}

	public void setBgImageUrl(String bgImageUrl) { this.bgImageUrl = bgImageUrl; }

	public void setCustomAttribute(String customAttribute) {
		this.customAttribute = customAttribute;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setId(long id) { this.id = id; }

	public void setLiveBarUrl(String liveBarUrl) {
		this.liveBarUrl = liveBarUrl;
	}

	public void setLiveUrlAppend(String liveUrlAppend) {
		this.liveUrlAppend = liveUrlAppend;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setBritevexKey(String britevexKey) { this.britevexKey = britevexKey; }

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public void setShowStoryTitle(boolean showStoryTitle) { this.showStoryTitle = showStoryTitle; }

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean showStoryTitle() { return showStoryTitle; }
}
