/*
 * Serves a SQLite database through content URIs under one authority: a lazily built UriMatcher
 * turns each path into an integer code, and query, insert, bulkInsert, update and delete each
 * switch on that code to pick a table, join or view. Queries go through standardQuery, which sets
 * the FROM clause, the projection map and an optional id filter from a second path segment; bulk
 * inserts share one transaction via standardBulkInsert. Bulk inserts, updates and deletes that
 * change rows notify observers of the URI used, and single inserts notify a base URI when one is
 * set. onCreate opens the helper, builds the matcher and may run a daily cleanup of orphaned rows
 * whose timestamp lives in SharedPreferences.
 */
package com.abc.abcnews.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.Author;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.DailyRewindVideoRendition;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.LiveBlog;
import com.abc.abcnews.data.table.LiveBlogItem;
import com.abc.abcnews.data.table.LocalVideoChannelItem;
import com.abc.abcnews.data.table.Logo;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.NewsRelatedJoin;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.data.table.Podcast;
import com.abc.abcnews.data.table.PodcastChannelTable;
import com.abc.abcnews.data.table.PodcastEpisodeTable;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.StoryCollectionItem;
import com.abc.abcnews.data.table.StoryCollectionItemsContainer;
import com.abc.abcnews.data.table.TakeoverNewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.data.table.WearFeedItem;
import com.abc.abcnews.data.table.WeekendPlaylist;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRendition;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRenditionView;
import com.torlator.tools.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbcNewsDbProvider extends ContentProvider {
    private static final String TAG = AbcNewsDbProvider.class.getSimpleName();

    /**
     * Every addURI call below registers its path under this authority, so a URI with any other
     * authority matches as UriMatcher.NO_MATCH.
     */
    public static final String AUTHORITY = "com.abc.abcnews";
    public static final String CONTENT_URI_STRING = "content://" + AUTHORITY;
    /**
     * Parsed form of CONTENT_URI_STRING with no path; no empty path is registered, so the matcher
     * never matches this bare URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

    public static String getContentURIString() {
        return CONTENT_URI_STRING;
    }

    public static final String VND_PATH = "vnd.abc.abcnews";
    public static String getVndPath() {
        return VND_PATH;
    }

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, small enough to be computed in
     * int arithmetic (limit about 2.147 billion) before widening to long.
     */
    private static final long TIME_BETWEEN_VACUUMS_MS = 24 * 60 * 60 * 1000;
    /**
     * Key under which the last cleanup time, in epoch milliseconds, is kept in the "abc_news"
     * preferences file.
     */
    private static final String SAVED_LAST_VACUUM = "save_last_vacuum";

    /**
     * Codes returned by the matcher; each resource gets one code shared by its bare and suffixed
     * paths, and every switch below keys on these values. An unknown URI yields
     * UriMatcher.NO_MATCH, which equals none of them.
     */
    static final private int URI_CODE_NEWS_ITEM = 1;
    static final private int URI_CODE_RELATED_ITEM = 2;
    static final private int URI_CODE_NEWS_RELATED = 3;
    static final private int URI_CODE_AUTHOR = 4;
    static final private int URI_CODE_IMAGE = 5;
    static final private int URI_CODE_VIDEO_RENDITION = 6;
    static final private int URI_CODE_CURRENT_NEWS_ITEM = 7;
    static final private int URI_CODE_SAVE_NEWS_ITEM = 8;
    static final private int URI_CODE_ALERT = 9;
    static final private int URI_CODE_SECTIONS = 10;
    static final private int URI_CODE_BREAKING_NEWS_ITEM = 11;
    static final private int URI_CODE_LOCAL_VIDEO = 12;
    static final private int URI_CODE_LIVE_VIDEO = 13;
    static final private int URI_CODE_LOGO = 14;
    static final private int URI_CODE_LIVE_BLOG = 15;
    static final private int URI_CODE_LIVE_BLOG_ITEM = 16;
    static final private int URI_CODE_WEEKEND_PLAYLIST = 17;
    static final private int URI_CODE_WEEKEND_PLAYLIST_CHANNEL = 18;
    static final private int URI_CODE_WEEKEND_PLAYLIST_VIDEO = 19;
    static final private int URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW = 20;
    static final private int URI_CODE_STORY_COLLECTION_ITEM = 21;
    static final private int URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER = 22;
    static final private int URI_CODE_STORY_COLLECTION_ITEMS_CURRENT_NEWS_ITEM_VIEW = 23;
    static final private int URI_CODE_DAILY_REWIND_VIDEO_RENDITION = 24;
    static final private int URI_CODE_WEAR_FEED_ITEM = 25;
    static final private int URI_CODE_ORIGINALS = 26;
    static final private int URI_CODE_SAVED_NEWS_ITEM = 27;
    static final private int URI_CODE_SAVED_NEWS_ITEM_DATA_VIEW = 28;
    static final private int URI_CODE_PODCASTS = 29;
    static final private int URI_CODE_PODCAST_CHANNELS = 30;
    static final private int URI_CODE_PODCAST_EPISODES = 31;
    static final private int URI_CODE_ALERTS_NEWS_ITEM_DATA_VIEW = 32;
    static final private int URI_CODE_TAKEOVER_NEWS_ITEM = 33;
    static final private int URI_CODE_STATE = 34;
    /**
     * Shared by VideoRendition/playlist and its forms with one more segment; query serves this
     * code from a VideoRendition-Logo join rather than the plain table.
     */
    static final private int URI_CODE_VIDEO_RENDITION_LOGO = 35;

    /**
     * Built once on first use and then reused; onCreate forces the build so later calls find it
     * ready.
     */
    private UriMatcher mUriMatcher;

    /**
     * Created in onCreate; every CRUD method and the cleanup open their database through it, so
     * they rely on onCreate having run first.
     */
    private AbcNewsDbHelper mDbHelper;

    /**
     * Epoch milliseconds of the last cleanup; -1 means not yet read, and it is also the default
     * preferences report when the key is absent.
     */
    private long mLastVacuumMs = -1;

    /**
     * Lazily builds and caches the matcher. A "#" segment matches digits only and "*" matches any
     * text, so NewsItem and NewsItem/42 share one code and standardQuery later tells them apart by
     * counting path segments.
     */
    private UriMatcher getUriMatcher() {
        if (mUriMatcher == null) {
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

            matcher.addURI(AUTHORITY, "NewsItem", URI_CODE_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "NewsItem/#", URI_CODE_NEWS_ITEM);

            matcher.addURI(AUTHORITY, "RelatedItem", URI_CODE_RELATED_ITEM);
            matcher.addURI(AUTHORITY, "RelatedItem/#", URI_CODE_RELATED_ITEM);

            matcher.addURI(AUTHORITY, "NewsRelatedJoin", URI_CODE_NEWS_RELATED);
            matcher.addURI(AUTHORITY, "NewsRelatedJoin/#", URI_CODE_NEWS_RELATED);

            matcher.addURI(AUTHORITY, "Author", URI_CODE_AUTHOR);
            matcher.addURI(AUTHORITY, "Author/#", URI_CODE_AUTHOR);

            matcher.addURI(AUTHORITY, "Image", URI_CODE_IMAGE);
            matcher.addURI(AUTHORITY, "Image/#", URI_CODE_IMAGE);

            matcher.addURI(AUTHORITY, "VideoRendition", URI_CODE_VIDEO_RENDITION);
            matcher.addURI(AUTHORITY, "VideoRendition/#", URI_CODE_VIDEO_RENDITION);
            // "playlist" is not numeric, so VideoRendition/playlist fails the # pattern registered
            // above and lands on this exact literal, giving the logo-join code instead of the
            // plain table code.
            matcher.addURI(AUTHORITY, "VideoRendition/playlist", URI_CODE_VIDEO_RENDITION_LOGO);
            matcher.addURI(AUTHORITY, "VideoRendition/playlist/#", URI_CODE_VIDEO_RENDITION_LOGO);
            matcher.addURI(AUTHORITY, "VideoRendition/playlist/*", URI_CODE_VIDEO_RENDITION_LOGO);

            matcher.addURI(AUTHORITY, "CurrentNewsItems", URI_CODE_CURRENT_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "CurrentNewsItems/#", URI_CODE_CURRENT_NEWS_ITEM);
            // The * form accepts any text suffix, e.g. CurrentNewsItems/home; query ignores the
            // suffix because this join passes no id column, but insert, update and delete notify
            // that exact URI, so observers can be scoped by it.
            matcher.addURI(AUTHORITY, "CurrentNewsItems/*", URI_CODE_CURRENT_NEWS_ITEM);

            // Registered without a suffix and handled only by query and getType; insert, update
            // and delete have no case for it and write nothing.
            matcher.addURI(AUTHORITY, "StoryCollectionItemCurrentNewsItemView", URI_CODE_STORY_COLLECTION_ITEMS_CURRENT_NEWS_ITEM_VIEW);

            matcher.addURI(AUTHORITY, "SaveNewsItem", URI_CODE_SAVE_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "SaveNewsItem/#", URI_CODE_SAVE_NEWS_ITEM);

            matcher.addURI(AUTHORITY, "Alert", URI_CODE_ALERT);
            matcher.addURI(AUTHORITY, "Alert/#", URI_CODE_ALERT);

            matcher.addURI(AUTHORITY, "Section", URI_CODE_SECTIONS);
            matcher.addURI(AUTHORITY, "Section/#", URI_CODE_SECTIONS);

            matcher.addURI(AUTHORITY, "BreakingNewsItems", URI_CODE_BREAKING_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "BreakingNewsItems/#", URI_CODE_BREAKING_NEWS_ITEM);

            matcher.addURI(AUTHORITY, "LocalVideo", URI_CODE_LOCAL_VIDEO);
            matcher.addURI(AUTHORITY, "LocalVideo/#", URI_CODE_LOCAL_VIDEO);

            // Only query gives this code rows, from a BreakingNewsItems-VideoRendition join;
            // insert, bulkInsert, update and delete list it but do nothing.
            matcher.addURI(AUTHORITY, "LiveVideo", URI_CODE_LIVE_VIDEO);

            matcher.addURI(AUTHORITY, "Logo", URI_CODE_LOGO);
            matcher.addURI(AUTHORITY, "Logo/#", URI_CODE_LOGO);

            matcher.addURI(AUTHORITY, "LiveBlog", URI_CODE_LIVE_BLOG);
            // Live blog paths take no id suffix, and query passes no id column for them either.
            matcher.addURI(AUTHORITY, "LiveBlogItem", URI_CODE_LIVE_BLOG_ITEM);

            matcher.addURI(AUTHORITY, "WeekendPlaylist", URI_CODE_WEEKEND_PLAYLIST);
            matcher.addURI(AUTHORITY, "WeekendPlaylistChannel", URI_CODE_WEEKEND_PLAYLIST_CHANNEL);
            matcher.addURI(AUTHORITY, "WeekendPlaylistVideoRendition", URI_CODE_WEEKEND_PLAYLIST_VIDEO);
            matcher.addURI(AUTHORITY, "WeekendPlaylistVideoRenditionView", URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW);

            matcher.addURI(AUTHORITY, "StoryCollectionItem", URI_CODE_STORY_COLLECTION_ITEM);
            matcher.addURI(AUTHORITY, "StoryCollectionItem/#", URI_CODE_STORY_COLLECTION_ITEM);

            matcher.addURI(AUTHORITY, "StoryCollectionItemsContainer", URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER);
            matcher.addURI(AUTHORITY, "StoryCollectionItemsContainer/#", URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER);

            matcher.addURI(AUTHORITY, "DailyRewindVideoRendition", URI_CODE_DAILY_REWIND_VIDEO_RENDITION);
            matcher.addURI(AUTHORITY, "DailyRewindVideoRendition/#", URI_CODE_DAILY_REWIND_VIDEO_RENDITION);

            matcher.addURI(AUTHORITY, "WearFeedItem", URI_CODE_WEAR_FEED_ITEM);
            matcher.addURI(AUTHORITY, "WearFeedItem/#", URI_CODE_WEAR_FEED_ITEM);

            matcher.addURI(AUTHORITY, "Original", URI_CODE_ORIGINALS);
            matcher.addURI(AUTHORITY, "Original/#", URI_CODE_ORIGINALS);

            matcher.addURI(AUTHORITY, "SavedNewsItem", URI_CODE_SAVED_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "SavedNewsItem/#", URI_CODE_SAVED_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "SavedNewsItemDataView", URI_CODE_SAVED_NEWS_ITEM_DATA_VIEW);
            matcher.addURI(AUTHORITY, "SavedNewsItemDataView/#", URI_CODE_SAVED_NEWS_ITEM_DATA_VIEW);

            matcher.addURI(AUTHORITY, "Podcast", URI_CODE_PODCASTS);
            matcher.addURI(AUTHORITY, "Podcast/#", URI_CODE_PODCASTS);

            matcher.addURI(AUTHORITY, "PodcastChannels", URI_CODE_PODCAST_CHANNELS);
            matcher.addURI(AUTHORITY, "PodcastChannels/#", URI_CODE_PODCAST_CHANNELS);

            matcher.addURI(AUTHORITY, "PodcastEpisodes", URI_CODE_PODCAST_EPISODES);
            matcher.addURI(AUTHORITY, "PodcastEpisodes/#", URI_CODE_PODCAST_EPISODES);
            
            matcher.addURI(AUTHORITY, "AlertsNewsItemDataView", URI_CODE_ALERTS_NEWS_ITEM_DATA_VIEW);
            matcher.addURI(AUTHORITY, "AlertsNewsItemDataView/#", URI_CODE_ALERTS_NEWS_ITEM_DATA_VIEW);
            
            matcher.addURI(AUTHORITY, "TakeoverNewsItem", URI_CODE_TAKEOVER_NEWS_ITEM);
            matcher.addURI(AUTHORITY, "TakeoverNewsItem/#", URI_CODE_TAKEOVER_NEWS_ITEM);
            // Accepts a number or any text suffix; query turns the second segment into a rowid
            // filter on the takeover join.
            matcher.addURI(AUTHORITY, "TakeoverNewsItem/*", URI_CODE_TAKEOVER_NEWS_ITEM);

            // Stored only after every pattern has been added.
            mUriMatcher = matcher;
        }

        return mUriMatcher;
    }

    /**
     * Called from onCreate after mDbHelper exists, because vacuumIfNeeded opens the database
     * through it.
     */
    private void initializeVacuuming() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                "abc_news",
                Context.MODE_PRIVATE);

        // getLong returns the -1 default when the key has never been written, which marks a first
        // run.
        mLastVacuumMs = prefs.getLong(SAVED_LAST_VACUUM, -1);

        if (mLastVacuumMs == -1) {
            // if the value in prefs was -1, then we're on a first run and we want to just set
            // that we vacuumed just now so that we don't vacuum on first run.
            mLastVacuumMs = System.currentTimeMillis();
            recordVacuumToPrefs();
        } else {
            vacuumIfNeeded();
        }
    }

    /**
     * Persists mLastVacuumMs with commit, which writes synchronously on the calling thread; a zero
     * or negative value is logged but still written.
     */
    private void recordVacuumToPrefs() {
        if (mLastVacuumMs <= 0) {
            Log.w(TAG, "unusual vacuum timestamp");
        }

        // Must name the same "abc_news" file as initializeVacuuming, or the saved time would never
        // be read back.
        getContext().getSharedPreferences("abc_news", Context.MODE_PRIVATE).edit().putLong(
                SAVED_LAST_VACUUM, mLastVacuumMs).commit();
    }

    /**
     * Runs the cleanup only when the last run is more than a day old. With the last run at T and
     * now T + 90,000,000, the threshold is T + 3,600,000, which exceeds T, so it runs; at T +
     * 80,000,000 the threshold is T - 6,400,000 and it skips. Here it is called only from
     * initializeVacuuming, so at most once per provider creation.
     */
    private void vacuumIfNeeded() {
        if (mLastVacuumMs < System.currentTimeMillis() - TIME_BETWEEN_VACUUMS_MS) {
            try {
                // Each delete commits on its own with no enclosing transaction, so if one throws,
                // earlier deletes stay and later ones are skipped. NewsItem goes first because
                // every later pass keys on the guids left in NewsItem. SQL NULL rules apply: a row
                // whose keep is NULL fails both keep != 1 and keep = 1 and survives the NewsItem
                // passes, and a NULL inside a NOT IN subquery makes that condition match no rows.
                SQLiteDatabase db = mDbHelper.getWritableDatabase();

                // First, get rid of everything that is not kept or part of the Current News Items/Feed
                int count = db.delete("NewsItem", "keep != 1 AND guid NOT IN (SELECT news_item_guid FROM CurrentNewsItems)", null);
                // The next pass removes kept rows that are neither saved nor referenced by an
                // Alert row; rows with keep other than 1 were already handled by the pass just
                // logged.
                Log.v(TAG, "vacuumed " + count + " entries from the NewsItem");

                // Second now vacuum items that are marked keep but aren't saved or part of the Alerts
                count = db.delete("NewsItem", "keep = 1 AND saved != 1 AND guid NOT IN (SELECT news_item_guid FROM Alert)", null);

                // Vacuum any NewsItems that are not marked "keep" and are child guid items with no relevant news_item_guid parent
                count = db.delete("NewsItem", "keep != 1 AND parentItemGuid > 0 AND parentItemGuid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // Catches children whose parent row vanished, including parents removed by the two
                // passes before; a parentItemGuid of 0 or below counts as having no parent and is
                // left alone, as are kept children.
                Log.v(TAG, "vacuumed " + count + " child news items (NewsItems whose parent guid does not exist)");

                // Vacuum any Logos not associated with any existing News Items
                count = db.delete("Logo", "guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // A Logo row survives while any NewsItem with the same guid remains; the Logo join
                // in query also matches on channelTitle, but this pass looks at guid alone.
                Log.v(TAG, "vacuumed " + count + " entries from the Logo table.");

                // Now vacuum Authors that aren't part of an existing NewsItem
                count = db.delete("Author", "news_item_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // Author, Image, VideoRendition and DailyRewindVideoRendition rows all hang off
                // NewsItem by news_item_guid and are pruned the same way.
                Log.v(TAG, "vacuumed " + count + " entries from the Author");

                // vacuum the RelatedItem join table for items no longer associated with any News Item
                count = db.delete("NewsRelatedJoin", "news_item_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // Link rows are pruned before RelatedItem because the RelatedItem pass keeps only
                // guids still named in NewsRelatedJoin; dropping stale links first lets their
                // related items go in this same run.
                Log.v(TAG, "vacuumed " + count + " entries from the NewsRelatedJoin");

                // Now vacuum RelatedItem if its GUID is not part of the NewsRelatedJoin table
                count = db.delete("RelatedItem", "guid NOT IN (SELECT DISTINCT related_item_guid FROM NewsRelatedJoin)", null);
                // A related item shared by several news items stays while any one of its links
                // remains.
                Log.v(TAG, "vacuumed " + count + " entries from the RelatedItem");

                // Now vacuum any Image that is not part of a NewsItem
                count = db.delete("Image", "news_item_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                Log.v(TAG, "vacuumed " + count + " entries from the Image");

                // Vacuum any VideoRendition that isn't associated with a NewsItem
                count = db.delete("VideoRendition", "news_item_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                Log.v(TAG, "vacuumed " + count + " entries from the VideoRendition");

                // Vacuuming any daily rewind video renditions that aren't associated with any existing NewsItem
                count = db.delete("DailyRewindVideoRendition", "news_item_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                Log.v(TAG, "vacuumed " + count + " entries from the DailyRewindVideoRendition");

                // now vacuum out any logos not used by any existing newsItem
                count = db.delete("Logo", "guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                Log.v(TAG, "vacuumed " + count + " entries from the Logo");

                // delete any weekend playlist table entries that aren't mentioned in the channel table anymore
                count = db.delete("WeekendPlaylist", "title NOT IN (SELECT DISTINCT playlist_title FROM WeekendPlaylistChannel)", null);
                // WeekendPlaylist is pruned against WeekendPlaylistChannel titles rather than
                // NewsItem, so it depends only on the channel table's contents.
                Log.v(TAG, "vacuumed " + count + " entries from the WeekendPlaylist");

                // delete any story collection items no longer tied to a NewsItem
                count = db.delete("StoryCollectionItem", "parent_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // Story collection rows reach their parent through parent_guid, the same column
                // the story view query exposes as realParentGuid.
                Log.v(TAG, "vacuumed " + count + " entries from the StoryCollectionItem");

                // delete any story collection containers no longer tied to a NewsItem
                count = db.delete("StoryCollectionItemsContainer", "parent_guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                Log.v(TAG, "vacuumed " + count + " entries from the StoryCollectionItemsContainer");

                // delete any wear feed items no longer tied to a NewsItem
                count = db.delete("WearFeedItem", "guid NOT IN (SELECT DISTINCT guid FROM NewsItem)", null);
                // WearFeedItem rows share their guid with a NewsItem rather than holding a
                // news_item_guid column.
                Log.v(TAG, "vacuumed " + count + " entries from the WearFeedItem");

            } catch (Exception e) {
                // Any exception is logged and swallowed, so provider creation still succeeds.
                Log.w(TAG, "vacuuming failed!", e);
            }

            // The time advances even after a failure, so a failed cleanup is not retried until
            // another day has passed.
            mLastVacuumMs = System.currentTimeMillis();
            recordVacuumToPrefs();
        }
    }

    /**
     * Maps the matched code to a MIME type constant held on the matching table class, as
     * ContentResolver.getType reports it; several codes share one type.
     */
    @Override // ContentProvider
    public String getType(Uri uri) {
        final int uriCode = getUriMatcher().match(uri);
        String type = null;

        switch (uriCode) {
            case URI_CODE_NEWS_ITEM:
                type = NewsItem.CONTENT_TYPE;
                break;

            case URI_CODE_RELATED_ITEM:
                type = RelatedItem.CONTENT_TYPE;
                break;

            case URI_CODE_NEWS_RELATED:
                type = NewsRelatedJoin.CONTENT_TYPE;
                break;

            case URI_CODE_AUTHOR:
                type = Author.CONTENT_TYPE;
                break;

            case URI_CODE_IMAGE:
                type = Image.CONTENT_TYPE;
                break;

            case URI_CODE_VIDEO_RENDITION:
                type = VideoRendition.CONTENT_TYPE;
                break;

            case URI_CODE_CURRENT_NEWS_ITEM:
            // The story view query shapes its rows with CurrentNewsItem.sProjectionMap, so it
            // reports the same type as current news items.
            case URI_CODE_STORY_COLLECTION_ITEMS_CURRENT_NEWS_ITEM_VIEW:
                type = CurrentNewsItem.CONTENT_TYPE;
                break;

            case URI_CODE_ALERT:
                type = Alert.CONTENT_TYPE;
                break;

            case URI_CODE_SECTIONS:
                type = Section.CONTENT_TYPE;
                break;

            case URI_CODE_BREAKING_NEWS_ITEM:
                type = BreakingNewsItem.CONTENT_TYPE;
                break;

            case URI_CODE_LOCAL_VIDEO:
                type = LocalVideoChannelItem.CONTENT_TYPE;
                break;

            case URI_CODE_LIVE_VIDEO:
                // Live video rows come from a join and report their own type constant held on
                // BreakingNewsItem.
                type = BreakingNewsItem.LIVE_VIDEO_CONTENT_TYPE;
                break;

            case URI_CODE_LOGO:
                type = Logo.CONTENT_TYPE;
                break;

            case URI_CODE_LIVE_BLOG:
                type = LiveBlog.CONTENT_TYPE;
                break;

            case URI_CODE_LIVE_BLOG_ITEM:
                type = LiveBlogItem.CONTENT_TYPE;
                break;

            case URI_CODE_WEEKEND_PLAYLIST:
                type = WeekendPlaylist.CONTENT_TYPE;
                break;

            case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                type = WeekendPlaylistChannel.CONTENT_TYPE;
                break;

            case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                type = WeekendPlaylistVideoRendition.CONTENT_TYPE;
                break;

            case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                type = WeekendPlaylistVideoRenditionView.CONTENT_TYPE;
                break;

            case URI_CODE_STORY_COLLECTION_ITEM:
                type = StoryCollectionItem.CONTENT_TYPE;
                break;

            case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                type = StoryCollectionItemsContainer.CONTENT_TYPE;
                break;

            case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                type = DailyRewindVideoRendition.CONTENT_TYPE;
                break;

            case URI_CODE_ORIGINALS:
                type = Original.CONTENT_TYPE;
                break;

            case URI_CODE_WEAR_FEED_ITEM:
                type = WearFeedItem.CONTENT_TYPE;
                break;

            case URI_CODE_SAVED_NEWS_ITEM:
                type = SavedNewsItem.CONTENT_TYPE;
                break;
                
			case URI_CODE_PODCASTS:
	            type = Podcast.CONTENT_TYPE;
	            break;

			case URI_CODE_PODCAST_CHANNELS:
	            type = PodcastChannelTable.CONTENT_TYPE;
	            break;

			case URI_CODE_PODCAST_EPISODES:
	            type = PodcastEpisodeTable.CONTENT_TYPE;
	            break;
	            
            case URI_CODE_TAKEOVER_NEWS_ITEM:
                type = TakeoverNewsItem.CONTENT_TYPE;
                break;

            // The playlist logo join is projected through VideoRendition.sProjectionMap, so it
            // reports the plain VideoRendition type.
            case URI_CODE_VIDEO_RENDITION_LOGO:
                type = VideoRendition.CONTENT_TYPE;
                break;

        }

        // Any code without a case above, including NO_MATCH, leaves type null and ends in this
        // exception rather than a null return.
        if(type == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    /**
     * Order matters: the helper must exist before initializeVacuuming, which may open the database
     * and run the whole cleanup synchronously during creation. Returning true reports the provider
     * as loaded.
     */
    @Override // ContentProvider
    public boolean onCreate() {
        mDbHelper = new AbcNewsDbHelper(getContext());
        // Builds the matcher now; later calls reuse the cached instance.
        getUriMatcher();
        initializeVacuuming();
        return true;
    }

    /**
     * Picks the FROM clause and projection map for the matched code through standardQuery, then
     * runs one query with the caller's projection, selection, arguments and sort order. Any
     * exception, such as a projection column the map rejects, is logged and yields a null cursor
     * instead of propagating.
     */
    @Override // ContentProvider
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final List<String> pathSegments = uri.getPathSegments();
        Cursor cursor = null;
        // Plain tables filter on _id; joins and several other cases pass null or another column,
        // so a trailing segment there does not narrow the result.
        final String idColumn = "_id";

        try {
            // getReadableDatabase can throw when the file cannot be opened; the catch below turns
            // that into a null cursor.
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            final int uriCode = getUriMatcher().match(uri);

            // A fresh builder per call, because setTables, setProjectionMap and appendWhere all
            // change its state and appended where clauses accumulate.
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            switch (uriCode) {
                case URI_CODE_NEWS_ITEM:
                    standardQuery(queryBuilder, pathSegments, "NewsItem", NewsItem.sProjectionMap, idColumn);
                    break;

                case URI_CODE_RELATED_ITEM:
                    // Reads related items through their links, so an item with no NewsRelatedJoin
                    // row is invisible and an item linked to two news items comes back twice;
                    // callers narrow by news item through the selection.
                    standardQuery(
                            queryBuilder,
                            pathSegments,
                            "NewsRelatedJoin" +
                            " INNER JOIN RelatedItem" +
                            " ON NewsRelatedJoin.related_item_guid = RelatedItem.guid",
                            RelatedItem.sProjectionMap,
                            idColumn);
                    break;

                case URI_CODE_NEWS_RELATED:
                    standardQuery(queryBuilder, pathSegments, "NewsRelatedJoin", NewsRelatedJoin.sProjectionMap, idColumn);
                    break;

                case URI_CODE_AUTHOR:
                    standardQuery(queryBuilder, pathSegments, "Author", Author.sProjectionMap, idColumn);
                    break;

                case URI_CODE_IMAGE:
                    standardQuery(queryBuilder, pathSegments, "Image", Image.sProjectionMap, idColumn);
                    break;

                case URI_CODE_VIDEO_RENDITION:
                    standardQuery(queryBuilder, pathSegments, "VideoRendition", VideoRendition.sProjectionMap, idColumn);
                    break;

                case URI_CODE_CURRENT_NEWS_ITEM:
                    // The inner join keeps only NewsItem rows listed in CurrentNewsItems; the
                    // outer joins add a Logo matching both guid and channel title and any
                    // WeekendPlaylistChannel, leaving those columns null when absent. Each
                    // matching CurrentNewsItems row, and each matching playlist channel row,
                    // yields its own result row. No id column is passed, so a suffix never
                    // filters.
                    standardQuery(
                            queryBuilder,
                            pathSegments,
                            "NewsItem" +
                            " INNER JOIN CurrentNewsItems" +
                            " ON NewsItem.guid = CurrentNewsItems.news_item_guid" +
                            " LEFT OUTER JOIN Logo" +
                            " ON CurrentNewsItems.news_item_guid = Logo.guid AND CurrentNewsItems.channel_title = Logo.channelTitle" +
                            " LEFT OUTER JOIN WeekendPlaylistChannel" +
                            " ON CurrentNewsItems.news_item_guid = WeekendPlaylistChannel.playlist_guid",
                            CurrentNewsItem.sProjectionMap,
                            null);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CURRENT_NEWS_ITEM_VIEW:
                    // Nests the same current-items join as a subquery named tempTable, joins
                    // StoryCollectionItem to it by guid, and exposes
                    // StoryCollectionItem.parent_guid as realParentGuid, so a selection on
                    // realParentGuid returns the current items of one collection. Story items that
                    // are not current drop out.
                    final String currentNewsItemsJoin = "(" + // this is the table shell
                            "SELECT tempTable.*, StoryCollectionItem.parent_guid AS realParentGuid FROM " + // create the table
                            "(" + // table left side
                                "StoryCollectionItem INNER JOIN " + // left side going to join with current items
                                    "(" + // temp table "current" right side
                                    "SELECT * FROM NewsItem INNER JOIN CurrentNewsItems" +
                                    " ON NewsItem.guid = CurrentNewsItems.news_item_guid" +
                                    " LEFT OUTER JOIN Logo" +
                                    " ON CurrentNewsItems.news_item_guid = Logo.guid AND CurrentNewsItems.channel_title = Logo.channelTitle" +
                                    " LEFT OUTER JOIN WeekendPlaylistChannel" +
                                    " ON CurrentNewsItems.news_item_guid = WeekendPlaylistChannel.playlist_guid" +
                                    ") AS tempTable " + // close "current" temp table
                                " ON StoryCollectionItem.guid =  tempTable.guid" + // current items join
                            ")" + // close the left side
                        ")";
                    // The whole parenthesised subquery is passed as the table expression, and rows
                    // are shaped by the current-items map.
                    standardQuery(queryBuilder, pathSegments, currentNewsItemsJoin, CurrentNewsItem.sProjectionMap, null);
                    break;

                case URI_CODE_ALERT:
                    standardQuery(queryBuilder, pathSegments, "Alert", Alert.sProjectionMap, idColumn);
                    break;

                case URI_CODE_SECTIONS:
                    standardQuery(queryBuilder, pathSegments, "Section", Section.sProjectionMap, idColumn);
                    break;

                case URI_CODE_BREAKING_NEWS_ITEM:
                    standardQuery(queryBuilder, pathSegments, "BreakingNewsItems", BreakingNewsItem.sProjectionMap, idColumn);
                    break;

                case URI_CODE_LOCAL_VIDEO:
                    standardQuery(queryBuilder, pathSegments, "LocalVideo", LocalVideoChannelItem.sProjectionMap, idColumn);
                    break;

                case URI_CODE_LIVE_VIDEO:
                    // Pairs each breaking news item with its video renditions; a breaking item
                    // with no rendition drops out, and columns come from the VideoRendition map.
                    standardQuery(
                            queryBuilder,
                            pathSegments,
                            "BreakingNewsItems" +
                            " INNER JOIN VideoRendition" +
                            " ON BreakingNewsItems.guid = VideoRendition.news_item_guid",
                            VideoRendition.sProjectionMap,
                            null);
                    break;

                case URI_CODE_LOGO:
                    standardQuery(queryBuilder, pathSegments, "Logo", Logo.sProjectionMap, idColumn);
                    break;

                case URI_CODE_LIVE_BLOG:
                    standardQuery(queryBuilder, pathSegments, "LiveBlog", LiveBlog.sProjectionMap, null);
                    break;

                case URI_CODE_LIVE_BLOG_ITEM:
                    standardQuery(queryBuilder, pathSegments, "LiveBlogItem", LiveBlogItem.sProjectionMap, null);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST:
                    standardQuery(queryBuilder, pathSegments, "WeekendPlaylist", WeekendPlaylist.sProjectionMap, null);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                    standardQuery(queryBuilder, pathSegments, "WeekendPlaylistChannel", WeekendPlaylistChannel.sProjectionMap, null);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                    standardQuery(queryBuilder, pathSegments, "WeekendPlaylistVideoRendition", WeekendPlaylistVideoRendition.sProjectionMap, null);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                    standardQuery(queryBuilder, pathSegments, "WeekendPlaylistVideoRenditionView", WeekendPlaylistVideoRenditionView.sProjectionMap, null);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEM:
                    standardQuery(queryBuilder, pathSegments, "StoryCollectionItem", StoryCollectionItem.sProjectionMap, idColumn);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                    standardQuery(queryBuilder, pathSegments, "StoryCollectionItemsContainer", StoryCollectionItemsContainer.sProjectionMap, idColumn);
                    break;

                case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                    standardQuery(queryBuilder, pathSegments, "DailyRewindVideoRendition", DailyRewindVideoRendition.sProjectionMap, idColumn);
                    break;

                case URI_CODE_WEAR_FEED_ITEM:
                    standardQuery(queryBuilder, pathSegments, "WearFeedItem", WearFeedItem.sProjectionMap, null);
                    break;
                case URI_CODE_ORIGINALS:
                    standardQuery(queryBuilder, pathSegments, "Original", Original.sProjectionMap, idColumn);
                    break;
                case URI_CODE_SAVED_NEWS_ITEM:
                    standardQuery(queryBuilder, pathSegments, "SavedNewsItem", SavedNewsItem.sProjectionMap, idColumn);
                    break;
                    
                case URI_CODE_SAVED_NEWS_ITEM_DATA_VIEW:
                    // Joins saved entries to their stored news rows; a saved guid with no NewsItem
                    // row drops out. Columns come from the separate join map rather than the plain
                    // SavedNewsItem map.
                    standardQuery(queryBuilder, pathSegments,
                        "SavedNewsItem" + 
                        " INNER JOIN NewsItem" +
                        " ON " +  
                        "SavedNewsItem.guid" + 
                        "=" + 
                        "NewsItem.guid",
                        SavedNewsItem.sJoinProjectionMap, null);
                    // Defaults to descending SavedNewsItem._id, applied only when the caller gave
                    // no order.
                    if (sortOrder == null) {
                        sortOrder = "SavedNewsItem._id DESC";
                    }
                    break;
                    
                case URI_CODE_PODCASTS:
                    standardQuery(queryBuilder, pathSegments, "Podcast", Podcast.sProjectionMap, idColumn);
                    break;
                    
                case URI_CODE_PODCAST_CHANNELS:
                    standardQuery(queryBuilder, pathSegments, "PodcastChannels", PodcastChannelTable.sProjectionMap, idColumn);
                    break;
                    
                case URI_CODE_PODCAST_EPISODES:
                    standardQuery(queryBuilder, pathSegments, "PodcastEpisodes", PodcastEpisodeTable.sProjectionMap, idColumn);
                    break;
                
                case URI_CODE_ALERTS_NEWS_ITEM_DATA_VIEW:
                    // The outer join keeps every alert even when its news item is gone, with the
                    // NewsItem columns null.
                    standardQuery(queryBuilder, pathSegments,
                        "Alert" + 
                        " LEFT OUTER JOIN NewsItem" +
                        " ON " + 
                        "Alert.news_item_guid" + 
                        " = " + 
                        "NewsItem.guid",
                        Alert.sJoinProjectionMap, null);
                    break;

                case URI_CODE_TAKEOVER_NEWS_ITEM:
                    // Same shape as the current-items join but driven by TakeoverNewsItem. Its id
                    // column is TakeoverNewsItem.rowid, so TakeoverNewsItem/7 filters to rowid =
                    // '7', which SQLite's affinity rules compare numerically against the integer
                    // rowid.
                    standardQuery(queryBuilder, pathSegments,
                        "NewsItem" +
                        " INNER JOIN TakeoverNewsItem" +
                        " ON NewsItem.guid" +
                        " = TakeoverNewsItem.news_item_guid" +
                        " LEFT OUTER JOIN Logo" +
                        " ON TakeoverNewsItem.news_item_guid = Logo.guid AND TakeoverNewsItem.channel_title = Logo.channelTitle" +
                        " LEFT OUTER JOIN WeekendPlaylistChannel" +
                        " ON TakeoverNewsItem.news_item_guid = WeekendPlaylistChannel.playlist_guid",
                        TakeoverNewsItem.sProjectionMap,
                        "TakeoverNewsItem.rowid");
                    break;

                case URI_CODE_VIDEO_RENDITION_LOGO:
                    // The inner join keeps only renditions whose news_item_guid has a Logo row;
                    // the suffix after playlist never filters because no id column is passed.
                    standardQuery(queryBuilder, pathSegments,
                            "VideoRendition" +
                            " INNER JOIN Logo" +
                            " ON VideoRendition.news_item_guid" +
                            " = Logo.guid",
                        VideoRendition.sProjectionMap, null);
                    break;

            }

            // groupBy and having are always null here. A null projection selects every column the
            // chosen map lists.
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the requested URI, so notifyChange from the write methods on that
            // same URI refreshes it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // catch exception, log it, return null
            Log.e(TAG, "Exception executing query", e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Inserts one row into the table chosen by code and returns baseUri with the new row id
     * appended, e.g. id 42 appended to NewsItem.CONTENT_URI. The result is null, and nothing is
     * notified, when the URI matches nothing, the code is a no-op, baseUri stays null, the insert
     * returns -1 or an exception occurs. CONFLICT_REPLACE removes a conflicting row and inserts
     * the new one; CONFLICT_IGNORE keeps the old row and yields -1.
     */
    @Override // ContentProvider
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db;
        final int uriCode;
        Uri resultUri = null;
        Uri baseUri = null;
        // Stays -1 when no insert ran, which the check after the switch turns into a null result.
        long resultId = -1;

        Set<Uri> changeContentUris = new HashSet<Uri>();

        try {
            db = mDbHelper.getWritableDatabase();
            uriCode = getUriMatcher().match(uri);

            switch(uriCode) {
                // Accepted but nothing is written, so the result is null.
                case URI_CODE_SAVE_NEWS_ITEM:
                    break;

                case URI_CODE_NEWS_ITEM:
                    // insert into the database and set id
                    resultId = db.insertWithOnConflict("NewsItem", "content_type", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = NewsItem.CONTENT_URI;
                    break;

                case URI_CODE_RELATED_ITEM:
                    // insert into the database and set id and base Uri
                    resultId = db.insertWithOnConflict("RelatedItem", "type", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = RelatedItem.CONTENT_URI;
                    break;

                case URI_CODE_NEWS_RELATED:
                    resultId = db.insertWithOnConflict("NewsRelatedJoin", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = NewsRelatedJoin.CONTENT_URI;
                    break;

                case URI_CODE_AUTHOR:
                    resultId = db.insertWithOnConflict("Author", "author_name", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = Author.CONTENT_URI;
                    break;

                case URI_CODE_IMAGE:
                    resultId = db.insertWithOnConflict("Image", "title", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = Image.CONTENT_URI;
                    break;

                case URI_CODE_VIDEO_RENDITION:
                    // Duplicates are ignored rather than replaced; a conflicting rendition returns
                    // -1, so the caller gets null and no notification.
                    resultId = db.insertWithOnConflict("VideoRendition", "title", contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    baseUri = VideoRendition.CONTENT_URI;
                    break;

                case URI_CODE_TAKEOVER_NEWS_ITEM:
                    resultId = db.insertWithOnConflict("TakeoverNewsItem", "url", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    // Echoing the caller's URI means observers of that exact path, including a
                    // text-suffixed one, hear about the change.
                    baseUri = uri; // set the base Uri to the same path we called on.
                    break;

                case URI_CODE_CURRENT_NEWS_ITEM:
                    resultId = db.insertWithOnConflict("CurrentNewsItems", "url", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = uri;
                    break;

                case URI_CODE_ALERT:
                    resultId = db.insertWithOnConflict("Alert", "type", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = Alert.CONTENT_URI;
                    break;

                case URI_CODE_SECTIONS:
                    resultId = db.insertWithOnConflict("Section", "ref", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = Section.CONTENT_URI;
                    break;

                case URI_CODE_BREAKING_NEWS_ITEM:
                    // With no base URI the row is still written but the caller gets null and
                    // nothing is notified; the same holds for each case below that sets baseUri to
                    // null.
                    baseUri = null;
                    resultId = db.insertWithOnConflict("BreakingNewsItems", "content_type", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LOCAL_VIDEO:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("LocalVideo", "title", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                // Live video rows exist only as a join, so nothing is inserted.
                case URI_CODE_LIVE_VIDEO:
                    break;

                case URI_CODE_LOGO:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("Logo", "show_name", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LIVE_BLOG:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("LiveBlog", "show_name", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LIVE_BLOG_ITEM:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("LiveBlogItem", "show_name", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("WeekendPlaylist", "title", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("WeekendPlaylistChannel", "playlist_title", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                    baseUri = null;
                    resultId = db.insertWithOnConflict("WeekendPlaylistVideoRendition", "channel_guid", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                    // views are not inserted into
                    break;

                case URI_CODE_STORY_COLLECTION_ITEM:
                    resultId = db.insertWithOnConflict("StoryCollectionItem", "content_type", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = null;
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                    resultId = db.insertWithOnConflict("StoryCollectionItemsContainer", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    baseUri = null;
                    break;

                case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                    resultId = db.insertWithOnConflict("DailyRewindVideoRendition", "title", contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    baseUri = DailyRewindVideoRendition.CONTENT_URI;
                    break;

                case URI_CODE_WEAR_FEED_ITEM:
                    resultId = db.insertWithOnConflict("WearFeedItem", "summary", contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    baseUri = WearFeedItem.CONTENT_URI;
                    break;

                case URI_CODE_ORIGINALS:
                    baseUri =  Original.CONTENT_URI;
                    resultId = db.insertWithOnConflict("Original", "ref", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case URI_CODE_SAVED_NEWS_ITEM:
                    baseUri =  SavedNewsItem.CONTENT_URI;
                    resultId = db.insertWithOnConflict("SavedNewsItem", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                   
                case URI_CODE_PODCASTS:
                    baseUri = Podcast.CONTENT_URI;
                    resultId = db.insertWithOnConflict("Podcast", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_PODCAST_CHANNELS:
                    baseUri = PodcastChannelTable.CONTENT_URI;
                    resultId = db.insertWithOnConflict("PodcastChannels", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_PODCAST_EPISODES:
                    baseUri = PodcastEpisodeTable.CONTENT_URI;
                    resultId = db.insertWithOnConflict("PodcastEpisodes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

            }

        } catch (Exception e) {
            Log.e(TAG, "Exception during insert", e);
            // Clearing baseUri after a failure makes the result null and suppresses notification
            // even if resultId was set before the exception.
            baseUri = null;
        }

        // if last inserted id >= 0 and we have a valid baseUri...
        if (resultId >= 0 && baseUri != null) {
            // set the resultUri to the Uri that appends the resultId
            resultUri = ContentUris.withAppendedId(baseUri, resultId);
            // notify change on baseUri
            getContext().getContentResolver().notifyChange(baseUri, null);
            changeContentUris.add(baseUri);
            for (Uri changeContentUri : changeContentUris) {
                getContext().getContentResolver().notifyChange(changeContentUri, null);
            }
        }

        return resultUri;
    }

    /**
     * All rows go through one transaction, which commits only if setTransactionSuccessful ran: in
     * standardBulkInsert once at least one row went in, or always after the NewsItem loop.
     * Otherwise endTransaction in the finally block rolls back, so an unmatched or no-op code
     * opens and discards an empty transaction and returns 0.
     */
    @Override // ContentProvider
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        int recordsInserted = 0;
        // Stays null if opening the database throws; endTransaction in the finally block then
        // throws as well, which the inner catch logs.
        SQLiteDatabase db = null;

        Set<Uri> changeContentUris = new HashSet<Uri>();

        try {
            db = mDbHelper.getWritableDatabase();
            db.beginTransaction();

            final int uriCode = getUriMatcher().match(uri);

            // Only the request URI is collected, so observers of other paths, such as a table's
            // CONTENT_URI, are not told about a bulk insert.
            changeContentUris.add(uri);
            switch (uriCode) {
                case URI_CODE_CURRENT_NEWS_ITEM:
                    // url is the null-column hack; under CONFLICT_REPLACE a row that clashes on a
                    // unique key is replaced instead of failing the batch.
                    recordsInserted = standardBulkInsert(db, contentValues, "CurrentNewsItems", "url", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_TAKEOVER_NEWS_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "TakeoverNewsItem", "url", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_SAVED_NEWS_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "SavedNewsItem", null, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_NEWS_ITEM:
                    // rows already marked "keep" are updated in place; everything else is inserted as not kept
                    for (ContentValues value : contentValues) {
                        // Each value must carry guid as a Long: a missing guid throws
                        // NullPointerException and one stored as Integer throws
                        // ClassCastException, and either aborts the loop before
                        // setTransactionSuccessful, so the whole batch rolls back and 0 is
                        // returned.
                        Long guid = (Long) value.get("guid");
                        // keep is forced to 1 before the update so an already kept row stays kept
                        // while its other columns are refreshed.
                        value.put("keep", 1);
                        // Example: guid 42 stored with keep = 1 is updated in place and not
                        // counted; guid 43, absent or stored with keep = 0, matches nothing here
                        // and falls through to the insert.
                        int updatedRecords = db.update("NewsItem", value, "keep= 1 AND guid = ?", new String[]{String.valueOf(guid.longValue())});
                        if (updatedRecords == 0) {
                            // The caller's ContentValues object itself is changed, so after the
                            // call it holds keep = 0, or keep = 1 where the update matched.
                            value.put("keep", 0);
                            long result = db.insertWithOnConflict("NewsItem", "content_type", value, SQLiteDatabase.CONFLICT_REPLACE);
                            // Only fresh inserts count, so a batch made only of kept rows returns
                            // 0 and sends no notification even though its updates commit.
                            if (result > 0) {
                                recordsInserted++;
                            }
                        }
                    }
                    // Marked successful unconditionally, so updates commit even when nothing was
                    // inserted.
                    db.setTransactionSuccessful();
                    break;

                case URI_CODE_RELATED_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "RelatedItem", "type", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_NEWS_RELATED:
                    recordsInserted = standardBulkInsert(db, contentValues, "NewsRelatedJoin", null, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_AUTHOR:
                    recordsInserted = standardBulkInsert(db, contentValues, "Author", "author_name", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_IMAGE:
                    recordsInserted = standardBulkInsert(db, contentValues, "Image", "title", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_VIDEO_RENDITION:
                    // Duplicate renditions are ignored and return -1, so they are not counted; a
                    // batch of only duplicates returns 0, rolls back an empty transaction and
                    // stays silent.
                    recordsInserted = standardBulkInsert(db, contentValues, "VideoRendition", "title", SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_ALERT: // insert alerts
                    recordsInserted = standardBulkInsert(db, contentValues, "Alert", "type", SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case URI_CODE_SECTIONS:
                    recordsInserted = standardBulkInsert(db, contentValues, "Section", "ref", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_BREAKING_NEWS_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "BreakingNewsItems", "content_type", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LOCAL_VIDEO:
                    recordsInserted = standardBulkInsert(db, contentValues, "LocalVideo", "title", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LIVE_VIDEO:
                    break;

                case URI_CODE_LOGO:
                    recordsInserted = standardBulkInsert(db, contentValues, "Logo", "show_name", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LIVE_BLOG:
                    recordsInserted = standardBulkInsert(db, contentValues, "LiveBlog", "live_blog_id", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_LIVE_BLOG_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "LiveBlogItem", "live_blog_event_id", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST:
                    recordsInserted = standardBulkInsert(db, contentValues, "WeekendPlaylist", "title", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                    recordsInserted = standardBulkInsert(db, contentValues, "WeekendPlaylistChannel", "playlist_title", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                    recordsInserted = standardBulkInsert(db, contentValues, "WeekendPlaylistVideoRendition", "channel_guid", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                    break;

                case URI_CODE_STORY_COLLECTION_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "StoryCollectionItem", "content_type", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                    recordsInserted = standardBulkInsert(db, contentValues, "StoryCollectionItemsContainer", null, SQLiteDatabase.CONFLICT_REPLACE);
                    break;

                case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                    recordsInserted = standardBulkInsert(db, contentValues, "DailyRewindVideoRendition", "title", SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEAR_FEED_ITEM:
                    recordsInserted = standardBulkInsert(db, contentValues, "WearFeedItem", "summary", SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_ORIGINALS:
                    recordsInserted = standardBulkInsert(db, contentValues, "Original", "ref", SQLiteDatabase.CONFLICT_REPLACE);
                    break;

			    case URI_CODE_PODCASTS:
			        recordsInserted = standardBulkInsert(db, contentValues, "Podcast", null, SQLiteDatabase.CONFLICT_REPLACE);
			        break;
			        
			    case URI_CODE_PODCAST_CHANNELS:
			        recordsInserted = standardBulkInsert(db, contentValues, "PodcastChannels", null, SQLiteDatabase.CONFLICT_REPLACE);
			        break;
			        
			    case URI_CODE_PODCAST_EPISODES:
			        recordsInserted = standardBulkInsert(db, contentValues, "PodcastEpisodes", null, SQLiteDatabase.CONFLICT_REPLACE);
			        break;
            }

        } catch (Exception e) {
            // The count is reset so a failed batch reports nothing and sends no notification; the
            // rollback itself happens in the finally block.
            Log.e(TAG, "Exception during bulk insert", e);
            recordsInserted = 0;
        } finally {
            try {
                // Must run whether or not an exception occurred, to close the transaction begun
                // above; without setTransactionSuccessful it rolls back every insert of the batch.
                db.endTransaction();
            } catch (Exception e) {
                Log.e(TAG, "Exception during bulk insert", e);
            }
        }

        if (recordsInserted > 0) {
            for (Uri changeContentUri : changeContentUris) {
                getContext().getContentResolver().notifyChange(changeContentUri, null);
            }
        }

        return recordsInserted;
    }

    /**
     * Updates rows of the table chosen by code using only the caller's selection; an id suffix in
     * the URI is never turned into a filter, and a null selection updates every row.
     * CONFLICT_IGNORE leaves a row whose new values would break a constraint unchanged and
     * uncounted. Codes without a case, including NO_MATCH, update nothing and return 0.
     */
    @Override // ContentProvider
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int recordsAffected = 0;
        SQLiteDatabase db;

        Set<Uri> changeContentUris = new HashSet<Uri>();

        try {
            db = mDbHelper.getWritableDatabase();
            final int uriCode = getUriMatcher().match(uri);

            changeContentUris.add(uri);
            switch (uriCode) {
                case URI_CODE_NEWS_ITEM:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("NewsItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_RELATED_ITEM:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("RelatedItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_NEWS_RELATED:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("NewsRelatedJoin", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_AUTHOR:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("Author", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_IMAGE:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("Image", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_VIDEO_RENDITION:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("VideoRendition", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_TAKEOVER_NEWS_ITEM:
                    recordsAffected = db.updateWithOnConflict("TakeoverNewsItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_CURRENT_NEWS_ITEM:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("CurrentNewsItems", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                // This path writes to the NewsItem table, but notifications go to the SaveNewsItem
                // URI the caller used, not to NewsItem observers.
                case URI_CODE_SAVE_NEWS_ITEM:
                    // update the database using the provided uri path and selection
                    recordsAffected = db.updateWithOnConflict("NewsItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                break;

                case URI_CODE_ALERT:
                    recordsAffected = db.updateWithOnConflict("Alert", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_SECTIONS:
                    recordsAffected = db.updateWithOnConflict("Section", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_BREAKING_NEWS_ITEM:
                    recordsAffected = db.updateWithOnConflict("BreakingNewsItems", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_LOCAL_VIDEO:
                    recordsAffected = db.updateWithOnConflict("LocalVideo", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_LIVE_VIDEO:
                    break;

                case URI_CODE_LOGO:
                    recordsAffected = db.updateWithOnConflict("Logo", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_LIVE_BLOG:
                    recordsAffected = db.updateWithOnConflict("LiveBlog", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_LIVE_BLOG_ITEM:
                    recordsAffected = db.updateWithOnConflict("LiveBlogItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST:
                    recordsAffected = db.updateWithOnConflict("WeekendPlaylist", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                    recordsAffected = db.updateWithOnConflict("WeekendPlaylistChannel", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                    recordsAffected = db.updateWithOnConflict("WeekendPlaylistVideoRendition", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                    break;

                case URI_CODE_STORY_COLLECTION_ITEM:
                    recordsAffected = db.updateWithOnConflict("StoryCollectionItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                    recordsAffected = db.updateWithOnConflict("StoryCollectionItemsContainer", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                    recordsAffected = db.updateWithOnConflict("DailyRewindVideoRendition", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_WEAR_FEED_ITEM:
                    recordsAffected = db.updateWithOnConflict("WearFeedItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

                case URI_CODE_ORIGINALS:
                    recordsAffected = db.updateWithOnConflict("Original", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;
                case URI_CODE_SAVED_NEWS_ITEM:
                    recordsAffected = db.updateWithOnConflict("SavedNewsItem", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    break;

            	case URI_CODE_PODCASTS:
            		recordsAffected = db.updateWithOnConflict("Podcast", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
            		break;
            	case URI_CODE_PODCAST_CHANNELS:
            		recordsAffected = db.updateWithOnConflict("PodcastChannels", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
            		break;
            	case URI_CODE_PODCAST_EPISODES:
            		recordsAffected = db.updateWithOnConflict("PodcastEpisodes", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
            		break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception during update", e);
            recordsAffected = 0;
        }

        // Notifies only when something changed; a zero-row update stays silent.
        if (recordsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            for (Uri changeContentUri : changeContentUris) {
                getContext().getContentResolver().notifyChange(changeContentUri, null);
            }
        }

        return recordsAffected;
    }

    /**
     * Deletes from the table chosen by code with the caller's selection; a null selection removes
     * every row and returns their count. As in update, a URI id suffix is ignored and codes
     * without a case delete nothing. Rows in dependent tables are left in place until the daily
     * cleanup prunes those tied to vanished NewsItem rows.
     */
    @Override // ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int recordsAffected = 0;
        SQLiteDatabase db;

        Set<Uri> changeContentUris = new HashSet<Uri>();

        try {
            db = mDbHelper.getWritableDatabase();
            final int uriCode = getUriMatcher().match(uri);

            // Only the request URI is notified after a delete.
            changeContentUris.add(uri);
            switch (uriCode) {
                case URI_CODE_NEWS_ITEM:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("NewsItem", selection, selectionArgs);
                    break;

                case URI_CODE_RELATED_ITEM:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("RelatedItem", selection, selectionArgs);
                    break;

                case URI_CODE_NEWS_RELATED:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("NewsRelatedJoin", selection, selectionArgs);
                    break;

                case URI_CODE_AUTHOR:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("Author", selection, selectionArgs);
                    break;

                case URI_CODE_IMAGE:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("Image", selection, selectionArgs);
                    break;

                case URI_CODE_VIDEO_RENDITION:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("VideoRendition", selection, selectionArgs);
                    break;

                case URI_CODE_CURRENT_NEWS_ITEM:
                    // delete from the database using the provided uri path and selection
                    recordsAffected = db.delete("CurrentNewsItems", selection, selectionArgs);
                    break;

                // Nothing is deleted for this code; only update writes through it.
                case URI_CODE_SAVE_NEWS_ITEM:
                    break;

                case URI_CODE_ALERT:
                    recordsAffected = db.delete("Alert", selection, selectionArgs);
                    break;

                case URI_CODE_SECTIONS:
                    recordsAffected = db.delete("Section", selection, selectionArgs);
                    break;

                case URI_CODE_BREAKING_NEWS_ITEM:
                    recordsAffected = db.delete("BreakingNewsItems", selection, selectionArgs);
                    break;

                case URI_CODE_LOCAL_VIDEO:
                    recordsAffected = db.delete("LocalVideo", selection, selectionArgs);
                    break;

                case URI_CODE_LIVE_VIDEO:
                    break;

                case URI_CODE_LOGO:
                    recordsAffected = db.delete("Logo", selection, selectionArgs);
                    break;

                case URI_CODE_LIVE_BLOG:
                    recordsAffected = db.delete("LiveBlog", selection, selectionArgs);
                    break;

                case URI_CODE_LIVE_BLOG_ITEM:
                    recordsAffected = db.delete("LiveBlogItem", selection, selectionArgs);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST:
                    recordsAffected = db.delete("WeekendPlaylist", selection, selectionArgs);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_CHANNEL:
                    recordsAffected = db.delete("WeekendPlaylistChannel", selection, selectionArgs);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO:
                    recordsAffected = db.delete("WeekendPlaylistVideoRendition", selection, selectionArgs);
                    break;

                case URI_CODE_WEEKEND_PLAYLIST_VIDEO_VIEW:
                    break;

                case URI_CODE_STORY_COLLECTION_ITEM:
                    recordsAffected = db.delete("StoryCollectionItem", selection, selectionArgs);
                    break;

                case URI_CODE_STORY_COLLECTION_ITEMS_CONTAINER:
                    recordsAffected = db.delete("StoryCollectionItemsContainer", selection, selectionArgs);
                    break;

                case URI_CODE_DAILY_REWIND_VIDEO_RENDITION:
                    recordsAffected = db.delete("DailyRewindVideoRendition", selection, selectionArgs);
                    break;

                case URI_CODE_WEAR_FEED_ITEM:
                    recordsAffected = db.delete("WearFeedItem", selection, selectionArgs);
                    break;

                case URI_CODE_ORIGINALS:
                    recordsAffected = db.delete("Original", selection, selectionArgs);
                    break;
                    
                case URI_CODE_SAVED_NEWS_ITEM:
                    recordsAffected = db.delete("SavedNewsItem", selection, selectionArgs);
                    break;

				case URI_CODE_PODCASTS:
					recordsAffected = db.delete("Podcast", selection, selectionArgs);
					break;
				
				case URI_CODE_PODCAST_CHANNELS:
					recordsAffected = db.delete("PodcastChannels", selection, selectionArgs);
					break;
					
				case URI_CODE_PODCAST_EPISODES:
					recordsAffected = db.delete("PodcastEpisodes", selection, selectionArgs);
					break;

                case URI_CODE_TAKEOVER_NEWS_ITEM:
                    recordsAffected = db.delete("TakeoverNewsItem", selection, selectionArgs);
                    break;
					
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while deleting", e);
            // Reset so a failed delete reports 0 and notifies no one.
            recordsAffected = 0;
        }

        if (recordsAffected > 0) {
            for (Uri changeContentUri : changeContentUris) {
                getContext().getContentResolver().notifyChange(changeContentUri, null);
            }
        }

        return recordsAffected;
    }

    /**
     * Adds an id filter only when the URI has exactly two segments and an id column is given:
     * NewsItem/42 appends _id='42', quoted as a string literal by appendWhereEscapeString, and
     * SQLiteQueryBuilder combines it with the caller's selection using AND. A bare path (one
     * segment) or a deeper one such as VideoRendition/playlist/x (three) gets no filter. The
     * projection map translates requested column names into the expressions each join needs.
     */
    private static void standardQuery(SQLiteQueryBuilder queryBuilder, List<String> pathSegments, String tableName, HashMap<String, String> projectionMap, String idColumn) {
        // if Uri is for a specific ID...
        if (pathSegments.size() == 2 && idColumn != null) {
            // append matching row to query
            queryBuilder.appendWhere(idColumn + "=");
            queryBuilder.appendWhereEscapeString(pathSegments.get(1));
        }

        // set table name and projection map for requested Uri
        queryBuilder.setTables(tableName);
        queryBuilder.setProjectionMap(projectionMap);
    }

    /**
     * Inserts each non-null value and counts those that did not return -1, then marks the caller's
     * open transaction successful if at least one went in; it must run inside a transaction, since
     * setTransactionSuccessful throws without one. Example: three values, one null and one ignored
     * duplicate under CONFLICT_IGNORE, give 1 and a commit. An exception from any insert
     * propagates to bulkInsert, whose finally block rolls the whole batch back.
     */
    private int standardBulkInsert(SQLiteDatabase database, ContentValues[] contentValues, String tableName, String nullColumnHack, int onConflictBehavior) {
        int result = 0;
        for (ContentValues value : contentValues) {
            if (value != null) {
                long val = database.insertWithOnConflict(tableName, nullColumnHack, value, onConflictBehavior);
                if (val != -1) {
                    result++;
                }
            }
        }

        if (result > 0) {
            database.setTransactionSuccessful();
        }

        return result;
    }
}
