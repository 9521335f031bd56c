package com.abc.abcnews.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.ShareableI;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.data.table.StoryCollectionItem;
import com.abc.abcnews.parsers.NewsItemParser;
import com.abc.abcnews.ui.video.VideoItem;
import com.torlator.images.ImageManager;
import com.torlator.images.ir.BRImageRunnable;
import com.torlator.tools.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * Helpers for showing and handling news items.
 */
public class NewsItemUtil {

    private static final String TAG = NewsItemUtil.class.getSimpleName();

    /**
     * "?id=123" or "&id=123" anywhere in a link.
     */
    private static final Pattern ID_PARAM = Pattern.compile("[?&]id=(\\d+)");
    /**
     * A last path segment that is the id or ends with "-id", e.g. "/story/123" or "/video/title-123".
     */
    private static final Pattern ID_SEGMENT = Pattern.compile("(?:^|[/-])(\\d+)/?$");
    /**
     * A link to the live video page, e.g. ".../live/20001", ".../Live?x" or "livevideo,20001".
     */
    private static final Pattern LIVE_LINK = Pattern.compile("(/live(/|\\?|$))|livevideo", Pattern.CASE_INSENSITIVE);

    /**
     * Most collection images the big story collage shows.
     */
    private static final int MAX_COLLAGE_ITEMS = 4;

    /**
     * Publication time as shown under a headline: relative ("5 min. ago", or "5 minutes ago" in
     * the long format) for the last week, the date after that; empty for an unknown (0) time.
     *
     * @param timestamp  publication time in epoch milliseconds
     * @param longFormat true for unabbreviated words (story pages), false for list rows
     */
    public static String relativeDate(long timestamp, Context context, boolean longFormat) {
        if (timestamp <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (now - timestamp < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS,
                    longFormat ? 0 : DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | (longFormat ? 0 : DateUtils.FORMAT_ABBREV_MONTH));
    }

    /**
     * Date and time of a story page: "March 5, 3:04 PM" this year, "March 5, 2019, 3:04 PM"
     * for another year; empty for an unknown (0) time.
     */
    public static String getFormattedDateBasedOnYear(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return DateUtils.formatDateTime(AbcNewsApplication.getStaticApplicationContext(), timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        | (thisYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR));
    }

    /**
     * Weekday, date with year and time, e.g. "Tuesday, March 5, 2019, 3:04 PM"; empty for an
     * unknown (0) time.
     */
    public static String getFormattedFullDate(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }
        return DateUtils.formatDateTime(AbcNewsApplication.getStaticApplicationContext(), timestamp,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The news item id in a site link: the "id" query value, else a number ending the path
     * ("/story/123", "/title-123"). -1 when there is none.
     */
    public static long getIdFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Matcher param = ID_PARAM.matcher(url);
        if (param.find()) {
            return parseId(param.group(1));
        }
        String path = url;
        int end = indexOfAny(path, '?', '#');
        if (end != -1) {
            path = path.substring(0, end);
        }
        Matcher segment = ID_SEGMENT.matcher(path);
        if (segment.find()) {
            return parseId(segment.group(1));
        }
        return -1;
    }

    /**
     * As getIdFromUrl(String); the link may be a deep link already turned into http.
     */
    public static long getIdFromUrl(Context context, String url) {
        return getIdFromUrl(url);
    }

    private static int indexOfAny(String text, char a, char b) {
        int ia = text.indexOf(a);
        int ib = text.indexOf(b);
        if (ia == -1) {
            return ib;
        }
        return ib == -1 ? ia : Math.min(ia, ib);
    }

    private static long parseId(String digits) {
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isLiveVideoLink(String link) {
        return !TextUtils.isEmpty(link) && LIVE_LINK.matcher(link).find();
    }

    /**
     * Reads one news item from the database by guid, null when it is not stored.
     */
    public static NewsItem getNewsItem(long guid) {
        Context context = AbcNewsApplication.getStaticApplicationContext();
        Cursor cursor = context.getContentResolver().query(NewsItem.CONTENT_URI, null, "guid = ?",
                new String[]{String.valueOf(guid)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? NewsItem.readFromCursor(cursor, null) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the stored news items of these guids, in the order of the list; guids that are not
     * stored are left out. Runs on the caller's thread.
     */
    public static List<NewsItem> getNewsItems(ArrayList<Long> guids, Section section, AbcNewsDbHelper dbHelper) {
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        if (guids == null || guids.isEmpty()) {
            return newsItems;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        for (Long guid : guids) {
            Cursor cursor = db.query(NewsItem.TABLE_NAME, null, "guid = ?",
                    new String[]{String.valueOf(guid)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    newsItems.add(NewsItem.readFromCursor(cursor, null));
                }
            } finally {
                cursor.close();
            }
        }
        return newsItems;
    }

    /**
     * Downloads the news item (config baseurl + path_news_item), saves it, and hands it to the
     * callback on the main thread. Offline or on a failed download the stored copy is handed over
     * (null when there is none). A null callback only refreshes the stored copy.
     */
    public static void getNewsItemAsync(final long guid, final ReturnNewsItemCallback callback) {
        new AsyncTask<Void, Void, NewsItem>() {
            @Override
            protected NewsItem doInBackground(Void... params) {
                NewsItem downloaded = downloadNewsItem(guid);
                return downloaded != null ? downloaded : getNewsItem(guid);
            }

            @Override
            protected void onPostExecute(NewsItem newsItem) {
                if (callback != null) {
                    callback.onFetchReturn(newsItem);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static NewsItem downloadNewsItem(long guid) {
        Context context = AbcNewsApplication.getStaticApplicationContext();
        MainConfigModel config = WebConfigurationManager.getInstance().getMainConfigData(context);
        if (config == null) {
            return null;
        }
        String url = config.getBaseUrl() + context.getString(R.string.path_news_item, String.valueOf(guid));
        if (!AbcNewsUtil.isValidUrl(url)) {
            return null;
        }
        try {
            Response response = OkHttpRequestManager.enqueueRequest(OkHttpRequestManager.makeRequest(url));
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                NewsItemModel model = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);
                List<NewsItem> items = AbcLoaderHelper.parseAndSaveNewsItems(context, model,
                        new ArrayList<NewsItem>(), null, null, null);
                return AbcNewsUtil.isNotEmpty(items) ? items.get(0) : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to download news item " + guid, e);
            return null;
        }
    }

    /**
     * Saved means a SavedNewsItem row holds the guid.
     */
    public static boolean isSaved(Context context, long guid) {
        Cursor cursor = context.getContentResolver().query(SavedNewsItem.CONTENT_URI, null,
                SavedNewsItem.COL_GUID + " = ?", new String[]{String.valueOf(guid)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the guid to the saved articles (unread) and keeps the news item row from being pruned.
     */
    public static void saveNewsItem(Context context, NewsItem newsItem) {
        ContentValues saved = new ContentValues();
        saved.put(SavedNewsItem.COL_GUID, newsItem.longGuid);
        saved.put(SavedNewsItem.COL_VIEWED, 0);
        context.getContentResolver().insert(SavedNewsItem.CONTENT_URI, saved);
        setKeep(context, newsItem, true);
        context.getContentResolver().notifyChange(SavedNewsItem.CONTENT_URI, null);
    }

    /**
     * Removes the guid from the saved articles; the news item row may be pruned again.
     */
    public static void unsaveNewsItem(Context context, NewsItem newsItem) {
        context.getContentResolver().delete(SavedNewsItem.CONTENT_URI, SavedNewsItem.COL_GUID + " = ?",
                new String[]{String.valueOf(newsItem.longGuid)});
        setKeep(context, newsItem, false);
        context.getContentResolver().notifyChange(SavedNewsItem.CONTENT_URI, null);
    }

    private static void setKeep(Context context, NewsItem newsItem, boolean keep) {
        ContentValues values = new ContentValues();
        values.put(NewsItem.DbColumns.COL_KEEP, keep ? 1 : 0);
        values.put(NewsItem.DbColumns.COL_SAVED, keep ? 1 : 0);
        context.getContentResolver().update(NewsItem.CONTENT_URI, values, "guid = ?",
                new String[]{String.valueOf(newsItem.longGuid)});
        newsItem.keep = keep;
        newsItem.saved = keep;
    }

    /**
     * The save button: saves an unsaved item, unsaves a saved one, and tells the saved-articles
     * screens.
     */
    public static void onSavedNewsItemClicked(Context context, NewsItem newsItem) {
        if (isSaved(context, newsItem.longGuid)) {
            unsaveNewsItem(context, newsItem);
        } else {
            saveNewsItem(context, newsItem);
        }
        NotificationUtils.sendSaveUnsaveBroadcast(context);
    }

    /**
     * The star of a headline row: toggles the saved state and shows it on the star.
     */
    public static void onStarSelected(Context context, NewsItem newsItem, int position, ImageView star) {
        onSavedNewsItemClicked(context, newsItem);
        star.setImageResource(newsItem.saved ? R.drawable.btn_followsmactive : R.drawable.btn_followsm);
    }

    /**
     * Marks the article read in the inbox and in the saved articles.
     */
    public static void markArticleAsRead(Context context, long newsItemGuid) {
        ContentValues viewed = new ContentValues();
        viewed.put(Alert.COL_VIEWED, 1);
        String[] args = {String.valueOf(newsItemGuid)};
        context.getContentResolver().update(Alert.CONTENT_URI, viewed, Alert.COL_NEWS_ITEM_GUID + " = ?", args);
        ContentValues savedViewed = new ContentValues();
        savedViewed.put(SavedNewsItem.COL_VIEWED, 1);
        context.getContentResolver().update(SavedNewsItem.CONTENT_URI, savedViewed, SavedNewsItem.COL_GUID + " = ?", args);
        context.getContentResolver().notifyChange(Alert.CONTENT_URI, null);
        context.getContentResolver().notifyChange(SavedNewsItem.CONTENT_URI, null);
    }

    /**
     * True when an inbox alert points at the article and has not been read.
     */
    public static boolean isArticleUnreadInInbox(Context context, long newsItemGuid) {
        Cursor cursor = context.getContentResolver().query(Alert.CONTENT_URI, null,
                Alert.COL_NEWS_ITEM_GUID + " = ? AND (" + Alert.COL_VIEWED + " IS NULL OR " + Alert.COL_VIEWED + " <> 1)",
                new String[]{String.valueOf(newsItemGuid)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether the user follows the tag (custom attribute) of the video's news item.
     */
    public static boolean isFollowingVideoItem(Context context, VideoItem videoItem) {
        String customAttribute = VideoRenditionUtil.getCustomAttributeForGuid(context, videoItem.getGuid());
        return NotificationUtils.isFollowingCustomAttributeInLocalStorage(context, customAttribute);
    }

    /**
     * Opens the share chooser with the item's title as subject and its short message as text. The
     * tagline is added on Amazon devices.
     */
    public static void startShare(ShareableI shareable, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareable.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareable.getShareShortMessage(AbcNewsUtil.isAmazonMarket(context), context));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Show names are drawn in the show colour; without a show code the text keeps its colour.
     */
    public static void setShowTitleColor(TextView showTitle, String showCode) {
        if (showTitle != null && StringUtils.isNonEmpty(showCode)) {
            showTitle.setTextColor(ContextCompat.getColor(showTitle.getContext(), R.color.show_title));
        }
    }

    public static void setShowTitleColor(TextView showTitle, Story story) {
        setShowTitleColor(showTitle, story != null && story.getLogo() != null ? story.getLogo().refCode : null);
    }

    /**
     * Parses the story markup into views (text with in-app links, images, embedded web views),
     * adds them to the body in order, and returns them.
     */
    public static ArrayList<Object> handleLinkSpans(Context context, String html, ViewGroup body, Story story) {
        ArrayList<Object> views = new NewsItemParser().parseArticleMarkup(html, context, story);
        for (Object view : views) {
            if (view instanceof View) {
                body.addView((View) view);
            }
        }
        return views;
    }

    /**
     * Fills the big story module with the first images of the item's story collection, side by
     * side, each with its title under it when withTitles is set.
     */
    public static void bigStoryCollageInflater(ImageManager imageManager, LayoutInflater inflater, RelativeLayout root,
                                               NewsItem newsItem, boolean withTitles) {
        if (newsItem.storyCollectionItems == null || newsItem.storyCollectionItems.isEmpty()) {
            return;
        }
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int count = Math.min(MAX_COLLAGE_ITEMS, newsItem.storyCollectionItems.size());
        for (int i = 0; i < count; i++) {
            StoryCollectionItem item = newsItem.storyCollectionItems.get(i);
            View cell = inflater.inflate(R.layout.item_big_story_collage, row, false);
            ImageView image = (ImageView) cell.findViewById(R.id.big_story_collage_image);
            TextView title = (TextView) cell.findViewById(R.id.big_story_collage_title);
            if (StringUtils.isNonEmpty(item.getThumbnail())) {
                imageManager.getImage(item.getThumbnail(), new BRImageRunnable(image));
            }
            if (withTitles) {
                title.setText(StringUtils.decodeHtml(item.getTitleAttr()));
            } else {
                title.setVisibility(View.GONE);
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
