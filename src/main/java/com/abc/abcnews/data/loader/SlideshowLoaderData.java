/*
 * Downloads a slideshow's images, stores them as NewsItem rows and times the download. The
 * constructor chooses the URL and sets the request. isCacheOk reads the time stamp under
 * SLIDESHOW_SYNC plus the guid to decide whether the stored rows are still good. processResponse
 * parses the feed, bulk-inserts one row per item and writes that stamp. The inherited query then
 * returns the Cursor over the stored rows.
 */
package com.abc.abcnews.data.loader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.NetworkTools;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * Loads the images of one slideshow: the slideshow's data link (or, without one, the config
 * baseurl + path_news_item for its guid) is fetched, each item is saved as an image row of the
 * NewsItem table whose parentItemGuid is the slideshow guid, and those rows are queried. The
 * download is kept for SLIDESHOW_EXPIRE, and for any age while offline.
 */
public class SlideshowLoaderData extends BaseCursorLoaderData {

    private final long mSlideshowGuid;
    private final String mCacheKey;

    public SlideshowLoaderData(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, Slideshow slideshow) {
        super(uri, projection, selection, selectionArgs, sortOrder);
        // The slideshow must not be null. Each guid has its own cache key: guid 42 gives
        // SLIDESHOW_SYNC followed by "42".
        mSlideshowGuid = slideshow.longGuid;
        mCacheKey = AbcPreferences.SLIDESHOW_SYNC + mSlideshowGuid;

        String url = slideshow.getDatalink();
        // The config fallback is used only when the slideshow has no data link and the main config
        // is already loaded. Otherwise the URL stays empty or null.
        if (StringUtils.isEmptyOrNull(url) && WebConfigurationManager.getInstance().getMainConfigData(context) != null) {
            url = WebConfigurationManager.getInstance().getMainConfigData(context).getBaseUrl()
                    + context.getString(R.string.path_news_item, String.valueOf(mSlideshowGuid));
        }
        // When the URL is not valid, no request is set.
        if (AbcNewsUtil.isValidUrl(url)) {
            setHttpRequest(OkHttpRequestManager.makeRequest(url));
        }
    }

    @Override
    public boolean isCacheOk(Context context) {
        long timestamp = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getLong(mCacheKey, -1);
        // A stamp of -1 means this slideshow was never saved, so the cache is not good.
        if (timestamp < 0) {
            return false;
        }
        // The cache is good when it was saved less than SLIDESHOW_EXPIRE ago. For example, a stamp
        // taken 1 ms inside that window passes. When there is no network connection, a stamp of
        // any age is accepted.
        return timestamp > System.currentTimeMillis() - AbcLoaderHelper.SLIDESHOW_EXPIRE
                || !NetworkTools.isNetworkConnected(context);
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        // Loading cached data always succeeds, because the only result is the Cursor from the
        // query.
        return true;
    }

    @Override
    public boolean processResponse(Context context) {
        Response response = getHttpResponse();
        if (response == null) {
            return false;
        }
        // When the JSON cannot be parsed, the method returns false and writes no stamp, so the
        // next isCacheOk check returns false and the slideshow is downloaded again.
        NewsItemModel model = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);
        if (model == null) {
            return false;
        }
        ArrayList<ContentValues> images = new ArrayList<>();
        if (AbcNewsUtil.isNotEmpty(model.getChannels())) {
            for (ChannelModel channel : model.getChannels()) {
                if (channel.getItems() == null) {
                    continue;
                }
                for (ItemsModel item : channel.getItems()) {
                    ImageItem image;
                    // Items that are already ImageItems are used as they are. Any other item is
                    // treated as a NewsItem and its fields are copied into a new ImageItem.
                    if (item instanceof ImageItem) {
                        image = (ImageItem) item;
                    } else {
                        image = new ImageItem();
                        ImageItem.cloneNewsItem(image, (NewsItem) item);
                    }
                    // Setting the parent guid links each stored row to this slideshow.
                    image.parentItemGuid = mSlideshowGuid;
                    images.add(image.getContentValues());
                }
            }
        }
        // The insert and the stamp also happen when there are no channels or no items. In that
        // case an empty result counts as fresh until it expires.
        AbcLoaderHelper.bulkInsert(context, images, NewsItem.CONTENT_URI);
        SharedPreferences prefs = context.getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // commit writes the stamp synchronously, so it is saved before the method returns.
        prefs.edit().putLong(mCacheKey, System.currentTimeMillis()).commit();
        return true;
    }

    /**
     * Images saved before are shown while the download runs.
     */
    @Override
    public boolean shouldPreQuery() {
        return true;
    }
}
