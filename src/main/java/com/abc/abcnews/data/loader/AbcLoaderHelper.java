/*
 * Turns parsed feed models, SAX-parsed XML and JSON into ContentValues and writes them through the
 * ContentResolver into the app's content-provider tables for news, breaking news, local video,
 * wear feed and weekend playlist data. Most public parseAndSave methods walk channels and then
 * items, and pass shared ContentValues lists to the process helpers, which append rows. The method
 * then deletes the stale rows and writes each list with bulkInsert. State shared across calls
 * includes the syncObject lock around section analytics, the static date formatter, the in-memory
 * MainConfig section list and per-section fetch timestamps kept in SharedPreferences. A nested
 * AsyncTask fetches ad XML for a video item and hands the result to VideoItemUtil.
 */
package com.abc.abcnews.data.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.AuthorModel;
import com.abc.abcnews.data.gsonModels.BaseFeedModel;
import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.ImagesModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.gsonModels.RelatedModel;
import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.gsonModels.VideoModel;
import com.abc.abcnews.data.table.Author;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.LocalVideoChannelItem;
import com.abc.abcnews.data.table.Logo;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.NewsRelatedJoin;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.data.table.StoryCollectionItem;
import com.abc.abcnews.data.table.StoryCollectionItemsContainer;
import com.abc.abcnews.data.table.TakeoverNewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.data.table.WearFeedItem;
import com.abc.abcnews.data.table.WeekendPlaylist;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRendition;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.widget.WidgetUtils;
import com.torlator.tools.Log;
import com.torlator.ui.video.BRVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AbcLoaderHelper
{
    private static final String TAG = AbcLoaderHelper.class.getCanonicalName();

    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900,000.
     */
    public static final long NEWS_ITEMS_EXPIRE = 15 * 60 * 1000;
    public static final long SLIDESHOW_EXPIRE = 15 * 60 * 1000;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    public static final long TOP_STORIES_ITEMS_EXPIRE = 5 * 60 * 1000;
    /**
     * Lock held by both section-analytics savers, so two saves do not interleave their Section
     * update and their pass over the in-memory section list.
     */
    private static final Object syncObject = new Object();

    /**
     * Section ref for which the analytics savers leave the stored url column alone and write only
     * the analytics.
     */
    public static final String VIDEO_INDEX_REF = "video";
    /**
     * Channel title that parseAndSaveNewsItemsFromModel skips entirely: it writes no rows for that
     * channel.
     */
    public static String JSON_PHOTO_NAV = "Photo Navigation";
    public static final String JSON_ABCN_ANALYITCS = "abcn:analytics";
    /**
     * Key of the top-level array that parseAndSaveWearFeedItems reads its channels from.
     */
    public static String JSON_CHANNELS = "channels";
    private static final String JSON_CHANNELS_KEY = "channels";
    public static String JSON_LAST_BUILD_DATE = "lastBuildDate";
    public static boolean UPGRADE_ACTIVE = false;
    /**
     * Pattern used by saveLastBuildDate: day name, day, month name, year, time and numeric zone.
     * Locale.US makes the English day and month names parse whatever the device locale is.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Chooses which link table parseAndSaveNewsItemsFromModel fills. CURRENT_NEWS_ITEM writes
     * CurrentNewsItem rows under a section-ref URI, and TAKEOVER_NEWS_ITEM writes TakeoverNewsItem
     * rows.
     */
    public enum ParseToType {
        CURRENT_NEWS_ITEM,
        TAKEOVER_NEWS_ITEM,
    }

    /**
     * Each constant carries the string used for it in the feed, and UNKNOWN carries the empty
     * string.
     */
    public enum SectionType {
        SECTION ("section"),
        SHOW ("show"),
        ORIGINAL ("originals"),
        TOP_ORIGINAL ("topOriginals"),
        UNKNOWN ("");

        private SectionType(String s){
            typeString = s;
        }

        private String typeString;
        /**
         * Returns the feed string rather than the constant name, so ORIGINAL.toString() gives
         * "originals" and TOP_ORIGINAL gives "topOriginals".
         */
        @Override
        public String toString(){
            return typeString;
        }
    }

    /**
     * Deletes every Author row whose news_item_guid matches, passing the guid as a bound selection
     * argument in decimal text.
     */
    public static void deleteAuthors(Context context, long longGuid) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(Author.CONTENT_URI,
                "news_item_guid=?",
                new String[] { String.valueOf(longGuid) });
    }

    /**
     * Replaces all breaking-news rows of one screen type with the items in the feed and queues
     * their video renditions. It also records the feed's analytics on the Section row for
     * sectionUrl. If the feed is null the delete below still runs, so that screen type is cleared
     * and nothing is inserted.
     */
    public static void parseAndSaveBreakingNewsItems(Context context, BaseFeedModel feedModel, String sectionUrl, String type)
    {
        ArrayList<ContentValues> breakingNewsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> videoRenditionValues = new ArrayList<ContentValues>();

        if( null != feedModel && null != feedModel.getChannels()){
            for(ChannelModel channelModel : feedModel.getChannels())
            {
                for(ItemsModel itemsModel : channelModel.getItems())
                {
                    BreakingNewsItem item =
                            BreakingNewsItem.parseFromModel(itemsModel, channelModel.getTitle());
                    // Tagging each row with the screen type lets the delete below remove only this
                    // screen's rows and leave other screen types untouched.
                    item.setScreenType(type);
                    ContentValues cv = item.getContentValues();
                    breakingNewsItemValues.add(cv);

                    Log.d(TAG, cv.toString());

                    //delete old videos
                    context.getContentResolver().delete(VideoRendition.CONTENT_URI, "news_item_guid = " + item.guid, null);
                    // Old renditions for the guid are deleted right away, one item at a time,
                    // while the new ones are only queued here and written in one bulk insert at
                    // the end.
                    processVideoRenditions(itemsModel.getVideos(), item.guid, videoRenditionValues);
                }
            }
        }

        // Upsert keyed by url: try the update first and insert only when no Section row has this
        // url.
        ContentValues cv = new ContentValues();
        if(null != feedModel && null != feedModel.getAnalytics()
                && !TextUtils.isEmpty(feedModel.getAnalytics()))
        {
            cv.put("abcn_analytics", feedModel.getAnalytics());
            int updated = context.getContentResolver().update(Section.CONTENT_URI, cv, "url = ?", new String[]{ sectionUrl });
            if(updated == 0)
            {
                // A new row also needs its url and the fixed ref "alerts", because the update
                // above matched on url only and set just the analytics.
                cv.put("url", sectionUrl);
                cv.put("ref", "alerts");
                context.getContentResolver().insert(Section.CONTENT_URI, cv);
            }
            context.getContentResolver().notifyChange(Section.CONTENT_URI, null);
        }

        // The delete runs after all the rows have been built and just before the bulk inserts, so
        // the table holds old rows until the replacement is ready.
        int deleted = context.getContentResolver().delete(BreakingNewsItem.CONTENT_URI,
                "screenType = ?",
                new String[]{ type });
        int inserted = bulkInsert(context, breakingNewsItemValues, BreakingNewsItem.CONTENT_URI);
        int videos = bulkInsert(context, videoRenditionValues, VideoRendition.CONTENT_URI);
        Log.d(TAG, "deleted: " + deleted + " inserted " + inserted + " video renditions inserted: " + videos);
        // Observers are told after both inserts finish, so they re-query a complete set.
        context.getContentResolver().notifyChange(BreakingNewsItem.CONTENT_URI, null);
        context.getContentResolver().notifyChange(VideoRendition.CONTENT_URI, null);
    }

    /**
     * Parses the channel XML with a namespace-aware SAX reader into LocalVideoChannelItem objects,
     * replaces the whole local-video table with them, and records the fetch time for the section.
     */
    public static void parseAndSaveLocalVideoChannelItems(String xmlString, Context context, Section section) throws ParserConfigurationException, SAXException, IOException {
        LocalVideoChannelItem.ChannelXmlHandler channelXmlHandler =
                new LocalVideoChannelItem.ChannelXmlHandler();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser parser = spf.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // no external entities from the feed
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setContentHandler(channelXmlHandler);
        reader.setErrorHandler(channelXmlHandler);

        // The whole XML is already in memory as a string. A parse error throws here before
        // anything is deleted, so the table keeps its previous rows.
        reader.parse(new InputSource(new StringReader(xmlString)));
        ArrayList<LocalVideoChannelItem> localVideoChannelItems =
                channelXmlHandler.mLocalVideoChannelItems;

        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // The handler makes the list at the first <item>; a feed without items has none.
        for( LocalVideoChannelItem item : localVideoChannelItems != null ? localVideoChannelItems : new ArrayList<LocalVideoChannelItem>())
        {
            contentValuesList.add(item.getContentValues());
            Log.d(TAG, "Saving local video item: " + item.city);
        }

        // A null selection deletes every row, so the table ends up holding exactly this feed's
        // items. An empty feed leaves it empty.
        int delCount =
                context.getContentResolver().delete(LocalVideoChannelItem.CONTENT_URI,
                null, null);
        int addCount =
                bulkInsert(context, contentValuesList, LocalVideoChannelItem.CONTENT_URI);
        Log.d(TAG, "deleted " + delCount + " localVideo items, and added " + addCount);
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        Log.v(TAG, "Caching: " + section.getUrl());
        // Stores the fetch time in epoch milliseconds under "prefSection" plus the ref, the same
        // key scheme parseAndSaveNewsItemsFromModel uses. commit writes it synchronously.
        prefs.edit().putLong("prefSection" + section.getRef(), new Date().getTime()).commit();
    }
    /**
     * Parse news items into the DB and populate the passed news items list
     * so they can be processed further.
     */
    public static List<NewsItem> parseAndSaveNewsItems(Context context, NewsItemModel
            feedModel, ArrayList<NewsItem> newsItemList, String sectionTitle,
                                                       String sectionRef, String sectionUrl)
    {
        // A null feed or a feed with no channels returns the caller's list unchanged, which may be
        // null, and writes nothing and skips the widget update.
        if( null == feedModel ||
                !AbcNewsUtil.isNotEmpty(feedModel.getChannels())){
        	return newsItemList;
        }
        // we can batch up these operations
        ArrayList<ContentValues> newsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> currentNewsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> relatedItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> joinValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> authorValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> videoRenditionValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> storyCollectionValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> storyCollectionContainerValues = new ArrayList<ContentValues>();

        for(ChannelModel channelModel : feedModel.getChannels())
        {
            // Channels whose item list is null add no rows at all.
            if(channelModel.getItems() == null)
            {
                continue;
            }

            for(ItemsModel itemModel : channelModel.getItems())
            {
                // parseNewsItem has already updated existing NewsItem rows by guid, so
                // newsItemValues ends up holding only items whose guid was not yet in the table.
                NewsItem item = parseNewsItem(context, itemModel, sectionTitle, sectionRef, sectionUrl, channelModel.getDisplayName(), newsItemValues, currentNewsItemValues, relatedItemValues, joinValues, authorValues, videoRenditionValues, storyCollectionValues, storyCollectionContainerValues);
                // Items are gathered only when the caller passed a list. A null list stays null
                // and is returned as null.
                if(newsItemList != null && item != null) {
                    newsItemList.add(item);
                }
            }
        }

        // BATCH INSERTS ARE HERE
        bulkInsert(context, newsItemValues, NewsItem.CONTENT_URI);
        // Active current rows for this url are cleared only when both ref and url are known.
        // Otherwise the new rows are added beside the old ones.
        if( null != sectionRef && null != sectionUrl)
        {
            // The section ref goes on the end of the content URI, so ref "top" targets CONTENT_URI
            // + "/top".
            Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + sectionRef);

            context.getContentResolver()
                    .delete(uri,
                            "active = 1 AND url = ?",
                            new String[] { sectionUrl });
        }
        // Inserted after the delete above, so the fresh active rows are not removed by it.
        bulkInsert(context, currentNewsItemValues, CurrentNewsItem.CONTENT_URI);
        bulkInsert(context, relatedItemValues, RelatedItem.CONTENT_URI);
        bulkInsert(context, joinValues, NewsRelatedJoin.CONTENT_URI);
        bulkInsert(context, authorValues, Author.CONTENT_URI);
        bulkInsert(context, videoRenditionValues, VideoRendition.CONTENT_URI);
        bulkInsert(context, storyCollectionValues, StoryCollectionItem.CONTENT_URI);
        bulkInsert(context, storyCollectionContainerValues, StoryCollectionItemsContainer.CONTENT_URI);
        // Widgets are refreshed only after every table write is done.
        WidgetUtils.invokeAppWidgetUpdate(context);

        return newsItemList;
    }

    public static void parseAndSaveNewsItemsFromModel(Context context, SectionsFeedModel feedModel, String sectionRef, String sectionUrl)
    {
        // Defaults to writing CurrentNewsItem rows.
        parseAndSaveNewsItemsFromModel(context, feedModel, sectionRef, sectionUrl, ParseToType.CURRENT_NEWS_ITEM);
    }

    public static void parseAndSaveNewsItemsFromModel(Context context, SectionsFeedModel feedModel, String sectionRef, String sectionUrl, ParseToType parseToType)
    {
        // An empty feed returns before any delete, so the old rows, the cached timestamp and the
        // widgets stay as they were.
        if( null == feedModel ||
                AbcNewsUtil.isEmpty(feedModel.getChannels())){
            return;
        }

        // we can batch up these operations
        ArrayList<ContentValues> newsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> currentNewsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> takeoverNewsItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> relatedItemValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> joinValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> authorValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> videoRenditionValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> logoValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> storyCollectionValues = new ArrayList<ContentValues>();
        ArrayList<ContentValues> storyCollectionContainerValues = new ArrayList<ContentValues>();

        // Collects each item's numeric guid as text, to build the IN list that clears old join and
        // rendition rows.
        ArrayList<String> guids = new ArrayList<String>();

        // The stored and matched url drops "&text=full", so "feed?id=5&text=full" becomes
        // "feed?id=5". A null or empty url is kept as it is.
        String truncatedUrl = sectionUrl;
        if (StringUtils.isNonEmpty(sectionUrl)) {
            truncatedUrl = sectionUrl.replace("&text=full", "");
        }

        int channelPosition = 0;
        for(ChannelModel channelModel : feedModel.getChannels())
        {
            // Incremented before any skip, so group numbers are 1-based and keep each channel's
            // place in the feed. If channel 2 is skipped, the next channel still gets 3.
            channelPosition ++;
            String channelTitle = channelModel.getTitle();
            String channelSectionRef = channelModel.getRef();
            String channelLayoutType = channelModel.getLayoutType();
            String channelDisplayName = channelModel.getDisplayName();

            if(JSON_PHOTO_NAV.equals(channelTitle))
            {
                continue;
            }

            List<ItemsModel> items = channelModel.getItems();
            if (items == null) {
                continue;
            }

            // Playlist channels are also saved as a weekend playlist, using the csid that the
            // config gives for the current time and day. Their items still go through the normal
            // loop below. With no config the playlist save is skipped.
            if (WeekendPlaylistLoaderData.isPlaylist(channelModel)) {
                MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(context);
                if (null != mainConfig) {
                    String csid = mainConfig.getTopStoriesCsidForKey(mainConfig.getUrlKeyForCurrentTimeAndDay());
                    saveWeekendPlaylistsFromModel(context, channelModel, csid);
                }
            }

            for(ItemsModel itemModel : items)
            {
                // The cast requires each item of this feed to be a NewsItem. fullDetails is set
                // before getContentValues so the stored row carries it.
                NewsItem item = (NewsItem) itemModel;
                item.fullDetails = true;

                guids.add(String.valueOf(item.longGuid));
                newsItemValues.add(item.getContentValues());

                // Each item gets exactly one link row for the chosen type. Only takeover rows
                // record the layout type, and only current rows record the display name.
                if(parseToType == ParseToType.CURRENT_NEWS_ITEM) {
                    CurrentNewsItem currentNewsItem =
                            new CurrentNewsItem(truncatedUrl, item.longGuid);

                    currentNewsItem.setChannelTitle(channelTitle);
                    currentNewsItem.setChannelSectionRef(channelSectionRef);
                    currentNewsItem.setActive(1);
                    currentNewsItem.setChannelGroupNumber(channelPosition);
                    currentNewsItem.setChannelDisplayName(channelDisplayName);
                    currentNewsItemValues.add(currentNewsItem.getContentValues());
                } else if (parseToType == ParseToType.TAKEOVER_NEWS_ITEM) {
                    TakeoverNewsItem takeoverNewsItem =
                            new TakeoverNewsItem(truncatedUrl, item.longGuid);
                    takeoverNewsItem.setChannelTitle(channelTitle);
                    takeoverNewsItem.setChannelSectionRef(channelSectionRef);
                    takeoverNewsItem.setChannelLayoutType(channelLayoutType);
                    takeoverNewsItem.setActive(1);
                    takeoverNewsItem.setChannelGroupNumber(channelPosition);
                    takeoverNewsItemValues.add(takeoverNewsItem.getContentValues());
                }
                processRelatedNewsItems(itemModel.getRelateds(), item.getNewsItemGuid(), relatedItemValues, joinValues);
                processAuthors(context, itemModel.getAuthors(), item.longGuid, authorValues);
                processVideoRenditions(itemModel.getVideos(), item.longGuid, videoRenditionValues);
                // processLogo creates an empty Logo when the item has none, so every item gets a
                // Logo row carrying the section ref, the truncated url and the channel title.
                processLogo(itemModel.getLogos(), item.longGuid, sectionRef, truncatedUrl, context, channelTitle, logoValues);
                processStoryCollectionItems(context, item, storyCollectionValues);
                processStoryCollectionData(context, item, storyCollectionContainerValues);
            }
        }

        // Guids 11 and 12 join to "11, 12", which gives the selection "news_item_guid IN (11, 12)
        // ".
        String txtFullList = TextUtils.join(", ", guids);
        //delete old items
        context.getContentResolver().delete(NewsRelatedJoin.CONTENT_URI,
                String.format("news_item_guid IN (%s) ", txtFullList),
                null);

        // Renditions of re-fetched items are removed before the bulk insert below, so reloading a
        // section does not stack up duplicates.
        context.getContentResolver().delete(VideoRendition.CONTENT_URI,
                String.format("news_item_guid IN (%s) ", txtFullList),
                null);

        // BATCH INSERTS ARE HERE
        bulkInsert(context, newsItemValues, NewsItem.CONTENT_URI);
        // Current rows are replaced only where they are active and match this url under the
        // section-ref URI, and the new rows go to that same URI. Takeover rows for the url are all
        // deleted, active or not.
        if(parseToType == ParseToType.CURRENT_NEWS_ITEM) {
            Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + sectionRef);
            context.getContentResolver()
                    .delete(uri,
                            "active = 1 AND url = ?",
                            new String[]{truncatedUrl});
            bulkInsert(context, currentNewsItemValues, uri);
        } else if (parseToType == ParseToType.TAKEOVER_NEWS_ITEM) {
            Uri uri = Uri.parse(TakeoverNewsItem.CONTENT_URI.toString());
            context.getContentResolver().delete(uri,
                    "url = ?",
                    new String[] { truncatedUrl });
            bulkInsert(context, takeoverNewsItemValues, uri);
        }
        bulkInsert(context, relatedItemValues, RelatedItem.CONTENT_URI);
        bulkInsert(context, joinValues, NewsRelatedJoin.CONTENT_URI);
        bulkInsert(context, authorValues, Author.CONTENT_URI);
        bulkInsert(context, videoRenditionValues, VideoRendition.CONTENT_URI);
        bulkInsert(context, logoValues, Logo.CONTENT_URI);
        bulkInsert(context, storyCollectionValues, StoryCollectionItem.CONTENT_URI);
        bulkInsert(context, storyCollectionContainerValues, StoryCollectionItemsContainer.CONTENT_URI);
        // save to shared prefs
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        Log.v(TAG, "Caching: " + truncatedUrl);
        // Records the fetch time in epoch milliseconds. Ref "world" gives the key
        // "prefSectionworld".
        prefs.edit().putLong("prefSection" + sectionRef, new Date().getTime()).commit();
        // The feed's own build date goes under a separate key. Nothing is written when it is empty
        // or does not parse.
        saveLastBuildDate(context, sectionRef, feedModel.getLastBuildDate());

        WidgetUtils.invokeAppWidgetUpdate(context);
    }

    /**
     * Under syncObject, writes non-empty analytics to the Section row whose ref matches. It then
     * copies them onto the first in-memory section whose url equals sectionUrl. Empty analytics
     * change neither the database nor the in-memory sections.
     */
    public static void parseAndSaveSectionAnalyticsFromModel(Context context,
                                                         String analyticsString, String sectionRef, String sectionUrl)
    {
        synchronized (syncObject) {
            MainConfig mc = WebConfigurationManager.getInstance().getMainConfig();

            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(analyticsString)) {
                // For the video index ref only the analytics column changes, and the stored url is
                // kept.
                if (!VIDEO_INDEX_REF.equals(sectionRef)) {
                    cv.put("url", sectionUrl);
                }
                cv.put("abcn_analytics", analyticsString);

                // The update matches by ref and never inserts, so a section with no row gets no
                // analytics stored.
                int updated = context.getContentResolver().update(Section.CONTENT_URI, cv, "ref = ?",
                        new String[]{String.valueOf(sectionRef)});
                context.getContentResolver().notifyChange(Section.CONTENT_URI, null);
                Log.d(TAG, updated + " section columns updated " + sectionUrl);
            }

            ArrayList<Section> sections = (ArrayList<Section>) mc.getSectionList();
        
	        if (sections != null) {
                // The config object's own monitor is held while iterating, on top of syncObject.
                synchronized (WebConfigurationManager.getInstance().getMainConfig()) {
                    for (Section section : sections) {
                        if (section == null) {
                            continue;
                        }
                        // Only the first section with an equal url is changed, and only when the
                        // analytics are non-empty.
                        if (TextUtils.equals(section.getUrl(), sectionUrl) && StringUtils.isNonEmpty(analyticsString)) {
                            section.setAnalytics(analyticsString);
                            break; // once we've updated the section we can exit
                        }
                    }
                }
            }
        }
    }

    /**
     * Upsert of one slideshow into the NewsItem table keyed by guid: update first, and insert when
     * no row matched.
     */
    public static void parseAndSaveSlideshowItem(Context context, Slideshow slideshow)
    {
        ContentValues cv = slideshow.getContentValues();
        int updated =
                context.getContentResolver().update(NewsItem.CONTENT_URI, cv,
                        "guid = ?",
                        new String[]{ String.valueOf(slideshow.longGuid) });
        if( 0 == updated )
        {
            context.getContentResolver().insert(NewsItem.CONTENT_URI, cv);
        }
    }

    /**
     * Reads the channels array, where each element is either the channel itself or a wrapper
     * holding it under "channel". Every item is turned into a WearFeedItem row, and the whole
     * table is replaced. Any JSON error is thrown before the delete, so the old rows survive.
     */
    public static void parseAndSaveWearFeedItems(Context context, JSONObject wearFeedJO)
            throws JSONException {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>(5);
        JSONArray channelItemsJA= wearFeedJO.getJSONArray(JSON_CHANNELS);
        JSONObject channel;
        JSONArray items;
        for (int i = 0; i < channelItemsJA.length(); i++) {
            channel = channelItemsJA.getJSONObject(i);

            // Both {"channel":{"items":[...]}} and {"items":[...]} are accepted. After this step
            // channel always points at the object that holds "items".
            if (channel.has("channel")) {
                channel = channel.getJSONObject("channel");
            }
            items = channel.getJSONArray("items");
            for( int j=0; j<items.length();j++) {
                contentValues.add(WearFeedItem.parseFromJson(items.
                        getJSONObject(j)).getContentValues());
            }
        }

        // A null selection clears the whole table before the new rows are inserted.
        int rows =
                context.getContentResolver().delete(WearFeedItem.CONTENT_URI,
                null, null);

        Log.d(TAG, rows + "");

        rows =
                bulkInsert(context, contentValues, WearFeedItem.CONTENT_URI);
        Log.d(TAG, rows + "");
    }

    /**
     * Rebuilds one weekend playlist channel's videos, row by row rather than in bulk. For each
     * item it inserts the NewsItem, replaces its renditions with the first video alone and adds a
     * link row carrying the item's order.
     */
    public static void parseAndSaveWeekendPlaylistVideos(Context context, BaseFeedModel videoFeedModel, long channelGuid)
    {
        if (null != context && null != videoFeedModel) {
            ContentResolver contentResolver = context.getContentResolver();
            // Only this channel's link rows are removed, and other playlist channels keep theirs.
            contentResolver.delete(WeekendPlaylistVideoRendition.CONTENT_URI, "channel_guid = " + channelGuid, null);

            List<ChannelModel> channelModels = videoFeedModel.getChannels();
            for (ChannelModel channelModel : channelModels) {
                List<ItemsModel> items = channelModel.getItems();
                // The order restarts at 0 for each channel model, so two channel models in one
                // feed both number their items from 0.
                int videoItemOrder = 0;
                for (ItemsModel itemsModel : items) {
                    NewsItem newsItem = (NewsItem) itemsModel;

                    ContentValues contentValues = newsItem.getContentValues();
                    contentResolver.insert(NewsItem.CONTENT_URI,contentValues);

                    long newsItemGuid = newsItem.longGuid;
                    String insertUrl = newsItem.newsItemLink;

                    // Existing renditions for the item are dropped, so at most the one inserted
                    // below remains.
                    contentResolver.delete(VideoRendition.CONTENT_URI, "news_item_guid = " + newsItemGuid, null);

                    // Only the first video is kept, and its position is the item's order in the
                    // playlist rather than 0.
                    if(AbcNewsUtil.isNotEmpty(itemsModel.getVideos()) && null != itemsModel.getVideos().get(0)) {
                        VideoRendition rendition = itemsModel.getVideos().get(0).getVideoModelData();
                        contentValues = processWeekendPlaylistVideoRenditionItem(rendition, newsItemGuid, videoItemOrder);
                        contentResolver.insert(VideoRendition.CONTENT_URI, contentValues);
                    }

                    // The link row ties the playlist channel to the item, its link and its 0-based
                    // order.
                    WeekendPlaylistVideoRendition videoRendition = new WeekendPlaylistVideoRendition(channelGuid, newsItemGuid, insertUrl, videoItemOrder);
                    contentValues = videoRendition.getContentValues();
                    contentResolver.insert(WeekendPlaylistVideoRendition.CONTENT_URI, contentValues);

                    videoItemOrder++;
                }
            }
        }
    }

    /**
     * Stores the raw XML string in xml_data of every LocalVideoChannelItem row whose link equals
     * url, without parsing it. No row is inserted when none match, and any missing argument only
     * logs.
     */
    public static void parseAndUpdateLocalVideoChannelItems(String result, String url, Context context)
    {
        if(!TextUtils.isEmpty(result) && !TextUtils.isEmpty(url) && null != context)
        {
            ContentValues cv = new ContentValues();
            cv.put("xml_data", result);
            int updated = context.getContentResolver().update(LocalVideoChannelItem.CONTENT_URI, cv, "link = ?", new String[]{ url });
            Log.d(TAG, "LOCAL Updated " + updated + " items for url " + url);
        }
        else
        {
            Log.e(TAG, "error parsing local video channel item update: " + url + ", " + context + ", " + result);
        }
    }

    /**
     * Takes in a parsed NewsItemModel object and sends the data to the database.
     */
    private static NewsItem parseNewsItem(Context context, ItemsModel newsItemModel, String sectionTitle, String sectionRef, String sectionUrl, String channelDisplayName, ArrayList<ContentValues> newsItemValues, ArrayList<ContentValues> currentNewsItemValues, ArrayList<ContentValues> relatedItemValues, ArrayList<ContentValues> joinValues, ArrayList<ContentValues> authorValues, ArrayList<ContentValues> videoRenditionValues, ArrayList<ContentValues> storyCollectionValues, ArrayList<ContentValues> storyCollectionContainerValues)
    {
        NewsItem item = (NewsItem)newsItemModel;
        item.fullDetails = true;
        ContentValues cv = item.getContentValues();
        // Existing rows are updated here straight away. Only guids with no row are queued, so the
        // later bulk insert adds new items without duplicating old ones.
        int updated =
                context.getContentResolver().update(NewsItem.CONTENT_URI, cv,
                        "guid = ?",
                        new String[]{ String.valueOf(item.longGuid) });
        if( 0 == updated )
        {
            newsItemValues.add(cv);
        }
        // Unlike the model path, this uses the url as given, the section title as the channel
        // title and an empty feed link.
        CurrentNewsItem currentItem = new CurrentNewsItem(sectionUrl, item.longGuid);
        currentItem.setChannelTitle(sectionTitle);
        currentItem.setChannelSectionRef(sectionRef);
        currentItem.setChannelFeedlink("");
        currentItem.setActive(1);
        currentItem.setChannelDisplayName(channelDisplayName);

        currentNewsItemValues.add(currentItem.getContentValues());

        processRelatedNewsItems(newsItemModel.getRelateds(), item.longGuid, relatedItemValues, joinValues);
        processAuthors(context, newsItemModel.getAuthors(), item.longGuid, authorValues);

        //delete old videos
        context.getContentResolver().delete(VideoRendition.CONTENT_URI, "news_item_guid = " + item.longGuid, null);
        // The new renditions are only queued here, and they reach the table in the caller's bulk
        // insert after the per-item delete above has already run.
        processVideoRenditions(newsItemModel.getVideos(), item.longGuid, videoRenditionValues);
        processStoryCollectionItems(context, item, storyCollectionValues);
        processStoryCollectionData(context, item, storyCollectionContainerValues);

        return item;
    }

    /**
     * A null or empty author list returns before the delete, so the item keeps whatever authors it
     * had. Otherwise old authors are deleted at once, only when the guid is positive, and the new
     * ones are queued for the caller's bulk insert.
     */
    public static void processAuthors(Context context, List<AuthorModel> authorModelList, long newsItemGuid, ArrayList<ContentValues> authorContentValues)
    {
        if( null == authorModelList ||
                authorModelList.size() <= 0)
        {
            return;
        }

        if (newsItemGuid > 0) {
            deleteAuthors(context, newsItemGuid);
        }
        
        if( null == authorContentValues)
        {
            authorContentValues = new ArrayList<ContentValues>();
        }

        for(AuthorModel authorModel : authorModelList)
        {
            Author author = Author.parseFromModel(authorModel, newsItemGuid);
            authorContentValues.add(author.getContentValues());
        }
    }

    /**
     * Stamps each image with parentGuid, changing the Image objects themselves, and appends their
     * values. A null model list adds nothing.
     */
    public static void processImages(List<ImagesModel> imagesModelList, long parentGuid, List<ContentValues> cvList)
    {
        if(null != imagesModelList)
        {
            if(null == cvList)
            {
                cvList = new ArrayList<ContentValues>();
            }

            for(ImagesModel im : imagesModelList)
            {
                Image image = im.getImage();
                image.newsItemGuid = parentGuid;
                cvList.add(image.getContentValues());
            }
        }
    }
    
    /**
     * Fills the given Logo, or a new empty one, with the item guid, section ref, url and channel
     * title, and queues it. The passed model object is changed in place.
     */
    private static void processLogo(Logo logoModel, long newsItemGuid, String sectionRef, String sectionUrl, Context context, String channelTitle, ArrayList<ContentValues> logoContentValues) 
    {
      if( null == logoModel )
      {
          logoModel = new Logo();
      }
      logoModel.guid = newsItemGuid;
      logoModel.sectionRef = sectionRef;
      logoModel.sectionUrl = sectionUrl;
      logoModel.channelTitle = channelTitle;
      
      logoContentValues.add(logoModel.getContentValues());
    }

    /**
     * For each related model it queues a RelatedItem row plus a join row pairing guid with the
     * related item's guid. A null list adds nothing.
     */
    public static void processRelatedNewsItems(List<RelatedModel> relatedModelList, long guid, ArrayList<ContentValues> relatedItemValues, ArrayList<ContentValues> joinValues)
    {
        if( null == relatedModelList)
        {
            return;
        }

        for(RelatedModel relatedModel : relatedModelList)
        {
            RelatedItem related = RelatedItem.parseFromModel(relatedModel);
            relatedItemValues.add(related.getContentValues());

            NewsRelatedJoin join = new NewsRelatedJoin(guid, related.guid);
            joinValues.add(join.getContentValues());
        }
    }

    /**
     * Queues the item's collection container only when the container exists and both the
     * collection label and title are non-null.
     */
    private static void processStoryCollectionData(Context context, NewsItem itemModel, ArrayList<ContentValues> storyCollectionContainerValues) {
        if (itemModel.mStoryCollectionItemsContainer == null) {
            return;
        }

        if (itemModel.getCollectionLabel() == null || itemModel.getCollectionTitle() == null) {
            return;
        }

        if (storyCollectionContainerValues == null) {
            storyCollectionContainerValues = new ArrayList<ContentValues>();
        }

        storyCollectionContainerValues.add(itemModel.mStoryCollectionItemsContainer.getContentValues());
    }

    /**
     * Queues every story-collection item of the news item in list order. A null or empty list adds
     * nothing.
     */
    private static void processStoryCollectionItems(Context context, NewsItem itemModel, ArrayList<ContentValues> storyCollectionValues) {
        if (itemModel.storyCollectionItems == null || itemModel.storyCollectionItems.size() <= 0) {
            return;
        }

        if (storyCollectionValues == null) {
            storyCollectionValues = new ArrayList<ContentValues>();
        }

        final List<StoryCollectionItem> items = itemModel.storyCollectionItems;

        for (int i=0; i<items.size(); i++) {
            storyCollectionValues.add(items.get(i).getContentValues());
        }
    }

    /**
     * Numbers renditions from 0 in list order, so three videos get positions 0, 1 and 2, and
     * stamps each with parentGuid. A null list adds nothing.
     */
    public static void processVideoRenditions(List<VideoModel> videoRenditionList, long parentGuid, ArrayList<ContentValues> cvList)
    {
        if(null != videoRenditionList)
        {
            int renditionPosition = 0;
            for(VideoModel vm : videoRenditionList)
            {
                VideoRendition rendition = vm.getVideoModelData();
                rendition = VideoRendition.parseFromModel(rendition, renditionPosition++);
                rendition.setGuid(parentGuid);
                cvList.add(rendition.getContentValues());
            }
        }
    }

    /**
     * Same conversion as processVideoRenditions for a single rendition, with the position chosen
     * by the caller.
     */
    public static ContentValues processWeekendPlaylistVideoRenditionItem(VideoRendition rendition, long parentGuid, int renditionPosition)
    {
        rendition = VideoRendition.parseFromModel(rendition, renditionPosition);
        rendition.setGuid(parentGuid);
        return rendition.getContentValues();
    }

    /**
     * Log the date that this data was last build.
     */
    private static void saveLastBuildDate(Context context, String sectionRef, String dateString)
    {
        // A date that does not parse only prints the stack trace and leaves any previous value.
        // Ref "world" is stored under "worldlastBuildDate".
        if( !StringUtils.isEmptyOrNull(dateString) )
        {
            try
            {
                Date date = sdf.parse(dateString);
                long time = date.getTime();
                SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
                prefs.edit().putLong(sectionRef + "lastBuildDate", time).commit();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as parseAndSaveSectionAnalyticsFromModel, except that the in-memory copy is not
     * gated on the analytics. The first section with an equal url receives analyticsString even
     * when it is empty or null.
     */
    public static void saveSectionAnalyticsFromString(Context context,
                                                      String analyticsString, String sectionRef, String sectionUrl) throws JSONException {
        synchronized (syncObject) {
            MainConfig mc = WebConfigurationManager.getInstance().getMainConfig();

            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(analyticsString)) {
                if (!VIDEO_INDEX_REF.equals(sectionRef)) {
                    cv.put("url", sectionUrl);
                }
                cv.put("abcn_analytics", analyticsString);

                int updated = context.getContentResolver().update(Section.CONTENT_URI, cv, "ref = ?",
                        new String[]{String.valueOf(sectionRef)});
                context.getContentResolver().notifyChange(Section.CONTENT_URI, null);
                Log.d(TAG, updated + " section columns updated " + sectionUrl);
            }

            ArrayList<Section> sections = (ArrayList<Section>) mc.getSectionList();

            if (sections != null) {
                synchronized (WebConfigurationManager.getInstance().getMainConfig()) {
                    for (Section section : sections) {
                        if (section == null) {
                            continue;
                        }
                        if (TextUtils.equals(section.getUrl(), sectionUrl)) {
                            section.setAnalytics(analyticsString);
                            break; // once we've updated the section we can exit
                        }
                    }
                }
            }
        }
    }

    /**
     * The playlist table and the playlist channel table are both fully replaced by this channel's
     * playlist. When parsing yields no playlists, both are cleared. Observers of both tables are
     * notified either way.
     */
    public static void saveWeekendPlaylistsFromModel(Context context, ChannelModel channelModel, String csid)
    {
        WeekendPlaylist weekendPlaylist = WeekendPlaylist.parseWeekendPlaylistFromModel(channelModel, csid);

        if(null != weekendPlaylist && null != weekendPlaylist.weekendPlaylists && !weekendPlaylist.weekendPlaylists.isEmpty()) {

            ContentValues contentValues = weekendPlaylist.getContentValues();
            context.getContentResolver().delete(WeekendPlaylist.CONTENT_URI, null, null);
            context.getContentResolver().insert(WeekendPlaylist.CONTENT_URI, contentValues);

            context.getContentResolver().delete(WeekendPlaylistChannel.CONTENT_URI, null, null);
            List<ContentValues> cvList = new ArrayList<ContentValues>();
            for (WeekendPlaylistChannel channel : weekendPlaylist.weekendPlaylists) {
                cvList.add(channel.getContentValues());
            }
            bulkInsert(context, cvList, WeekendPlaylistChannel.CONTENT_URI);

            context.getContentResolver().notifyChange(WeekendPlaylist.CONTENT_URI, null);
            context.getContentResolver().notifyChange(WeekendPlaylistChannel.CONTENT_URI, null);
        } else {
            context.getContentResolver().delete(WeekendPlaylist.CONTENT_URI, null, null);
            context.getContentResolver().delete(WeekendPlaylistChannel.CONTENT_URI, null, null);
            context.getContentResolver().notifyChange(WeekendPlaylist.CONTENT_URI, null);
            context.getContentResolver().notifyChange(WeekendPlaylistChannel.CONTENT_URI, null);
        }
    }

    /**
     * An empty list never reaches the provider and returns 0. Otherwise the result is the row
     * count the provider reports for the bulk insert.
     */
    public static int bulkInsert(Context context, List<ContentValues> cvList, Uri uri)
    {
        int count = 0;
        if( cvList.size() > 0)
        {
            ContentValues[] cvArray = cvList.toArray(new ContentValues[cvList.size()]);
            count = context.getContentResolver().bulkInsert(uri, cvArray);
        }
        return count;
    }

    /**
     * Fetches ad XML from the URL given to execute, parses it with the handler, stores the
     * processed url and ad duration on the video item, and then runs
     * VideoItemUtil.processUrlCallback on the background thread. A bad URI, a non-200 status or an
     * I/O error returns early, so the callback is not reached.
     */
    public static class GetVideoRenditionAdDurationAsyncTask extends AsyncTask<URL, Void, Void> {

        final boolean mIsChromecastUrl;
        final String mCsid;
        final VideoItem mItem;
        final VideoItemUtil.PlayVideoCallbackI mPlayCallback;

        public GetVideoRenditionAdDurationAsyncTask(String csid, VideoItem videoItem, boolean isChromecastUrl, VideoItemUtil.PlayVideoCallbackI playCallback) {
            mCsid = csid;
            mItem = videoItem;
            mIsChromecastUrl = isChromecastUrl;
            mPlayCallback = playCallback;
        }

        @Override
        protected Void doInBackground(URL... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // The request reuses the platform's http.agent value as its user agent.
            httpClient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
            HttpGet request = new HttpGet();
            // A cookie kept on BRVideoView from an earlier response is sent with this request.
            if (BRVideoView.getCookie() != null) {
                request.addHeader(BRVideoView.getCookie());
            }
            try {
                request.setURI(params[0].toURI());
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
                return null;
            }

            UnicornAdXmlHandler handler;
            try
            {
                HttpResponse response = httpClient.execute(request);

                // Any status other than 200 ends the task before parsing, so the item is left
                // unchanged and the callback is skipped.
                if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    return null;
                }

                InputStream content = response.getEntity().getContent();

                Header[] headers = response.getHeaders("Set-Cookie");
                if (headers.length > 0) {
                    // Only the first Set-Cookie header's name=value part is kept, so "id=x;
                    // Path=/" is stored as "Cookie: id=x" for the next request.
                    BRVideoView.setCookie(new BasicHeader("Cookie", headers[0].getValue().split(";")[0]));
                }

                handler = new UnicornAdXmlHandler();
                SAXParser sp;

                // Parser errors are only printed. The handler keeps whatever it read before the
                // error, and the code below still uses it.
                try
                {
                    sp = SAXParserFactory.newInstance().newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // no external entities from the response
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    xr.setContentHandler(handler);
                    xr.setErrorHandler(handler);
                    InputSource in = new InputSource(content);

                    xr.parse(in);
                }
                catch (ParserConfigurationException e)
                {
                    e.printStackTrace();
                }
                catch (SAXException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The response stream is closed whether parsing succeeded or not.
                    content.close();
                }

            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                return null;

            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                // Each task shuts down its own client's connection manager, so no connection
                // outlives the request.
                httpClient.getConnectionManager().shutdown();
            }

            try
            {
                Log.d("UNICORNLOG", "GetVideoRenditionAdDurationAsyncTask 1");
                // The processed url is replaced only when the handler found a non-empty one, while
                // the ad duration is always written, even if the handler read none.
                if (handler.unicornOnce != null && !handler.unicornOnce.isEmpty()) {
                    Log.d("UNICORNLOG", "GetVideoRenditionAdDurationAsyncTask 2 url=" + handler.unicornOnce);
                    mItem.setProcessedUnicornUrl(handler.unicornOnce);
                }
                mItem.setAdDuration(handler.duration);
                VideoItemUtil.processUrlCallback(mCsid, mItem, mIsChromecastUrl, mPlayCallback);
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }

            return null;
        }
    }
}
