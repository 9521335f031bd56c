/*
 * Maps one news item between the parsed feed model it extends, a row of the NewsItem SQLite table,
 * and the sharing and saved-article interfaces. Feed data enters through
 * parseCommonPropertiesFromModel or cloneNewsItem, which turn model strings into fields: date
 * strings become epoch milliseconds, and the images, video duration and story collection are
 * filled in. getContentValues turns those fields back into a row. Reading goes the other way:
 * readFromCursor picks a subtype reader from the content_type column, and readCommonProperties
 * fills fields column by column, then queries the Logo and story collection tables keyed by
 * longGuid. Saved and viewed state is looked up in the separate SavedNewsItem table rather than
 * taken from this object.
 */
package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.ImagesModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.gsonModels.VideoModel;
import com.abc.abcnews.ui.savedArticles.StoredArticleInterface;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the table definition and as one row's values. The same class supplies the CREATE,
 * DROP and upgrade statements for the NewsItem table and carries the data of a single item, while
 * its static readers and model parsers fill instances field by field.
 */
public class NewsItem extends ItemsModel implements AbcNewsDbHelper.DatabaseTable, Serializable, ShareableI, StoredArticleInterface {
    private static final String TAG = NewsItem.class.getCanonicalName();
    private static final long serialVersionUID = 8642859883058504818L;

    public static final String TABLE_NAME = "NewsItem";

    /**
     * Last modification and publication times in epoch milliseconds. They are parsed from the
     * model's date strings or read from the INTEGER date columns, and they stay 0 on a new object
     * when neither source sets them.
     */
    private long mLastModDate;
    private long mPubDate;
    private String mTitle;
    public String type;
    /**
     * The item's identifier, stored in the guid column. It is the lookup key for the
     * SavedNewsItem, Logo and story collection queries below, always passed as its decimal string.
     */
    public long longGuid;
    /**
     * Row id from the _id column. Only readCommonProperties fills it; getContentValues never
     * writes it, so the database assigns it on insert.
     */
    public long newsItemId;
    public long parentItemGuid;
    /**
     * Data link value of the item. It is not rendered to the user.
     */
    private String dataLink;
    public String newsItemLink;
    public String socialShareLink;
    public String adJson;
    public String displayName;
    public ArrayList<Author> authors;
    public String newsItemDescription;
    public String newsItemLabel;
    public String subTitle;
    public Logo logo;
    /**
     * Written to and read from the slug column, and filled from getSlug when parsing a model.
     */
    public String customAttribute;
    public StoryCollectionItemsContainer mStoryCollectionItemsContainer;
    /**
     * Not part of the row: neither getContentValues nor readCommonProperties touches it.
     */
    public boolean isKebabVisible = false;


    // true when the viewed column holds 1
    public boolean viewed;
    // true when the keep column holds 1
    public boolean keep;
    public boolean saved;

    /**
     * Contains analytics values for the NewsItem.
     */
    public String analytics;
    public int twitterBeans;
    public boolean fullDetails;
    public int duration;

    public ArrayList<RelatedItem> relatedItems;
    public static final String SAVE_TO_ALERT_CENTER = "SaveNewsItem";

    public Image image;
    public ArrayList<StoryCollectionItem> storyCollectionItems;

    /**
     * MIME type for a set of rows, built from the provider's vnd path and the table name.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;

    /**
     * Lets StoredArticleInterface callers reach the item itself.
     */
    @Override
    public NewsItem getNewsItem() {
        return this;
    }

    /**
     * Persistent db fields
     */
    public static final class DbColumns {
        public static final String COL_ID = "_id";
        public static final String COL_GUID = "guid";
        public static final String COL_PARENT_ITEM_GUID = "parentItemGuid";
        public static final String COL_TYPE = "content_type";
        public static final String COL_PUB_DATE = "pub_date";
        public static final String COL_LAST_MOD_DATE = "last_mod_date";
        public static final String COL_TITLE = "title";
        public static final String COL_DESC = "description";
        public static final String COL_DATA_LINK = "datalink";
        public static final String COL_LINK = "link";
        public static final String COL_SOCIAL_SHARE_LINK = "social_share_link";
        public static final String COL_SUBTITLE = "subtitle";
        public static final String COL_SLUG = "slug";
        public static final String COL_DISPLAY_NAME = "alertTagDisplayName";
        public static final String COL_ANALYTICS = "analytics";
        public static final String COL_AD = "ad";
        public static final String COL_IMAGE_MAIN = "image_main";
        public static final String COL_IMAGE_CREDIT = "image_credit";
        public static final String COL_IMAGE_CAPTION = "image_caption";
        private static final String COL_IMAGE_SMALL = "image_small";
        private static final String COL_IMAGE_THUMBNAIL = "image_thumbnail";
        private static final String COL_IMAGE_VERTICAL = "image_vertical";
        public static final String COL_VIEWED = "viewed";
        public static final String COL_SAVED = "saved";
        public static final String COL_KEEP = "keep";
        public static final String COL_FULL_DETAILS = "full_details";
        public static final String COL_VIDEO_DURATION = "video_duration";
        private static final String COL_TWITTER_BEANS = "twitter_beans";
        public static final String COL_LABEL = "label";
    }

    /**
     * Values of the content_type column. readFromCursor compares them ignoring case, whereas
     * isLiveVideo requires an exact match.
     */
    static public final class ContentType {
        public static final String TYPE_STORY = "story";
        public static final String TYPE_COLLECTION = "collection";
        public static final String TYPE_EMBEDDED = "embedded";
        public static final String TYPE_VIDEO = "video";
        public static final String TYPE_LIVE_VIDEO = "video-livelinear";
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_SLIDESHOW = "slideshow";
        public static final String TYPE_IMAGEMASTER = "imagemaster";
        public static final String TYPE_WIRE_STORY = "wirestory";
        public static final String TYPE_BLOG = "blogentry";
    }

    /**
     * guid is UNIQUE, so two rows with the same guid cannot coexist. viewed and saved start at 0;
     * the vacuum and the SaveNewsItem update rely on saved.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + DbColumns.COL_ID + " INTEGER PRIMARY KEY,"
            + DbColumns.COL_GUID + " INTEGER UNIQUE,"
            + DbColumns.COL_PARENT_ITEM_GUID + " INTEGER,"
            + DbColumns.COL_TYPE + " STRING,"
            + DbColumns.COL_PUB_DATE + " INTEGER,"
            + DbColumns.COL_LAST_MOD_DATE + " INTEGER,"
            + DbColumns.COL_TITLE + " STRING,"
            + DbColumns.COL_DESC + " STRING,"
            + DbColumns.COL_VIDEO_DURATION + " INTEGER,"
            + DbColumns.COL_DATA_LINK + " STRING DEFAULT '',"
            + DbColumns.COL_LINK + " STRING,"
            + DbColumns.COL_SOCIAL_SHARE_LINK + " STRING,"
            + DbColumns.COL_SUBTITLE + " STRING,"
            + DbColumns.COL_SLUG + " STRING,"
            + DbColumns.COL_DISPLAY_NAME + " STRING,"
            + DbColumns.COL_ANALYTICS + " STRING,"
            + DbColumns.COL_AD + " STRING,"
            + DbColumns.COL_IMAGE_MAIN + " STRING,"
            + DbColumns.COL_IMAGE_CREDIT + " STRING,"
            + DbColumns.COL_IMAGE_CAPTION + " STRING,"
            + DbColumns.COL_IMAGE_SMALL + " STRING,"
            + DbColumns.COL_IMAGE_THUMBNAIL + " STRING,"
            + DbColumns.COL_IMAGE_VERTICAL + " STRING,"
            + DbColumns.COL_KEEP + " INTEGER,"
            + DbColumns.COL_VIEWED + " INTEGER DEFAULT 0,"
            + DbColumns.COL_SAVED + " INTEGER DEFAULT 0,"
            + DbColumns.COL_FULL_DETAILS + " INTEGER,"
            + DbColumns.COL_TWITTER_BEANS + " INTEGER,"
            + DbColumns.COL_LABEL + " STRING,"
            + "section STRING,"
            + "subsection STRING,"
            + "dateline STRING,"
            + "slideshow_short_title STRING,"
            + "photogallery_url STRING"
            + ");";

    public static final String NULL_COLUMN_HACK = DbColumns.COL_TYPE;

    public static HashMap<String, String> sProjectionMap;

    /**
     * Provider base URI followed by "/NewsItem"; isSaved, isViewed and the lookups in
     * readCommonProperties use the sibling tables' URIs instead.
     */
    public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);
    public static final String JSON_AD_CAID = "caid";
    public static final String JSON_AD_CSID = "csid";

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public String getAnalytics() {
        return analytics;
    }

    /**
     * This and the three collection getters below return null until a container is attached by
     * parseStoryCollection, readCommonProperties or setStoryCollectionItems.
     */
    public String getCollectionAnalytics() {
        return mStoryCollectionItemsContainer != null ? mStoryCollectionItemsContainer.getAnalytics() : null;
    }

    public String getCollectionDatalink() {
        return mStoryCollectionItemsContainer != null ? mStoryCollectionItemsContainer.getDatalink() : null;
    }

    public String getCollectionLabel() {
        return mStoryCollectionItemsContainer != null ? mStoryCollectionItemsContainer.getLabel() : null;
    }

    public String getCollectionTitle() {
        return mStoryCollectionItemsContainer != null ? mStoryCollectionItemsContainer.getTitle() : null;
    }

    /**
     * Builds the row for an insert or update. The _id, viewed, saved and keep columns are not put,
     * so an update leaves them as stored and an insert gets the table defaults (0 for viewed and
     * saved, null for keep). dataLink is put only when non-null, so an update with a null link
     * keeps the stored value and an insert falls back to the '' default.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(DbColumns.COL_TYPE, type);
        values.put(DbColumns.COL_GUID, longGuid);
        values.put(DbColumns.COL_PARENT_ITEM_GUID, parentItemGuid);
        values.put(DbColumns.COL_PUB_DATE, mPubDate);
        values.put(DbColumns.COL_LAST_MOD_DATE, mLastModDate);
        values.put(DbColumns.COL_TITLE, mTitle);
        values.put(DbColumns.COL_DESC, newsItemDescription);

        // set dataLink value only if it is available
        if (dataLink != null) {
            values.put(DbColumns.COL_DATA_LINK, dataLink);
        }
        values.put(DbColumns.COL_LINK, newsItemLink);
        values.put(DbColumns.COL_SOCIAL_SHARE_LINK, socialShareLink);
        values.put(DbColumns.COL_SUBTITLE, subTitle);
        values.put(DbColumns.COL_SLUG, customAttribute);
        values.put(DbColumns.COL_DISPLAY_NAME, displayName);
        values.put(DbColumns.COL_ANALYTICS, analytics);
        values.put(DbColumns.COL_TWITTER_BEANS, twitterBeans);
        values.put(DbColumns.COL_LABEL, newsItemLabel);
        values.put(DbColumns.COL_AD, adJson);
        values.put(DbColumns.COL_FULL_DETAILS, fullDetails);
        values.put(DbColumns.COL_VIDEO_DURATION, duration);

        // With no image, every image column is written as an empty string rather than null. A row
        // read back by readCommonProperties therefore yields "" for each image field.
        if (image != null) {
            values.put(DbColumns.COL_IMAGE_MAIN, image.url);
            values.put(DbColumns.COL_IMAGE_CREDIT, image.credit);
            values.put(DbColumns.COL_IMAGE_CAPTION, image.caption);
            values.put(DbColumns.COL_IMAGE_SMALL, image.urlSmall);
            values.put(DbColumns.COL_IMAGE_THUMBNAIL, image.urlThumbnail);
            values.put(DbColumns.COL_IMAGE_VERTICAL, image.urlVertical);
        } else {
            values.put(DbColumns.COL_IMAGE_MAIN, "");
            values.put(DbColumns.COL_IMAGE_CREDIT, "");
            values.put(DbColumns.COL_IMAGE_CAPTION, "");
            values.put(DbColumns.COL_IMAGE_SMALL, "");
            values.put(DbColumns.COL_IMAGE_THUMBNAIL, "");
            values.put(DbColumns.COL_IMAGE_VERTICAL, "");
        }
        return values;
    }

    @Override
    public String getCustomAttribute() {
        return customAttribute;
    }

    // return DataLink property of NewsItem
    public String getDatalink() {
        return dataLink;
    }

    @Override
    public String getDisplayName() {
        return AbcNewsUtil.getDisplayName(customAttribute, displayName);
    }

    @Override
    public String getAlertId() {
        return null;
    }

    @Override
    public long getGuidLong() {
        return this.longGuid;
    }

    @Override
    public String getGuidString() {
        // Decimal text of longGuid, the same form used as the guid=? selection argument in the
        // lookups below; for example, 42 gives "42".
        return Long.toString(this.longGuid);
    }

    public String getImageUrl() {
        return getImageUrl(Image.ImageType.DETAIL);
    }

    /**
     * THUMBNAIL and VERTICAL fall back to the main URL when StringUtils.isNonEmpty rejects their
     * own URL; for example, a THUMBNAIL request with urlThumbnail "" returns image.url. ALT
     * returns urlSmall as it is, with no fallback. When image is null, every type gives "".
     */
    public String getImageUrl(Image.ImageType type) {
        if (image != null) {

            switch (type) {
                case ALT:
                    return image.urlSmall;
                case THUMBNAIL:
                    return StringUtils.isNonEmpty(image.urlThumbnail) ? image.urlThumbnail : image.url;
                case VERTICAL:
                    return StringUtils.isNonEmpty(image.urlVertical) ? image.urlVertical : image.url;
                case DETAIL:
                default:
                    return image.url;
            }
        }
        return "";
    }

    public String getImageCredit() {
        // Returns "" rather than null when no image is attached.
        return image != null ? image.credit : "";
    }


    @Override
    public long getLastModTimestamp() {
        return mLastModDate;
    }

    public Logo getLogo() {
        return logo;
    }

    @Deprecated
    public String getRawLogoJson() {
        return null;
    }

    public String getNewsItemDescription() {
        return newsItemDescription;
    }

    public long getNewsItemGuid() {
        return longGuid;
    }


    public String getNewsItemLabel() {
        return newsItemLabel;
    }

    public String getNewsItemLink() {
        return newsItemLink;
    }

    @Override
    public long getPubTimestamp() {
        return mPubDate;
    }

    @Override
    public String getShareLink() {
        return getSocialShareLink();
    }

    @Override
    public String getShareShortMessage(boolean includeTagline, Context context) {
        String tagline = includeTagline ? context.getString(R.string.share_abc_tagline) : "";
        return getTitle() + " " + tagline + getSocialShareLink();
    }

    @Override
    public String getShareTitle() {
        return getTitle();
    }

    public String getSocialShareLink() {
        // Prefers the dedicated share link. When socialShareLink is null or empty, as judged by
        // TextUtils.isEmpty, the item link is returned instead.
        return !TextUtils.isEmpty(socialShareLink) ? socialShareLink : newsItemLink;
    }

    @Override
    public String getStoredArticleImageUrl() {
        // Uses the thumbnail URL, which already falls back to the main URL. The detail URL is
        // reached only when that result is empty too, and with no image both give "".
        return !TextUtils.isEmpty(getImageUrl(Image.ImageType.THUMBNAIL)) ? getImageUrl(Image.ImageType.THUMBNAIL) : getImageUrl();
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoInfoStringForDebug() {
        return "Guid =" + longGuid + " title=" + mTitle;
    }

    /**
     * Indicates if the object is a live video.
     *
     * @return True, if it is; False, otherwise.
     */
    public boolean isLiveVideo() {
        return ContentType.TYPE_LIVE_VIDEO.equals(type);
    }

    /**
     * Null-safe. Returns true for instances of the Video subclass, or for any item whose type is
     * exactly the live-video string.
     */
    public static boolean isVideo(NewsItem item) {
        return item != null && (item instanceof com.abc.abcnews.data.table.Video || item.isLiveVideo());
    }

    /**
     * Copies feed fields from the ItemsModel side of originalNewsItem into clonedNewsItem,
     * following the same steps as parseCommonPropertiesFromModel except that no video duration is
     * parsed. When a source is absent, analytics, the image and the story collection keep the
     * clone's current values.
     */
    public static void cloneNewsItem(NewsItem clonedNewsItem, NewsItem originalNewsItem) {
        clonedNewsItem.longGuid = originalNewsItem.getItemModelPcDataGuid();
        clonedNewsItem.type = originalNewsItem.getContentType();

        //Set Time
        String pubDate = originalNewsItem.getPubDate();
        String lastModifyTime = originalNewsItem.getLastModDate();
        // Expects numeric month/day/year, 24-hour time and a zone. The US locale keeps zone-name
        // parsing independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy HH:mm:ss z", Locale.US);

        // The last-modified time is parsed first. If it is null or fails to parse, pubDate is
        // skipped as well; if only pubDate fails, the last-modified time is already stored. Either
        // failure is caught and printed, leaving the remaining field at its previous value.
        try {
            clonedNewsItem.mLastModDate = format.parse(lastModifyTime).getTime();
            clonedNewsItem.mPubDate = format.parse(pubDate).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        // Title and subtitle pass through StringUtils.decodeHtml; the description and links are
        // copied unchanged.
        clonedNewsItem.mTitle = StringUtils.decodeHtml(originalNewsItem.getItemModelTitle());
        clonedNewsItem.newsItemDescription = originalNewsItem.getItemModelDescription();
        clonedNewsItem.dataLink = originalNewsItem.getItemModelDatalink();
        clonedNewsItem.newsItemLink = originalNewsItem.getItemModellink();
        clonedNewsItem.subTitle = StringUtils.decodeHtml(originalNewsItem.getItemModelSubtitle());
        clonedNewsItem.customAttribute = originalNewsItem.getSlug();
        clonedNewsItem.displayName = originalNewsItem.getAlertTagDisplayName();
        if (originalNewsItem.getItemModelAnalytics() != null)
            clonedNewsItem.analytics = originalNewsItem.getItemModelAnalytics();

        clonedNewsItem.adJson = AbcNewsUtil.toJson(originalNewsItem.getAdModel());
        parseImages(clonedNewsItem, originalNewsItem.getImages());

        parseStoryCollection(clonedNewsItem, originalNewsItem.getCollection());
    }

    /**
     * Copies guid and viewed for every NewsItem row with saved=1 into SavedNewsItem, creating that
     * table first only if it is absent.
     */
    private void createAndPopulateSavedNewsItemTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SavedNewsItem (_id INTEGER PRIMARY KEY,guid INTEGER UNIQUE,viewed INTEGER);");
        db.execSQL("INSERT INTO SavedNewsItem (guid, viewed) SELECT guid,viewed FROM NewsItem WHERE saved=1;");
    }

    /**
     * With two or more models, a DETAIL entry supplies the Image object, and the THUMBNAIL, ALT
     * and VERTICAL entries supply formatted URLs; type names match ignoring case. While no image
     * is set, the first model's image stands in, and a later DETAIL entry replaces it. Example:
     * [thumbnail, detail] first takes the thumbnail model's image, then the detail one, and ends
     * with urlThumbnail set while urlSmall and urlVertical are "".
     */
    private static void parseImages(NewsItem newsItem, List<ImagesModel> imagesModel) {

        if (imagesModel != null && imagesModel.size() > 1) {
            String altUrl = "", verticalUrl = "", thumbnailUrl = "";
            for (ImagesModel model : imagesModel) {
                if (Image.ImageType.DETAIL.getTypeString().equalsIgnoreCase(model.getType())) {
                    newsItem.image = model.getImage();
                } else if (Image.ImageType.THUMBNAIL.getTypeString().equalsIgnoreCase(model.getType())) {
                    thumbnailUrl = Image.formatImageUrl(model.getUrl());
                } else if (Image.ImageType.ALT.getTypeString().equalsIgnoreCase(model.getType())) {
                    altUrl = Image.formatImageUrl(model.getUrl());
                } else if (Image.ImageType.VERTICAL.getTypeString().equalsIgnoreCase(model.getType())) {
                    verticalUrl = Image.formatImageUrl(model.getUrl());
                }

                // fall back to the first image when no detail image has been found yet
                if (newsItem.image == null) {
                    newsItem.image = model.getImage();
                }
            }
            // These three fields are overwritten after the loop, so a type missing from the list
            // leaves its URL as "". getImageUrl then falls back to the main URL for thumbnail and
            // vertical.
            newsItem.image.urlSmall = altUrl;
            newsItem.image.urlThumbnail = thumbnailUrl;
            newsItem.image.urlVertical = verticalUrl;
        } else if (imagesModel != null && imagesModel.size() == 1) {
            newsItem.image = imagesModel.get(0).getImage();
        }
    }

    /**
     * Replaces the container only when one is supplied, passing this item as the parent to
     * StoryCollectionItemsContainer.parseFromModel.
     */
    private static void parseStoryCollection(NewsItem newsItem, StoryCollectionItemsContainer storyCollectionItemsContainer) {
        if (newsItem != null && storyCollectionItemsContainer != null) {
            newsItem.mStoryCollectionItemsContainer = StoryCollectionItemsContainer.parseFromModel(storyCollectionItemsContainer, newsItem);
        }
    }


    /**
     * Takes the duration of the rendition whose video id equals this item's guid. With several
     * matches the last one wins; with none, duration keeps its earlier value.
     */
    private static void parseVideos(NewsItem newsItem, List<VideoModel> videoModelList) {
        if (videoModelList != null && !videoModelList.isEmpty()) {
            for (VideoModel model : videoModelList) {
                VideoRendition rendition = model.getVideoModelData();
                if (rendition.getVideoId() == newsItem.getItemModelPcDataGuid()) {
                    newsItem.duration = rendition.getVideoDuration();
                }
            }
        }
    }

    /**
     * Never returns null: a null or unparsable adJson gives an empty JSONObject. adJson holds the
     * output of AbcNewsUtil.toJson applied to the ad model.
     */
    public JSONObject getAdInfo() {
        JSONObject adJsonObject = new JSONObject();
        try {
            if (adJson != null) {
                adJsonObject = new JSONObject(adJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return adJsonObject;
    }

    /*
    * checks if a story exist in the saved story table
    * */
    public boolean isSaved(Context appContext) {
        Cursor storyCursor = appContext.getContentResolver()
                .query(SavedNewsItem.CONTENT_URI, null,
                        "guid=?",
                        new String[]{Long.toString(this.longGuid)}, null);
        if (storyCursor != null && storyCursor.getCount() > 0) {
            storyCursor.close();
            return true;
        } else {
            if (storyCursor != null) {
                storyCursor.close();
            }
            return false;
        }
    }

    /*
    * checks if a story exist in the saved story table AND is viewed
    * */
    @Override
    public boolean isViewed(Context appContext) {
        Cursor storyCursor = appContext.getContentResolver()
                .query(SavedNewsItem.CONTENT_URI, null,
                        "guid=? AND viewed= 1",
                        new String[]{Long.toString(this.longGuid)}, null);
        if (storyCursor != null && storyCursor.getCount() > 0) {
            storyCursor.close();
            return true;
        } else {
            if (storyCursor != null) {
                storyCursor.close();
            }
            return false;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrading database. old version: " + oldVersion + " newVersion: " + newVersion);
        if (oldVersion < 26) {
            // add column displayName
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DbColumns.COL_DISPLAY_NAME);
        }

        if (oldVersion < 28) {
            // add column video_duration
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DbColumns.COL_VIDEO_DURATION);
        }
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        return false;
    }


    /**
     * Fills parent from the current cursor row, creating it when null; the cursor must already be
     * positioned on a row. Each column is read in its own try block because getColumnIndexOrThrow
     * throws IllegalArgumentException for an absent column. Catching it lets narrower projections
     * load what they contain and leave the other scalar fields as they were.
     */
    protected static NewsItem readCommonProperties(Cursor cursor, NewsItem parent) {
        if (parent == null) {
            parent = new NewsItem();
        }

        try {
            parent.newsItemId = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_ID));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.parentItemGuid = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_PARENT_ITEM_GUID));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.type = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_TYPE));
        } catch (IllegalArgumentException e) {
        }

        // longGuid must be read before the logo and story collection lookups further down, because
        // all of them query by it.
        try {
            parent.longGuid = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_GUID));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.mPubDate = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_PUB_DATE));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.mLastModDate = cursor.getLong(cursor.getColumnIndexOrThrow(DbColumns.COL_LAST_MOD_DATE));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.mTitle = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_TITLE));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.newsItemDescription = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_DESC));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.dataLink = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_DATA_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.newsItemLink = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.socialShareLink = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_SOCIAL_SHARE_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.subTitle = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_SUBTITLE));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.customAttribute = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_SLUG));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.displayName = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_DISPLAY_NAME));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.analytics = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_ANALYTICS));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.twitterBeans = cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.COL_TWITTER_BEANS));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.adJson = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_AD));
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.newsItemLabel = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_LABEL));
        } catch (IllegalArgumentException e) {
        }

        // When the cursor has a show_name column, the logo is read from this same row. Otherwise a
        // separate query on the Logo table selects by guid and only its first row is used; with no
        // match, logo keeps its earlier value.
        if (cursor.getColumnIndex("show_name") < 0) {
            // try to load logo data using "guid" ...
            ContentResolver resolver = AbcNewsApplication.getStaticApplicationContext().getContentResolver();
            Cursor logoCursor = resolver.query(Logo.CONTENT_URI, null,
                    "guid = ?", new String[]{String.valueOf(parent.longGuid)}, null);
            if (logoCursor != null) {
                if (logoCursor.getCount() > 0) {
                    logoCursor.moveToFirst();
                    parent.logo = Logo.readFromCursor(logoCursor, parent);
                }
                logoCursor.close();
            }
        } else {
            parent.logo = Logo.readFromCursor(cursor, parent);
        }

        try {
            parent.viewed = cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.COL_VIEWED)) == 1;
        } catch (IllegalArgumentException e) {
        }

        try {
            parent.keep = cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.COL_KEEP)) == 1;
        } catch (IllegalArgumentException e) {
        }

        //Read Image Details
        Image mediaImage = new Image();
        try {
            mediaImage.caption = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_CAPTION));
        } catch (IllegalArgumentException e) {
        }

        try {
            mediaImage.credit = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_CREDIT));
        } catch (IllegalArgumentException e) {
        }

        try {
            mediaImage.url = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_MAIN));
        } catch (IllegalArgumentException e) {
        }

        try {
            mediaImage.urlSmall = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_SMALL));
        } catch (IllegalArgumentException e) {
        }

        try {
            mediaImage.urlThumbnail = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_THUMBNAIL));
        } catch (IllegalArgumentException e) {
        }

        try {
            mediaImage.urlVertical = cursor.getString(cursor.getColumnIndexOrThrow(DbColumns.COL_IMAGE_VERTICAL));
        } catch (IllegalArgumentException e) {
        }

        parent.image = mediaImage;

        //STORY COLLECTION DATA
        if (parent.mStoryCollectionItemsContainer == null) {
            // try to load the collection container using the parent guid ...
            ContentResolver resolver = AbcNewsApplication.getStaticApplicationContext().getContentResolver();
            Cursor collectionCursor = resolver.query(StoryCollectionItemsContainer.CONTENT_URI, null,
                    "parent_guid = ?", new String[]{String.valueOf(parent.getNewsItemGuid())}, null);
            if (collectionCursor != null) {
                if (collectionCursor.getCount() > 0) {
                    collectionCursor.moveToFirst();
                    parent.mStoryCollectionItemsContainer = StoryCollectionItemsContainer.readFromCursor(collectionCursor, null);
                }
                collectionCursor.close();
            }
        }

        //STORY COLLECTION CHILDREN
        if (parent.storyCollectionItems == null) {
            parent.storyCollectionItems = new ArrayList<>();

            // try to load the collection items using the parent guid ...
            ContentResolver resolver = AbcNewsApplication.getStaticApplicationContext().getContentResolver();
            Cursor collectionCursor = resolver.query(StoryCollectionItem.CONTENT_URI, null,
                    "parent_guid = ?", new String[]{String.valueOf(parent.getNewsItemGuid())}, "item_order ASC");
            if (collectionCursor != null) {
                if (collectionCursor.getCount() > 0) {
                    collectionCursor.moveToFirst();
                    do {
                        parent.storyCollectionItems.add(StoryCollectionItem.readFromCursor(collectionCursor, null));
                    } while (collectionCursor.moveToNext());
                }
                collectionCursor.close();
            }
        }

        try {
            parent.duration = cursor.getInt(cursor.getColumnIndexOrThrow(DbColumns.COL_VIDEO_DURATION));
        } catch (IllegalArgumentException e) {
        }

        return parent;
    }

    /**
     * Reads content_type first and hands the row to the matching subtype reader. Names are
     * compared ignoring case, so "WireStory" goes to Story.readFromCursor. A null or unknown type
     * falls through to readCommonProperties and stays a plain NewsItem.
     */
    public static NewsItem readFromCursor(Cursor c, NewsItem parent) {
        if (parent == null) {
            parent = new NewsItem();
        }

        // With no columns nothing can be read, so parent is returned as it is; this is a new empty
        // NewsItem when null was passed in.
        if (c.getColumnCount() == 0) {
            Log.w(TAG, "Column count is 0 for cursor object");
            return parent;
        }

        // We try to parse the type first to know exactly which sub-type we need to parse!
        try {
            parent.type = c.getString(c.getColumnIndexOrThrow(DbColumns.COL_TYPE));
        } catch (IllegalArgumentException e) {
        }

        if (ContentType.TYPE_STORY.equalsIgnoreCase(parent.type)
                || ContentType.TYPE_WIRE_STORY.equalsIgnoreCase(parent.type)
                || ContentType.TYPE_BLOG.equalsIgnoreCase(parent.type)) {
            // Story covers story, wire story and blog entries; image and imagemaster both go to
            // ImageItem.
            parent = Story.readFromCursor(c, parent);
        } else if (ContentType.TYPE_VIDEO.equalsIgnoreCase(parent.type)) {
            parent = Video.readFromCursor(c, parent);
        } else if (ContentType.TYPE_SLIDESHOW.equalsIgnoreCase(parent.type)) {
            parent = Slideshow.readFromCursor(c, parent);
        } else if (ContentType.TYPE_IMAGEMASTER.equalsIgnoreCase(parent.type)
                || ContentType.TYPE_IMAGE.equalsIgnoreCase(parent.type)) {
            parent = ImageItem.readFromCursor(c, parent);
        } else if (ContentType.TYPE_COLLECTION.equalsIgnoreCase(parent.type)) {
            parent = StoryCollection.readFromCursor(c, parent);
        } else {
            parent = readCommonProperties(c, parent);
        }

        return parent;
    }

    /**
     * Fills this object from its own ItemsModel fields and returns this for chaining. It follows
     * the same rules as cloneNewsItem for dates, decoding, images and the collection, and
     * additionally sets duration through parseVideos.
     */
    public NewsItem parseCommonPropertiesFromModel() {

        this.longGuid = getItemModelPcDataGuid();

        this.type = getContentType();

        //Set Time
        String pubDate = getPubDate();
        String lastModifyTime = getLastModDate();
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy HH:mm:ss z", Locale.US);

        try {
            this.mLastModDate = format.parse(lastModifyTime).getTime();
            this.mPubDate = format.parse(pubDate).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        this.mTitle = StringUtils.decodeHtml(getItemModelTitle());
        this.newsItemDescription = getItemModelDescription();
        this.dataLink = getItemModelDatalink();
        this.newsItemLink = getItemModellink();
        this.subTitle = StringUtils.decodeHtml(getItemModelSubtitle());
        this.customAttribute = getSlug();
        this.displayName = getAlertTagDisplayName();

        // Analytics is replaced only by a non-null model value, so a value set earlier survives a
        // model without analytics.
        if (getItemModelAnalytics() != null)
            this.analytics = getItemModelAnalytics();

        this.adJson = AbcNewsUtil.toJson(getAdModel());
        parseImages(this, getImages());
        parseVideos(this,getVideos());

        parseStoryCollection(this, getCollection());

        return this;
    }

    public void setDatalink(String datalink) {
        dataLink = datalink;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "Alert Guid=" + longGuid + " customAttribute" + customAttribute + " type=" + type + " title=" + mTitle;
    }

    /**
     * Shares, rather than copies, the container and child list of item, so both objects refer to
     * the same list afterwards. A null item changes nothing.
     */
    public void setStoryCollectionItems(NewsItem item) {
        if (item != null) {
            mStoryCollectionItemsContainer = item.mStoryCollectionItemsContainer;
            storyCollectionItems = item.storyCollectionItems;
        }
    }
}
