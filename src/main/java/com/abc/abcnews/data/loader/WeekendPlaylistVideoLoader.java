package com.abc.abcnews.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.tools.NetworkTools;

import okhttp3.Response;

/**
 * Loads the videos of one weekend playlist channel: its playlist feed is fetched and saved with
 * AbcLoaderHelper.parseAndSaveWeekendPlaylistVideos under the channel id, and the playlist view
 * is queried. The download is kept for NEWS_ITEMS_EXPIRE, and for any age while offline.
 */
public class WeekendPlaylistVideoLoader extends BaseCursorLoaderData {

    private static final String CACHE_KEY_PREFIX = "prefWeekendPlaylist";

    private final String mChannelId;

    public WeekendPlaylistVideoLoader(String playlistUrl, Context context, Uri uri, String[] projection,
                                      String selection, String[] selectionArgs, String sortOrder) {
        super(uri, projection, selection, selectionArgs, sortOrder);
        mChannelId = getChannelId(playlistUrl);
        if (AbcNewsUtil.isValidUrl(playlistUrl)) {
            setHttpRequest(OkHttpRequestManager.makeRequest(playlistUrl));
        }
    }

    /**
     * The id under which a playlist's videos are stored: the id in its URL ("id=123" or a path
     * ending in a number), else a number made from the whole URL. The same URL always gives the
     * same id.
     */
    public static String getChannelId(String playlistUrl) {
        long id = NewsItemUtil.getIdFromUrl(playlistUrl);
        if (id == -1) {
            id = playlistUrl != null ? playlistUrl.hashCode() & 0x7fffffffL : 0;
        }
        return String.valueOf(id);
    }

    @Override
    public boolean isCacheOk(Context context) {
        long timestamp = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE)
                .getLong(CACHE_KEY_PREFIX + mChannelId, -1);
        if (timestamp < 0) {
            return false;
        }
        return timestamp > System.currentTimeMillis() - AbcLoaderHelper.NEWS_ITEMS_EXPIRE
                || !NetworkTools.isNetworkConnected(context);
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        return true;
    }

    @Override
    public boolean processResponse(Context context) {
        Response response = getHttpResponse();
        if (response == null) {
            return false;
        }
        SectionsFeedModel model = AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);
        if (model == null || model.getChannels() == null) {
            return false;
        }
        AbcLoaderHelper.parseAndSaveWeekendPlaylistVideos(context, model, Long.parseLong(mChannelId));
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        prefs.edit().putLong(CACHE_KEY_PREFIX + mChannelId, System.currentTimeMillis()).commit();
        context.getContentResolver().notifyChange(getContentUri(), null);
        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
