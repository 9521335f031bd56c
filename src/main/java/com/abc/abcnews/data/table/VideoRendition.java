/*
 * Maps one video rendition between the parsed video model, a row in a SQLite table, and the
 * playback and sharing interfaces. parseFromModel normalizes a freshly parsed object,
 * getContentValues turns it into a row, and readFromCursor rebuilds an object from whatever
 * columns a query returned. The getters then feed playback and casting: getUrlForChromecast and
 * getExtraAnalyticsUrlForChromecast choose URLs from the stored fields and the live web
 * configuration. CREATE_SQL, onCreate and drop manage the table; shouldDropOnUpgrade reports true
 * while onUpgrade leaves the table untouched.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.VideoModelData;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.util.VideoRenditionUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class VideoRendition extends VideoModelData implements AbcNewsDbHelper.DatabaseTable, Serializable, VideoItem, ShareableI {

    /**
     * Fixed so Java serialization of instances does not depend on the compiler-computed default
     * id.
     */
    private static final long serialVersionUID = -9221252706116562516L;

    /**
     * Row id from COL_ID, filled only by readFromCursor; getContentValues never writes it, so on
     * insert SQLite assigns it through the INTEGER PRIMARY KEY column.
     */
    public long id;
    /**
     * Owning news item, set through setGuid and stored in COL_NEWS_ITEM_GUID, where together with
     * url it forms the table's UNIQUE key.
     */
    public long newsItemGuid;
    /**
     * Position passed to parseFromModel, persisted as rendition_order.
     */
    public int order;
    public int adDuration;
    /**
     * Epoch milliseconds parsed from the model's date string; stays 0 on a new object when the
     * string is missing or fails to parse.
     */
    public long videoRenditionPubDate;
    /**
     * JSON of the whole object built by parseFromModel, stored in COL_ANALYTICS.
     */
    public String videoRenditionAnalytics;

    /**
     * Set only through setProcessedUnicornUrl and never written to the table, so objects read back
     * from a cursor start with it null.
     */
    public String mProcessedUnicornUrl;


    public static final String TABLE_NAME = "VideoRendition";

    public static final Uri CONTENT_URI = Uri.parse(
            AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);

    /**
     * Same table path with a "/playlist" suffix, giving the provider a second URI for this table.
     */
    public static final Uri PLAYLIST_CONTENT_URI = Uri.parse(
            AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME + "/playlist");

    /**
     * Assigned in the static block below from the provider's vnd path, producing a directory MIME
     * type for this table.
     */
    public static final String CONTENT_TYPE;

    public static final String COL_ID                       = "_id";
    public static final String COL_NEWS_ITEM_GUID           = "news_item_guid";
    public static final String COL_URL                      = "url";
    public static final String COL_TITLE                    = "title";
    public static final String COL_AD_ASSET                 = "ad_asset";
    public static final String COL_LINK                     = "link";
    public static final String COL_PREVIEW_URL              = "preview_url";
    public static final String COL_UNICORN_URL              = "unicorn_url";
    public static final String COL_UNICORN_UX_URL           = "unicorn_ux_url";
    public static final String COL_MP4_URL                  = "mp4_url";
    public static final String COL_CAPTION_URL              = "caption";
    public static final String COL_ANALYTICS                = "analytics";
    public static final String COL_THUMBNAIL                = "thumbnail";
    public static final String COL_ORDER                    = "rendition_order";
    public static final String COL_SHOW                     = "show";
    public static final String COL_SHOW_CODE                = "show_code";
    public static final String COL_DATE                     = "pubDate";
    public static final String COL_AD_DURATION              = "ad_duration";
    public static final String COL_VIDEO_DURATION           = "duration";
    public static final String COL_SLUG                     = "slug";
    public static final String COL_ALERT_TAG_DISPLAY_NAME   = "alert_tag_display_name";

    /**
     * Named for SQLiteDatabase.insert's nullColumnHack argument, which lets a row with no values
     * be inserted by writing NULL into this column.
     */
    public static final String NULL_COLUMN_HACK = COL_TITLE;


    /**
     * IF NOT EXISTS makes repeated creation a no-op, and the UNIQUE pair means a second insert of
     * the same url for the same news item conflicts with the existing row.
     */
    static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COL_ID                    + " INTEGER PRIMARY KEY,"
                    + COL_NEWS_ITEM_GUID        + " INTEGER,"
                    + COL_URL                   + " STRING,"
                    + COL_TITLE                 + " STRING,"
                    + COL_AD_ASSET              + " STRING,"
                    + COL_LINK                  + " STRING,"
                    + COL_PREVIEW_URL           + " STRING,"
                    + COL_UNICORN_URL           + " STRING,"
                    + COL_UNICORN_UX_URL        + " STRING,"
                    + COL_THUMBNAIL             + " STRING,"
                    + COL_ANALYTICS             + " STRING,"
                    + COL_MP4_URL               + " STRING,"
                    + COL_ORDER                 + " INTEGER,"
                    + COL_SHOW                  + " STRING,"
                    + COL_SHOW_CODE             + " STRING,"
                    + COL_DATE                  + " INTEGER,"
                    + COL_AD_DURATION           + " INTEGER,"
                    + COL_VIDEO_DURATION        + " INTEGER,"
                    + COL_CAPTION_URL           + " STRING,"
                    + COL_SLUG                  + " STRING,"
                    + COL_ALERT_TAG_DISPLAY_NAME+ " STRING,"
                    + "UNIQUE ("+COL_NEWS_ITEM_GUID+","+COL_URL+")"+");";


    public static HashMap<String, String> sProjectionMap;

    /**
     * Inner join, so only renditions whose news item guid matches some Logo row's guid appear in
     * results.
     */
    public static final String JOIN_LOGO_VIDEO_RENDITIONS = TABLE_NAME
            + " INNER JOIN " + "Logo"
            + " ON " + TABLE_NAME + "." + VideoRendition.COL_NEWS_ITEM_GUID
            + " = " + "Logo" + "." + "guid";

    static {
        CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
    }

    public static final String JSON_UMXBEACON_SUBST_KEY = "umxbeacon-substitute";
    public static final String JSON_UMXBEACON_KEY = "umxbeacon";

    /**
     * Delegates to AbcNewsUtil with the slug and alert tag name, both of which come from the table
     * columns of the same names.
     */
    public String getDisplayName() {
        return AbcNewsUtil.getDisplayName(slug, alertTagDisplayName);
    }

    /**
     * Normalizes an object already parsed from the model; a null input yields a blank instance
     * with order and analytics left unset.
     */
    public static VideoRendition parseFromModel(VideoRendition videoRendition, int order) {
        if (videoRendition == null) {
            return new VideoRendition();
        }

        // A literal "null" string or an empty value becomes a real null, so later checks need only
        // test for absence.
        if ("null".equalsIgnoreCase(videoRendition.mUnicornUrl) || "".equals(videoRendition.mUnicornUrl)) {
            videoRendition.mUnicornUrl = null;
        }

        String pubDateStr = videoRendition.getVideoModelDataPubData();
        if (pubDateStr != null && !pubDateStr.equals("")) {
            // A new instance per call avoids sharing SimpleDateFormat, which is not thread-safe;
            // Locale.US keeps the pattern parsing the same whatever the device locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy HH:mm:ss z", Locale.US);
            try {
                videoRendition.videoRenditionPubDate = dateFormat.parse(pubDateStr).getTime();
            } catch (ParseException e) {
                // A parse failure is only printed, leaving videoRenditionPubDate at its earlier
                // value.
                e.printStackTrace();
            }
        }
        videoRendition.order = order;
        // Serialized last, so the JSON reflects the normalized unicorn url, parsed date and order
        // set just above.
        videoRendition.videoRenditionAnalytics = AbcNewsUtil.toJson(videoRendition);
        return videoRendition;
    }
    /**
     * The videoRendition argument is replaced by a fresh object, so callers must use the return
     * value. Each column is read in its own try: a column absent from the cursor's projection
     * makes getColumnIndexOrThrow throw IllegalArgumentException, which is swallowed, leaving that
     * field at 0 or null. The cursor must already be positioned on a row.
     */
    public static VideoRendition readFromCursor(Cursor cursor, VideoRendition videoRendition) {

        videoRendition = new VideoRendition();
        try {
            videoRendition.id          = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.newsItemGuid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.url         = cursor.getString(cursor.getColumnIndexOrThrow(COL_URL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.title       = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.adAsset     = cursor.getString(cursor.getColumnIndexOrThrow(COL_AD_ASSET));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.link         = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.previewUrl  = cursor.getString(cursor.getColumnIndexOrThrow(COL_PREVIEW_URL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.mUnicornUrl  = cursor.getString(cursor.getColumnIndexOrThrow(COL_UNICORN_URL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.unicornUxUrl  = cursor.getString(cursor.getColumnIndexOrThrow(COL_UNICORN_UX_URL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.mp4Url       = cursor.getString(cursor.getColumnIndexOrThrow(COL_MP4_URL));
        }catch (IllegalArgumentException e){}


        try {
            videoRendition.videoRenditionAnalytics    = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANALYTICS));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.thumbnail    = cursor.getString(cursor.getColumnIndexOrThrow(COL_THUMBNAIL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.order       = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ORDER));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.show       = cursor.getString(cursor.getColumnIndexOrThrow(COL_SHOW));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.showCode       = cursor.getString(cursor.getColumnIndexOrThrow(COL_SHOW_CODE));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.videoRenditionPubDate = cursor.getLong(cursor.getColumnIndexOrThrow(COL_DATE));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.adDuration = cursor.getInt(cursor.getColumnIndexOrThrow(COL_AD_DURATION));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.videoDuration = cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIDEO_DURATION));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.captionUrl = cursor.getString(cursor.getColumnIndexOrThrow(COL_CAPTION_URL));
        }catch (IllegalArgumentException e){}

        try {
            videoRendition.slug = cursor.getString(cursor.getColumnIndexOrThrow(COL_SLUG));
        }catch (IllegalArgumentException e){}

        try {
         videoRendition.alertTagDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(COL_ALERT_TAG_DISPLAY_NAME));
        }catch (IllegalArgumentException e){}


        return videoRendition;
    }

    /**
     * Copies the playlist view's fields; id, newsItemGuid, previewUrl, videoDuration, slug and
     * alertTagDisplayName are not copied and keep their defaults. A null view throws
     * NullPointerException on the first getter.
     */
    public static VideoRendition readFromWeekendPlaylistVideoRendition(WeekendPlaylistVideoRenditionView view) {

        VideoRendition videoRendition = new VideoRendition();
        videoRendition.url = view.getUrl();
        videoRendition.title = view.getTitle();
        videoRendition.adAsset = view.getAdAsset();
        videoRendition.link  = view.getVideoLink();
        videoRendition.mUnicornUrl  = view.getUnicornUrl();
        videoRendition.unicornUxUrl  = view.getUnicornUxUrl();
        videoRendition.mp4Url       = view.getMp4Url();
        videoRendition.videoRenditionAnalytics    = view.getVideoRenditionAnalytics();
        videoRendition.thumbnail    = view.getThumbnail();
        videoRendition.order       = view.getRenditionOrder();
        videoRendition.show       = view.getShow();
        videoRendition.showCode       = view.getShowCode();
        videoRendition.videoRenditionPubDate = view.getVideoRenditionPubDate();
        videoRendition.adDuration = view.getAdDuration();
        videoRendition.captionUrl = view.getCaptionUrl();
        return videoRendition;
    }

    /**
     * Writes every column except COL_ID, so an insert gets a new id from SQLite;
     * mProcessedUnicornUrl is not included and is lost on a database round trip.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(COL_NEWS_ITEM_GUID, newsItemGuid);
        values.put(COL_URL, url);
        values.put(COL_TITLE, title);
        values.put(COL_AD_ASSET, adAsset);
        values.put(COL_LINK, link);
        values.put(COL_PREVIEW_URL, previewUrl);
        values.put(COL_UNICORN_URL, mUnicornUrl);
        values.put(COL_UNICORN_UX_URL, unicornUxUrl);
        values.put(COL_MP4_URL, mp4Url);
        values.put(COL_THUMBNAIL, thumbnail);
        values.put(COL_ANALYTICS, videoRenditionAnalytics);
        values.put(COL_ORDER, order);
        values.put(COL_SHOW, show);
        values.put(COL_SHOW_CODE, showCode);
        values.put(COL_DATE, videoRenditionPubDate);
        values.put(COL_AD_DURATION, adDuration);
        values.put(COL_VIDEO_DURATION, videoDuration);
        values.put(COL_CAPTION_URL, captionUrl);
        values.put(COL_SLUG,slug);
        values.put(COL_ALERT_TAG_DISPLAY_NAME,alertTagDisplayName);

        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SQL);
    }

    /**
     * Intentionally empty; no columns are migrated here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void drop(SQLiteDatabase sqLiteDatabase) {
        // IF EXISTS makes dropping a missing table a no-op, so drop can run before onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        // Reports true unconditionally, asking the database helper to drop this table on a schema
        // upgrade.
        return true;
    }

    @Override
    public long getGuid() {
        // Derived by parsing adAsset through VideoRenditionUtil, not read from newsItemGuid, so a
        // value passed to setGuid is not what this returns.
        return VideoRenditionUtil.parseGuid(adAsset);
    }

    /**
     * Writes the owning news item's guid into newsItemGuid, the column used in the UNIQUE key and
     * the Logo join.
     */
    public void setGuid(long guid) {
        this.newsItemGuid = guid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAdAsset() {
        return adAsset;
    }

    public void setAdAsset(String adAsset) {
        this.adAsset = adAsset;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getCaptionUrl() {
        return captionUrl;
    }

    @Override
    public int getAdDuration() { return adDuration; }

    @Override
    public void setAdDuration(int adDuration) { this.adDuration = adDuration; }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUnicornUrl() {
        return mUnicornUrl;
    }

    @Override
    public String getMp4Url() {
        return mp4Url;
    }

    @Override
    public String getUrlForChromecast(boolean shouldAppendLiveParams, String extraParams) {
        // Live path: appends the configured live suffix after an "&", for example url "v?a=1" with
        // suffix "live=1" gives "v?a=1&live=1". Each step of the configuration chain is
        // null-checked, so a missing config leaves the url unchanged.
        if(shouldAppendLiveParams){
            String liveAppend = "";
            if(WebConfigurationManager.getInstance().getMainConfigData()!=null && WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel()!=null){
                liveAppend = WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel().getLiveVideoAppend();
            }
            // An empty or missing suffix adds nothing, so the url is not left with a stray "&".
            liveAppend = StringUtils.isNonEmpty(liveAppend) ? "&" + liveAppend : "";
            return getUrl() + liveAppend;
        }
        else{
            // Non-live path: prefers the ad-supported URL built from extraParams and this item,
            // falling back to the plain url when that result is null or empty.
            String ret = AbcNewsUtil.getAdSupportedUrl(extraParams, this);
            if(!StringUtils.isEmptyOrNull(ret)){
                return ret;
            }else{
                return getUrl();
            }
        }

    }

    @Override
    public long getVideoRenditionPubDate() {
        return videoRenditionPubDate;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    @Override
    public boolean isLiveVideoRendition() {
        // Delegates to the inherited isLive flag from the parsed model.
        return isLive();
    }

    @Override
    public String getProcessedUnicornUrl() {
        // Fall back to the raw unicorn url when no processed one is set
        if(!TextUtils.isEmpty(mProcessedUnicornUrl)){
            return mProcessedUnicornUrl;
        }else{
            return mUnicornUrl;
        }
    }

    @Override
    public String getProcessedUnicornUrlValue() {
        return this.mProcessedUnicornUrl;
    }

    @Override
    public void setProcessedUnicornUrl(String url) {
        this.mProcessedUnicornUrl = url;
    }

    @Override
    public String getUnicornUxUrl() {
        return unicornUxUrl;
    }

    @Override
    public String getVideoRenditionAnalytics(){
        return videoRenditionAnalytics;
    }

    @Override
    public String getExtraAnalyticsUrlForChromecast() {
        // Uses the same absence rule as parseFromModel (empty, null or the text "null"); only then
        // is the beacon substitute returned, otherwise the result is null.
        if(TextUtils.isEmpty(mUnicornUrl) || "null".equalsIgnoreCase(mUnicornUrl)){
            return VideoItemUtil.getUmxBeaconSubstitue(this);
        }else{
            return null;
        }
    }

    @Override
    public String getShow() {
        return show;
    }

    @Override
    public String getShowCode() {
        return showCode;
    }

    /**
     * ShareableI Interface
     */
    @Override
    public String getShareTitle() {
        return getTitle();
    }

    /**
     * ShareableI Interface
     */
    @Override
    public String getShareLink() {
        // Returns the stored link as is, which may be null.
        return link;
    }

    /**
     * ShareableI Interface
     */
    @Override
    public String getShareShortMessage(boolean addHashTags, Context context) {
        // Title and link separated by a space; addHashTags and context are ignored, and a null
        // title or link appears as the text "null" through string concatenation.
        return getTitle() + " " + link;
    }
}
