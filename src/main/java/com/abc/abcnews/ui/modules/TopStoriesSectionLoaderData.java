/*
 * Loader data for the topstories section. The row query matches stored stories whose url is the
 * current daypart URL saved in preferences. isCacheOk decides whether to reuse those rows using
 * the reset flag, the saved daypart URL, the cache timestamp and network state. It records the
 * result as "isCurrentTopStoriesCacheOk". processResponse parses the feed and saves items and
 * analytics. It then makes the URL the current daypart, points the query at it and clears the
 * takeover cache flag.
 */
package com.abc.abcnews.ui.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.abc.abcnews.data.gsonModels.SectionsFeedModel;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.loaders.BaseCursorLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.AbcPreferences;
import com.abc.abcnews.util.StringUtils;
import com.torlator.tools.Log;
import com.torlator.tools.NetworkTools;

import okhttp3.Response;

public class TopStoriesSectionLoaderData extends BaseCursorLoaderData {
    private static final String TAG = TopStoriesSectionLoaderData.class.getCanonicalName();

    /**
     * Holds the last cache time in milliseconds, as AbcLoaderHelper writes it: "prefSection" plus
     * the section ref. It reads as -1 when absent.
     */
    private static final String TOP_STORIES_SHARED_PREFERENCES_CACHE_KEY
            = "prefSectiontopstories";

    /**
     * When true, isCacheOk reports false whatever the timestamp, forcing a fetch.
     */
    private boolean mShouldResetCache;
    private String mTopStoriesSectionUrl;

    public TopStoriesSectionLoaderData(Context applicationContext, Uri contentUri,
                                       String[] projection, String sortOrder,
                                       String topStoriesSectionUrl,
                                       boolean shouldResetCache)
    {
        // The first query uses the stored daypart URL; processResponse later switches the
        // arguments to the freshly fetched URL.
        this(contentUri, projection,
                "active = 1 AND url = ? AND sectionRef = ?",
                new String[] {
                        AbcPreferences.getCurrentTopStoriesDaypartUrl(applicationContext, topStoriesSectionUrl),
                        "topstories"
                },
                sortOrder,
                topStoriesSectionUrl,
                shouldResetCache
        );
    }

    public TopStoriesSectionLoaderData(Uri contentUri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder,
                                       String topStoriesSectionUrl, boolean shouldResetCache) {
        super(contentUri, projection, selection, selectionArgs, sortOrder);

        mShouldResetCache = shouldResetCache;

        mTopStoriesSectionUrl = topStoriesSectionUrl;

        // The section URL is expected to carry a query string already. If the combined URL fails
        // the check, no request is set.
        String url = mTopStoriesSectionUrl + "&text=full";
        if (AbcNewsUtil.isValidUrl(url)) {
            setHttpRequest(OkHttpRequestManager.makeRequest(url));
        }
    }

    public String getTopStoriesSectionUrl() {
        return mTopStoriesSectionUrl;
    }

    @Override
    public boolean isCacheOk(Context context) {
        boolean isCacheOk;
        SharedPreferences sharedPrefs = context
                .getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // -1 means no timestamp is stored.
        long cacheTimestamp = sharedPrefs.getLong(TOP_STORIES_SHARED_PREFERENCES_CACHE_KEY, -1);
        String currentTopStoriesDaypartUrl
                = AbcPreferences.getCurrentTopStoriesDaypartUrl(context);
        // With no saved daypart URL there are no earlier rows to show, so it fetches.
        if (StringUtils.isEmptyOrNull(currentTopStoriesDaypartUrl) || mShouldResetCache) {
            isCacheOk = false;
            Log.v(TAG, "TopStoriesSectionLoaderData - isCacheOk: No daypart Url, no previous data to load, or mShouldResetCache flag was set - Fetch data");
        } else if ((cacheTimestamp > -1)
                && (cacheTimestamp > (System.currentTimeMillis() - AbcLoaderHelper.TOP_STORIES_ITEMS_EXPIRE))
                && (currentTopStoriesDaypartUrl.equalsIgnoreCase(mTopStoriesSectionUrl))) {
            // Fresh means stamped within the last TOP_STORIES_ITEMS_EXPIRE ms and saved for this same URL. A stamp 4
            // minutes old passes; one 6 minutes old does not.
            isCacheOk = true;
            Log.v(TAG, "TopStoriesSectionLoaderData - isCacheOk: Found in cache - Use it.");
        } else {
            // Reached when the stamp is too old or was saved for a different URL. If any stamp
            // exists and the device is offline, the old rows are reused anyway.
            if ((cacheTimestamp > -1)
                    && (!NetworkTools.isNetworkConnected(context))) {
                Log.v(TAG, "TopStoriesSectionLoaderData - isCacheOk:  Cache is stale but no network - Use it");
                isCacheOk = true;
            } else {
                isCacheOk = false;
                // Removing the stamp makes later checks treat the cache as empty, so an offline
                // check also fails until a new save writes a fresh stamp.
                editor.remove(TOP_STORIES_SHARED_PREFERENCES_CACHE_KEY).commit();
                Log.v(TAG, "TopStoriesSectionLoaderData - isCacheOk: Invalid cache - Fetch data");
            }
        }
        // Written in every branch, so the flag always matches the last decision.
        editor.putBoolean("isCurrentTopStoriesCacheOk", isCacheOk)
                .commit();

        return isCacheOk;
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        return true;
    }

    @Override
    public boolean processResponse(Context context) {
        Response response = getHttpResponse();
        // A null response or a non-2xx status saves nothing.
        if (response == null || !response.isSuccessful()) {
            return false;
        }

        SectionsFeedModel sectionsFeedModel =
                AbcNewsUtil.fromJson(response.body().charStream(), SectionsFeedModel.class);

        if (sectionsFeedModel == null) {
            // A feed that did not parse leaves stored data and preferences untouched.
            return false;
        }

        AbcLoaderHelper.parseAndSaveNewsItemsFromModel(context,
                sectionsFeedModel,
                "topstories",
                mTopStoriesSectionUrl);

        AbcLoaderHelper.parseAndSaveSectionAnalyticsFromModel(context,
                sectionsFeedModel.getAnalytics(),
                "topstories",
                mTopStoriesSectionUrl);

        Log.v(TAG, "TopStoriesSectionLoaderData - processResponse: Save url = " + mTopStoriesSectionUrl);
        // Saving this URL lets the next isCacheOk compare it with the requested URL.
        AbcPreferences.setCurrentTopStoriesDaypartUrl(context, mTopStoriesSectionUrl);

        String[] selectionArgs = {mTopStoriesSectionUrl, "topstories"};
        // Points the cursor query at the rows just saved under the new URL, in place of the
        // previous daypart URL.
        updateQuerySelectionArgs(selectionArgs);

        // Invalidate the takeover cache
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // TakeoverLoaderData.isCacheOk reads this flag, so false makes the next takeover load
        // fetch again.
        sharedPreferences
                .edit()
                .putBoolean("isCurrentTakeoverCacheOk", false)
                .commit();

        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
