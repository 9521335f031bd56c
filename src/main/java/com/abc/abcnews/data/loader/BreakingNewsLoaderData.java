package com.abc.abcnews.data.loader;

import android.content.Context;
import android.net.Uri;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.BreakingNewsMainConfigModel;
import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.util.AbcNewsUtil;

import okhttp3.Response;

/**
 * The loader to obtain the live screen or bar feed
 */
public class BreakingNewsLoaderData extends BaseCursorLoaderData implements LoaderData {

    /**
     * One placeholder, so selectionArgs must hold exactly the screen type.
     */
    public static final String BREAKING_BAR_SELECTION_STRING = "screenType = ?";
    /**
     * Two placeholders: the screen type first, then the channel to leave out.
     */
    public static final String LIVE_SCREEN_SELECTION_STRING = "screenType = ? AND channel <> ?";

    private static final String TAG = BreakingNewsLoaderData.class.getCanonicalName();

    // The screen type of this feed {bar, watch screen}
    private BreakingNewsItem.BreakingLiveScreenType mScreenType;
    // The URL Endpoint of this feed
    private String mUrl;

    /**
     * Builds a new breaking news loader
     *
     * @param uri           the uri to query from
     * @param projection    the projection
     * @param selection     the selection statement
     * @param selectionArgs any selection arguments
     * @param sortOrder     the sort order
     * @param screenType    the breaking news screen type
     */
    public BreakingNewsLoaderData(Uri uri, String[] projection,
                                  String selection, String[] selectionArgs,
                                  String sortOrder, BreakingNewsItem.BreakingLiveScreenType screenType) {
        // Without a loaded main config, no URL or request is set and mScreenType stays null.
        super(uri, projection, selection, selectionArgs, sortOrder);

        // Check if you can obtain the breaking news data
        if (WebConfigurationManager.getInstance() != null
                && WebConfigurationManager.getInstance().getMainConfigData() != null) {

            // Get the model
            BreakingNewsMainConfigModel model = WebConfigurationManager.getInstance()
                    .getMainConfigData().getBreakingNewsModel();

            // Valid model
            if (model != null) {

                // Get the URL for the model
                switch (screenType) {
                    // A screen type with no case here leaves mUrl null, so no request is set.
                    case BREAKING_BAR: {
                        mUrl = model.getLiveBarUrl();
                        break;
                    }
                    case LIVE_VIDEO_SCREEN: {
                        mUrl = model.getLiveTabUrl();
                        break;
                    }
                }
            }

            // Set the screen type of this loader
            mScreenType = screenType;

            // If it is a valid url, set the request
            if(AbcNewsUtil.isValidUrl(mUrl))
                setHttpRequest(OkHttpRequestManager.makeRequest(mUrl));
        }
    }

    /**
     * Always fetches from the network, so breaking news is never served from cache.
     */
    @Override
    public boolean isCacheOk(Context context) {
        return false;
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        return false;
    }

    @Override
    public void postDeliveryCleanup(Context context) {

    }

    @Override
    public boolean processResponse(Context context) {

        // Obtain the response
        Response response = getHttpResponse();

        // Check the response
        if (response != null) {

            // Parse the data
            SectionsFeedModel model = AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);

            // Valid model
            if(model != null) {

                // Save any breaking news items in to the element
                AbcLoaderHelper.parseAndSaveBreakingNewsItems(context, model, mUrl, mScreenType.toString());

                // Success only when the body parses into a model, whose items are saved under the
                // source URL and the screen type name.
                return true;
            }
        }

        // Return the failure
        return false;
    }

    /**
     * Always false
     * @return whether a query should be triggered on insert
     */
    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
