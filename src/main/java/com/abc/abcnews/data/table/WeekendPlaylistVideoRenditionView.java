package com.abc.abcnews.data.table;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.util.VideoRenditionUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The Class WeekendPlaylistVideoRenditionView represents a view joining together weekend playlist video renditions with video
 * renditions.
 */

public class WeekendPlaylistVideoRenditionView implements AbcNewsDbHelper.DatabaseTable, Serializable, VideoItem {
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -4278084482933989748L;

	/**
	 * The name of the view.
	 */
	public static final String VIEW_NAME = "WeekendPlaylistVideoRenditionView";

	/**
	 * The alias for the weekend playlist video rendition in the database.
	 */
	private static final String WEEKEND_PLAYLIST_VIDEO_RENDITION = "w";

	/**
	 * The alias for the video rendition in the database.
	 */
	private static final String VIDEO_RENDITION = "v";

	/**
	 * The content URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/"
			+ VIEW_NAME);

	/**
	 * The mime type.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
			+ AbcNewsDbProvider.getVndPath() + "." + VIEW_NAME;

	/**
	 * The projection map for this table/view.
	 */
	public static HashMap<String, String> sProjectionMap;

	/**
	 * This class defines the contract between the {@link WeekendPlaylistVideoRenditionView} class and external
	 * classes interacting with it.
	 */
	public static final class Columns {
		/**
		 * The ID of the table/view.
		 */
		public static final String ID = "id";

		/**
		 * The foreign key to the channel for this field.
		 */
		public static final String CHANNEL_ID = "channel_id";

		/**
		 * The GUID for the weekend playlist video rendition's video.
		 */
		public static final String VIDEO_GUID = "video_guid";

		/**
		 * The URI for the rendition's video.
		 */
		public static final String VIDEO_LINK = "video_link";

		/**
		 * The display order for the rendition relative to other renditions.
		 */
		public static final String RENDITION_ORDER = "rendition_order";

		/**
		 * The title of the weekend playlist video rendition's video.
		 */
		public static final String VIDEO_TITLE = "video_title";

		/**
		 * The video thumbnail URL for the video.
		 */
		public static final String VIDEO_THUMBNAIL = "video_thumbnail";

		/**
		 * The video Ad asset for the video.
		 */
		public static final String VIDEO_AD_ASSET = "video_ad_asset";

		/**
		 * The video's unicorn URL.
		 */
		public static final String VIDEO_UNICORN_URL = "video_unicorn_url";

		/**
		 * The video's Unicorn ux URL.
		 */
		public static final String VIDEO_UNICORN_UX_URL = "video_unicorn_ux_url";

		/**
		 * The video's pubDate.
		 */
		public static final String VIDEO_PUB_DATE = "video_pub_date";

		/**
		 * The video's show.
		 */
		public static final String VIDEO_SHOW = "video_show";
		
		/**
		 * The video's show code.
		 */
		public static final String VIDEO_SHOW_CODE = "video_show_code";

		/**
		 * The video's MP4 URL.
		 */
		public static final String VIDEO_MP4_URL = "video_mp4_url";

		/**
		 * The video's webpage URL.
		 */
		public static final String VIDEO_URL = "video_url";

		/**
		 * The video's analytics URL.
		 */
		public static final String VIDEO_ANALYTICS = "video_analytics";
	}

	/**
	 * Fields are set only by the constructor and the two setters. mAdDuration stays 0 and
	 * mProcessedUnicornUrl stays null until setAdDuration and setProcessedUnicornUrl are called.
	 */
	private long mChannelId;
	private long mVideoGuid;
	private String mShow;
	private String mShowCode;
	private String mTitle;
	private String mThumbnailUrl;
	private String mUnicornUrl;
	private String mProcessedUnicornUrl;
	private String mUnicornUxUrl;
	private long mPubdate;
	private String mAnalytics;
	private String mUrl;
	private String mMp4Url;
	public String mCaptionUrl;
	private String mAdAsset;
	private int mAdDuration;
	private String mVideoLink;
	private int mRenditionOrder;

	/**
	 * Instantiates a new weekend playlist video rendition view.
	 */
	public WeekendPlaylistVideoRenditionView() {

	}

	/**
	 * Instantiates a new weekend playlist video rendition view.
	 * @param channelId the channel ID
	 * @param videoGuid the video GUID
	 * @param videoLink the video link
	 * @param renditionOrder the rendition order
	 * @param videoTitle the video title
	 * @param videoThumbnail the video thumbnail URL
	 * @param videoAdAsset the video Ad asset
	 * @param videoUnicornUrl the video's unicorn URL
	 * @param videoUnicornUxUrl the video's unicorn ux URL
	 * @param videoPubDate the video's pubDate
	 * @param videoShow the video's show
	 * @param videoShowCode the video's show code
	 * @param videoMp4Url the video's MP4 url
	 * @param videoUrl the video's URL
	 * @param videoAnalytics the video analytics URL
	 * @param videoCaptionUrl the video's caption URL
	 */
	public WeekendPlaylistVideoRenditionView(int channelId, int videoGuid, String videoLink, int renditionOrder,
			String videoTitle, String videoThumbnail, String videoAdAsset, String videoUnicornUrl,
			String videoUnicornUxUrl, long videoPubDate, String videoShow, String videoShowCode, String videoMp4Url,
			String videoUrl, String videoAnalytics, String videoCaptionUrl) {
		super();
		mChannelId = channelId;
		mVideoGuid = videoGuid;
		mVideoLink = videoLink;
		mRenditionOrder = renditionOrder;
		mTitle = videoTitle;
		mThumbnailUrl = videoThumbnail;
		mAdAsset = videoAdAsset;
		mUnicornUrl = videoUnicornUrl;
		mUnicornUxUrl = videoUnicornUxUrl;
		mPubdate = videoPubDate;
		mShow = videoShow;
		mShowCode = videoShowCode;
		mMp4Url = videoMp4Url;
		mUrl = videoUrl;
		mAnalytics = videoAnalytics;
		mCaptionUrl = videoCaptionUrl;
	}

	/**
	 * Gets the FROM clause joining the weekend playlist renditions with the video renditions.
	 * @return the FROM clause
	 */
	private static String getFromStatement() {
		StringBuilder sb = new StringBuilder();
		sb.append(" FROM ").append(WeekendPlaylistVideoRendition.TABLE_NAME).append(" AS ")
				.append(WEEKEND_PLAYLIST_VIDEO_RENDITION);
		sb.append(" INNER JOIN ");
		// The inner join keeps only weekend rows that match a VideoRendition row on both GUID and
		// link. A weekend row whose GUID matches but whose link differs is left out of the view.
		// The literal table name and the news_item_guid and link columns must match the
		// VideoRendition schema.
		sb.append("VideoRendition").append(" AS ").append(VIDEO_RENDITION);
		sb.append(" ON ");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".").append(WeekendPlaylistVideoRendition.COL_VIDEO_GUID)
				.append("=").append(VIDEO_RENDITION).append(".").append("news_item_guid");
		sb.append(" AND ");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".").append(WeekendPlaylistVideoRendition.COL_VIDEO_LINK)
				.append("=").append(VIDEO_RENDITION).append(".").append("link");

		return sb.toString();
	}

	/**
	 * Creates an instance of the object from the provided cursor. THIS DOES NOT MOVE THE CURSOR'S POSITION.
	 * @param c - The cursor from which to get the data
	 * @return The instance of the object read from the cursor
	 */
	public static WeekendPlaylistVideoRenditionView readFromCursor(Cursor c) {
		// These lookups rely on the aliases that onCreate assigns from Columns. If one side is
		// renamed without the other, the ORThrow lookups throw and the rest get -1.
		int channelId = c.getInt(c.getColumnIndexOrThrow(Columns.CHANNEL_ID));
		int videoGuid = c.getInt(c.getColumnIndexOrThrow(Columns.VIDEO_GUID));
		String videoLink = c.getString(c.getColumnIndex(Columns.VIDEO_LINK));
		int renditionOrder = c.getInt(c.getColumnIndex(Columns.RENDITION_ORDER));
		String videoTitle = c.getString(c.getColumnIndex(Columns.VIDEO_TITLE));
		String videoThumbnail = c.getString(c.getColumnIndex(Columns.VIDEO_THUMBNAIL));
		String videoAdAsset = c.getString(c.getColumnIndex(Columns.VIDEO_AD_ASSET));
		String videoUnicornUrl = c.getString(c.getColumnIndex(Columns.VIDEO_UNICORN_URL));
		String videoUnicornUxUrl = c.getString(c.getColumnIndex(Columns.VIDEO_UNICORN_UX_URL));
		long videoPubDate = c.getLong(c.getColumnIndex(Columns.VIDEO_PUB_DATE));
		String videoShow = c.getString(c.getColumnIndex(Columns.VIDEO_SHOW));
		String videoShowCode = c.getString(c.getColumnIndex(Columns.VIDEO_SHOW_CODE));
		String videoMp4Url = c.getString(c.getColumnIndex(Columns.VIDEO_MP4_URL));
		String videoUrl = c.getString(c.getColumnIndex(Columns.VIDEO_URL));
		String videoAnalytics = c.getString(c.getColumnIndex(Columns.VIDEO_ANALYTICS));

		// The caption URL is passed as an empty string, because the view selects no caption
		// column.
		return new WeekendPlaylistVideoRenditionView(channelId, videoGuid,
				videoLink, renditionOrder, videoTitle, videoThumbnail, videoAdAsset, videoUnicornUrl,
				videoUnicornUxUrl, videoPubDate, videoShow, videoShowCode, videoMp4Url, videoUrl, videoAnalytics, "");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#drop(android.database
	 * .sqlite. SQLiteDatabase)
	 */
	@Override
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP VIEW IF EXISTS '" + VIEW_NAME + "'");
	}

	/*
	 * (non-Javadoc)
	 * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onCreate(android
	 * .database .sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// Unlike the table, this has no IF NOT EXISTS. Running it while the view exists raises
		// SQLiteException, so the view must be dropped first.
		sb.append("CREATE VIEW ").append(VIEW_NAME).append(" AS SELECT ");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".").append(WeekendPlaylistVideoRendition.COL_CHANNEL_GUID)
				.append(" AS ").append(Columns.CHANNEL_ID).append(",");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".").append(WeekendPlaylistVideoRendition.COL_VIDEO_GUID)
				.append(" AS ").append(Columns.VIDEO_GUID).append(",");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".").append(WeekendPlaylistVideoRendition.COL_VIDEO_LINK)
				.append(" AS ").append(Columns.VIDEO_LINK).append(",");
		sb.append(WEEKEND_PLAYLIST_VIDEO_RENDITION).append(".")
				.append(WeekendPlaylistVideoRendition.COL_RENDITION_ORDER).append(" AS ")
				.append(Columns.RENDITION_ORDER).append(",");

		sb.append(VIDEO_RENDITION).append(".").append("title").append(" AS ")
				.append(Columns.VIDEO_TITLE).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("thumbnail").append(" AS ")
				.append(Columns.VIDEO_THUMBNAIL).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("ad_asset").append(" AS ")
				.append(Columns.VIDEO_AD_ASSET).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("unicorn_url").append(" AS ")
				.append(Columns.VIDEO_UNICORN_URL).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("unicorn_ux_url").append(" AS ")
				.append(Columns.VIDEO_UNICORN_UX_URL).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("pubDate").append(" AS ")
				.append(Columns.VIDEO_PUB_DATE).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("show").append(" AS ")
				.append(Columns.VIDEO_SHOW).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("show_code").append(" AS ")
				.append(Columns.VIDEO_SHOW_CODE).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("mp4_url").append(" AS ")
				.append(Columns.VIDEO_MP4_URL).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("url").append(" AS ")
				.append(Columns.VIDEO_URL).append(",");
		sb.append(VIDEO_RENDITION).append(".").append("analytics").append(" AS ")
				.append(Columns.VIDEO_ANALYTICS);
		sb.append(getFromStatement());
		// The sort uses the output alias rendition_order in ascending order, so lower order values
		// come first.
		sb.append(" ORDER BY ").append(Columns.RENDITION_ORDER).append(" ASC");
		db.execSQL(sb.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#onUpgrade(android
	 * .database .sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.abc.abcnews.data.AbcNewsDbHelper.DatabaseTable#shouldDropOnUpgrade
	 * ()
	 */
	@Override
	public boolean shouldDropOnUpgrade() {
		// The view is dropped on upgrade and rebuilt by onCreate, which can only succeed once the
		// old view is gone.
		return true;
	}

	@Override
	public long getGuid() {
		// The GUID is parsed from the ad asset string, not taken from mVideoGuid.
		return VideoRenditionUtil.parseGuid(mAdAsset);
	}

	@Override
	public String getShow() {
		return mShow;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public String getThumbnail() {
		return mThumbnailUrl;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getUnicornUrl() {
		return mUnicornUrl;
	}

	@Override
	public String getUnicornUxUrl() {
		return mUnicornUxUrl;
	}

	@Override
	public String getVideoRenditionAnalytics() {
		return mAnalytics;
	}

	@Override
	public String getMp4Url() {
		return mMp4Url;
	}

	@Override
	public String getAdAsset() {
		return mAdAsset;
	}

	@Override
	public String getShowCode() {
		return mShowCode;
	}

	@Override
	public String getShareTitle() {
		return getTitle();
	}

	@Override
	public String getCaptionUrl() {
		return mCaptionUrl;
	}

	@Override
	public String getUrlForChromecast(boolean isSimple, String deviceType) {
		// Simple mode appends the configured live-video suffix, joined with '&'. For example, url
		// "...?id=7" with suffix "x=1" gives "...?id=7&x=1". With no main config or no
		// breaking-news model, the URL is returned unchanged.
		if (isSimple) {
			String append = "";
			if (WebConfigurationManager.getInstance().getMainConfigData() != null
					&& WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel() != null) {
				append = WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel()
						.getLiveVideoAppend();
			}
			append = StringUtils.isNonEmpty(append) ? "&" + append : "";
			return getUrl() + append;
		} else {
			// This falls back to the plain page URL when the ad-supported URL is null or empty.
			String urlString = AbcNewsUtil.getAdSupportedUrl(deviceType, this);
			if (StringUtils.isEmptyOrNull(urlString)) {
				return getUrl();
			}
			return urlString;
		}
	}

	@Override
	public boolean isLiveVideoRendition() {
		return false;
	}

	@Override
	public int getAdDuration() {
		return mAdDuration;
	}

	@Override
	public String getProcessedUnicornUrlValue() {
		return null;
	}

	@Override
	public void setProcessedUnicornUrl(String process) {
		mProcessedUnicornUrl = process;
	}

	@Override
	public String getExtraAnalyticsUrlForChromecast() {
		// The literal text "null", in any letter case, is treated like a missing unicorn URL. Only
		// then is the substitute beacon URL returned; otherwise the result is null.
		return (TextUtils.isEmpty(mUnicornUrl) || "null".equalsIgnoreCase(mUnicornUrl)) ? VideoItemUtil.getUmxBeaconSubstitue(this) : null;
	}

	@Override
	public String getProcessedUnicornUrl() {
		// This returns the raw unicorn URL until a non-empty processed URL has been set.
		return TextUtils.isEmpty(mProcessedUnicornUrl) ? mUnicornUrl : mProcessedUnicornUrl;
	}

	@Override
	public void setAdDuration(int duration) {
		mAdDuration = duration;
	}

	@Override
	public long getVideoRenditionPubDate() {
		return mPubdate;
	}

	public String getVideoLink() {
		return mVideoLink;
	}

	public int getRenditionOrder() {
		return mRenditionOrder;
	}

	@Override
	public String getShareShortMessage(boolean isLiveVideo, Context ctx) {
		// The title and video link are joined with one space, and isLiveVideo and ctx are ignored.
		// A null title or link appears as the text "null".
		return getTitle() + " " + mVideoLink;
	}
	
	@Override
	public String getShareLink() {
		return mVideoLink;
	}
}
