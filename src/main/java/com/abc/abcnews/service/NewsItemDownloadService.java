/*
 * Saves and/or follows a news item identified by a guid passed in an intent. The worker first
 * tries to mark an existing database row as saved. If no row changed, or saving was not requested,
 * it builds the item URL from the web config's base URL and a guid path, downloads the JSON and
 * parses it through AbcLoaderHelper into a NewsItem. It then applies the follow and save actions
 * to that item. Static helpers run the same download either blocking, returning the item, or
 * asynchronously, delivering it on the main thread; each path closes the response body in a
 * finally block.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.network.ReturnNewsItemCallback;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.ui.BaseActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class NewsItemDownloadService extends IntentService {

    private static final String TAG = NewsItemDownloadService.class.getCanonicalName();

    public static final String EXTRA_SAVE = "extraSave";

    public static final String EXTRA_FOLLOW = "extraFollow";

    public static final String EXTRA_GUID_TO_DOWNLOAD = "extraGuidToDownload";

    public NewsItemDownloadService() {
        super("NewsItemDownloadService");
    }

    public NewsItemDownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A guid extra is required; without it getLong would silently yield 0, so such intents are
        // dropped here.
        if (intent == null || intent.getExtras() == null || !intent.hasExtra(EXTRA_GUID_TO_DOWNLOAD)) {
            return;
        }

        boolean save = intent.getExtras().getBoolean(EXTRA_SAVE, false);
        boolean follow = intent.getExtras().getBoolean(EXTRA_FOLLOW, false);
        long guid = intent.getExtras().getLong(EXTRA_GUID_TO_DOWNLOAD);
        // -1 means no update was attempted. When save is false it stays -1, so a follow-only
        // request always goes to the network rather than using a local row.
        int newsItemsUpdated = -1;

        if (save) {
            // mark the item saved
            ContentValues values = new ContentValues();
            values.put("saved", 1);
            values.put("keep", 1);

            // The update targets the provider's "SaveNewsItem" path, matched by guid. The returned
            // row count decides below whether a download is needed.
            Uri uri = Uri.parse(new StringBuilder(AbcNewsDbProvider.getContentURIString()).append("/").
                    append("SaveNewsItem").toString());
            newsItemsUpdated = getContentResolver().update(uri, values, "guid = ?",
                    new String[]{String.valueOf(guid)});
        }

        // Could not find the news item in DB, so fetch it
        if (newsItemsUpdated < 1) {
            // For example, save=true with no row for guid 42 gives an update count of 0, so the
            // item is fetched, then saved and followed from the network copy.
            downloadNewsItem(save, follow, guid);
        } else if (follow) {
            // mark the item followed
            NewsItem newsItem = NewsItemUtil.getNewsItem(guid);

            // A null lookup skips the subscription, but the alert-center broadcast below is still
            // sent.
            if (newsItem != null) {
                NotificationUtils.subscribeToAppboyCustomAttribute(this, newsItem.getCustomAttribute());
            }

            broadcastAlertCenterUpdate();
        }
    }

    /**
     * Uses the local broadcast manager, so only receivers inside this app process see the update.
     */
    private void broadcastAlertCenterUpdate() {
        Intent intent = new Intent(BaseActivity.ACTION_ALERT_CENTER_UPDATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void downloadNewsItem(boolean save, boolean follow, long guid) {
        // Blocks this worker thread on a network fetch of the config. A null config or main config
        // drops the request without any result or signal.
        MainConfig mainConfig = WebConfigurationManager.getInstance().getWebConfigSynchronouslyFromNetwork(this);

        if ((mainConfig != null) && (mainConfig.getMainConfig() != null)) {

            // getMainConfig() was checked for null just above, so the warning is suppressed.
            @SuppressWarnings("ConstantConditions")
            final String url = mainConfig.getMainConfig().getBaseUrl() +
                    getString(R.string.path_news_item, String.valueOf(guid));

            Response response;

            try {
                if (AbcNewsUtil.isValidUrl(url)) {
                    Request request = OkHttpRequestManager.makeRequest(url);
                    // This overload hands back the Response itself, so the call waits here for the
                    // reply.
                    response = OkHttpRequestManager.enqueueRequest(request);

                    try {
                    if (response.isSuccessful()) {
                        NewsItemModel newsItemModel = AbcNewsUtil.fromJson(response.body().charStream(),
                                NewsItemModel.class);

                        NewsItem newsItem = getNewsItem(newsItemModel);

                        processNewsItem(save, follow, newsItem);
                    }
                    } finally {
                        // Closing in finally releases the connection whether the status failed or
                        // parsing threw.
                        response.body().close();
                    }
                }
            } catch (IOException e) {
                // Request and parsing IOExceptions are logged and swallowed; there is no retry.
                Log.v(TAG, "Unable to retrieve config", e);
            }
        }
    }

    /**
     * A null item, from an empty parse result, does nothing. The broadcast needs both flags, so a
     * follow-only download subscribes without notifying the alert center.
     */
    private void processNewsItem(boolean save, boolean follow, NewsItem newsItem) {
        if (newsItem != null) {
            if (follow) { // mark the item followed
                NotificationUtils.subscribeToAppboyCustomAttribute(this, newsItem.getCustomAttribute());
            }

            if (save) { // save the news item
                NewsItemUtil.saveNewsItem(this, newsItem);
            }

            if (follow && save) {
                broadcastAlertCenterUpdate();
            }
        }
    }

    /**
     * Reads the cached config instead of fetching it, so the URL is null until the config has been
     * loaded, and isValidUrl then skips the request. With a null listener the response is only
     * closed.
     */
    public static void downloadNewsItemAsync(long guid, final ReturnNewsItemCallback newsItemRequestListener) {

        String url = getNewsItemDownloadUrl(guid);

        if (AbcNewsUtil.isValidUrl(url)) {
            OkHttpRequestManager.enqueueRequest(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged; the listener is never called, so callers must not
                    // wait on it.
                    android.util.Log.e(TAG, "Error fetching news item: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                    if (response.isSuccessful() && (newsItemRequestListener != null)) {
                        final NewsItemModel newsItemModel = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);

                        final NewsItem newsItem = getNewsItem(newsItemModel);

                        // onResponse runs off the main thread, so parsing happens there and only
                        // the listener call is posted to the main looper.
                        Handler activityHandler = new Handler(Looper.getMainLooper());
                        activityHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // newsItem can be null when the model yields no items, so the
                                // listener must accept null.
                                newsItemRequestListener.onFetchReturn(newsItem);
                            }
                        });
                    }
                    } finally {
                        response.body().close();
                    }
                }
            });
        }
    }

    /**
     * Returns null for a missing config, an invalid URL, a non-success status, an empty parse or
     * an IOException. It waits for the reply, so it must be called off the main thread.
     */
    public static NewsItem downloadNewsItemNow(long guid) {
        String url = getNewsItemDownloadUrl(guid);
        Response response;

        // A missing config gives a null URL, which is rejected here before isValidUrl sees it.
        if (StringUtils.isNonEmpty(url)) {

            try {

                if (AbcNewsUtil.isValidUrl(url)) {
                    Request request = OkHttpRequestManager.makeRequest(url);
                    response = OkHttpRequestManager.enqueueRequest(request);

                    try {
                    if (response.isSuccessful()) {
                        NewsItemModel newsItemModel = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);

                        return getNewsItem(newsItemModel);
                    }
                    } finally {
                        // The return inside try still runs this finally, so the body is closed
                        // before the item reaches the caller.
                        response.body().close();
                    }
                }
            } catch (IOException e) {
                Log.v(TAG, "Unable to retrieve config", e);
            }
        }

        return null;
    }

    /**
     * Returns the first item parsed from the model, or null for a null model or an empty result.
     */
    private static NewsItem getNewsItem(final NewsItemModel newsItemModel) {
        NewsItem newsItem = null;
        if (newsItemModel != null) {
            List<NewsItem> nlist = new ArrayList<>();
            // The returned list replaces the empty one passed in. The cast holds because the list
            // was created as an ArrayList, and the three trailing arguments are passed as null.
            nlist = AbcLoaderHelper.parseAndSaveNewsItems(AbcNewsApplication.getStaticApplicationContext(),
                    newsItemModel, (ArrayList<NewsItem>) nlist, null, null, null);

            if (AbcNewsUtil.isNotEmpty(nlist)) {
                newsItem = nlist.get(0);
            }
        }
        return newsItem;
    }

    /**
     * Returns the cached base URL followed by R.string.path_news_item formatted with the guid;
     * guid 123 fills the path placeholder with "123". It returns null when no config is cached,
     * and uses the application context so static callers need none.
     */
    public static String getNewsItemDownloadUrl(long guid) {
        String url = null;
        MainConfigModel mainConfig = WebConfigurationManager.getInstance().getMainConfigData();
        Context context = AbcNewsApplication.getStaticApplicationContext();

        if (mainConfig != null) {
            url = mainConfig.getBaseUrl() +
                    context.getString(R.string.path_news_item, String.valueOf(guid));
        }

        return url;
    }
}
