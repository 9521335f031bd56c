package com.abc.abcnews.data.loader;

import android.content.Context;
import android.net.Uri;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.callbacks.LoaderDataErrorCallback;
import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;

import okhttp3.Response;

/**
 * Loader data which retrieves a news item by guid or by link
 */
public class NewsItemLoaderData extends BaseCursorLoaderData {

    private static final String TAG = NewsItemLoaderData.class.getCanonicalName();

    // The news item guid
    private long mNewsItemGuid;

    // The news item URL
    private String mNewsItemUrl;

    // The request URL
    private String mRequestUrl;

    /**
     * Constructs the loader data to fetch a newsitem given the newsitem guid
     *
     * @param context
     *            app context
     * @param queryUri
     *            the uri of the content provider to be queried
     * @param newsItemGuid
     *            id of the newsitem to query data
     *
     */
    public NewsItemLoaderData(Context context, Uri queryUri, long newsItemGuid, LoaderDataErrorCallback callback) {

        // parentItemGuid = 0 limits the query to top-level items matching the guid.
        this(context, queryUri,
                null, //projectionColumns
                "guid = ? and parentItemGuid = 0", //selection
                new String[] { String.valueOf(newsItemGuid) }, //selection arguments
                null, //order by
                newsItemGuid, callback);
    }

    /**
     * Constructs the loader data to fetch a news item, given the news item link
     *
     * @param context
     *            app context
     * @param queryUri
     *            the uri of the content provider to be queried
     * @param newsItemLink
     *            link of the newsitem to query data
     */
    public NewsItemLoaderData(Context context, Uri queryUri, String newsItemLink, LoaderDataErrorCallback callback) {
        // Passes the link to the String overload, which requests it through the inline link lookup
        // rule.
        this(context, queryUri,
                null, //projectionColumns
                "link = ? and parentItemGuid = 0", //selection
                new String[] { newsItemLink }, //selection arguments
                null, //order by
                newsItemLink, callback);
    }

    /**
     * Fetches by guid. Every early exit reports through the callback and leaves no request set.
     */
    public NewsItemLoaderData(Context context, Uri queryUri, String[] projection, String selection,
            String[] selectionArgs, String orderBy, long newsItemGuid, LoaderDataErrorCallback callback) {

        super(queryUri, projection, selection, selectionArgs, orderBy);

        // Initialize the variables
        mNewsItemGuid = newsItemGuid;

        // Check that the config apis are available
        if (WebConfigurationManager.getInstance() == null
                || WebConfigurationManager.getInstance().getMainConfigData() == null
                || WebConfigurationManager.getInstance().getMainConfigData().getApis() == null) {
            sendErrorMessage(callback);
            return;
        }

        // The news item short url
        String mainRule = WebConfigurationManager.getInstance().getMainConfigData().getApis().getStoryInlineLinkRule();
        // A missing or empty rule is reported as an error.
        if (!StringUtils.isNonEmpty(mainRule)) {
            sendErrorMessage(callback);
            return;
        }

        // Everything from "&path=" on is cut from the rule before the short path is appended, e.g.
        // "base?a=1&path=x" keeps "base?a=1".
        int index = mainRule.indexOf("&path=");


        // Strip the path parameter from the rule, if present
        if (index > -1) {
            mainRule = mainRule.substring(0, index);
        }

        // Get the rule
        String path = context.getString(R.string.path_news_item_short, String.valueOf(newsItemGuid));

        // Get the request url
        mRequestUrl = mainRule + path;

        if(AbcNewsUtil.isValidUrl(mRequestUrl))
            setHttpRequest(OkHttpRequestManager.makeRequest(mRequestUrl));
        else
            sendErrorMessage(callback);

    }

    /**
     * Constructs the loader data to fetch a news item, given the news item link
     */
    public NewsItemLoaderData(Context context, Uri queryUri, String[] projection, String selection,
                              String[] selectionArgs, String orderBy, String newsItemUrl,
                              LoaderDataErrorCallback callback) {

        super(queryUri, projection, selection, selectionArgs, orderBy);

        mNewsItemUrl = newsItemUrl;

        // An empty link is reported as an error without building a URL.
        if(StringUtils.isNonEmpty(mNewsItemUrl)) {
            mRequestUrl = getInlineLinkLookupPathUrl(mNewsItemUrl);

            if(AbcNewsUtil.isValidUrl(mRequestUrl))
                setHttpRequest(OkHttpRequestManager.makeRequest(mRequestUrl));
            else
                sendErrorMessage(callback);
        } else
            sendErrorMessage(callback);
    }

    /**
     * Returns the request URL for a newsitem with the inline link lookup rule appended to the servers base url
     *
     * @param newsItemUrl
     *            the link of the news item
     *
     * @return the lookup url, or an empty string if the config is unavailable
     */
    public static String getInlineLinkLookupPathUrl(String newsItemUrl) {

        // Get the main config model
        MainConfigModel model = WebConfigurationManager.getInstance().getMainConfigData();
        // Without config, the empty string is returned, and the constructor then checks it with
        // isValidUrl. String.valueOf turns a null link into "null", and the rule is used as is,
        // including any "&path=".
        if ( (model != null) && (model.getApis() != null)) {

            // Get the rule
            return model.getApis().getStoryInlineLinkRule() + String.valueOf(newsItemUrl);
        }

        // Return empty
        return "";
    }

    /**
     * Always fetches from the network.
     */
    @Override
    public boolean isCacheOk(Context context) {

        return false;
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        return true;
    }

    @Override
    public boolean processResponse(Context context) {

        // Obtain the response
        Response response = getHttpResponse();

        // Check the response
        if (response != null) {

            // Parse the data
            NewsItemModel model = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);

            // Valid model
            if(model != null) {

                // Parse and save the data
                if(AbcNewsUtil.isNotEmpty(model.getChannels())) {

                    // Each channel is saved separately under its title and ref, all tagged with
                    // the request URL. A model with no channels still reports success.
                    for (ChannelModel channel : model.getChannels()) {

                        // Parse the item
                        AbcLoaderHelper.parseAndSaveNewsItems(context, model, null, channel.getTitle(), channel.getRef(), mRequestUrl);
                    }
                }

                // Return true
                return true;
            }
        }

        // Return false on default
        return false;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }

    public void sendErrorMessage(LoaderDataErrorCallback callback) {
        // A null callback silently drops the error.
        if(callback != null)
            callback.onLoaderDataError();
    }
}
