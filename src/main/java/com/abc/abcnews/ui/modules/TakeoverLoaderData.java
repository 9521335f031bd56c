/*
 * Loader data for takeover stories in the topstories section. It requests the takeover URL with
 * full text and parses the JSON feed. It saves the stories as takeover news items and records the
 * takeover storage URL. It then sets the "isCurrentTakeoverCacheOk" flag in the "abc_news"
 * preferences. isCacheOk reads that flag, and TopStoriesSectionLoaderData clears it after saving
 * new top stories, so a top-stories refresh makes the takeover load fetch again.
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

import okhttp3.Response;

public class TakeoverLoaderData extends BaseCursorLoaderData {
    private static final String TAG = TakeoverLoaderData.class.getCanonicalName();

    private String mTakeoverUrl;

    public TakeoverLoaderData(Context applicationContext, Uri contentUri,
                              String[] projection, String sortOrder,
                              String takeoverUrl) {
        // The row query matches whatever URL AbcPreferences.getPreviousTakeoverUrl returns for
        // this takeover URL, with sectionRef fixed to "topstories".
        this(contentUri, projection,
                "active = 1 AND url = ? AND sectionRef = ?",
                new String[] {
                        AbcPreferences.getPreviousTakeoverUrl(applicationContext, takeoverUrl),
                        "topstories"
                },
                sortOrder,
                takeoverUrl
        );
    }

    public TakeoverLoaderData(Uri contentUri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, String takeOverUrl) {
        super(contentUri, projection, selection, selectionArgs, sortOrder);

        mTakeoverUrl = takeOverUrl;

        // The takeover URL is expected to carry a query string already, since "&text=full" is
        // appended to it. If the combined URL fails the check, no request is set.
        String url = mTakeoverUrl + "&text=full";
        if (AbcNewsUtil.isValidUrl(url)) {
            setHttpRequest(OkHttpRequestManager.makeRequest(url));
        }
    }

    @Override
    public boolean isCacheOk(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        // Defaults to false, so the cache counts as stale until a processResponse has stored the
        // flag as true.
        return sharedPreferences
                .getBoolean("isCurrentTakeoverCacheOk", false);
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        // Returns true without reading anything itself.
        return true;
    }

    @Override
    public boolean processResponse(Context context) {
        Response response = getHttpResponse();
        // With no response there is nothing to parse; the method returns false, and neither the
        // stories nor the flag are written.
        if (response == null) {
            return false;
        }
        SectionsFeedModel sectionsFeedModel = AbcNewsUtil
                .fromJson(response.body().charStream(), SectionsFeedModel.class);
        AbcLoaderHelper.parseAndSaveNewsItemsFromModel(
                context,
                sectionsFeedModel,
                "topstories",
                mTakeoverUrl,
                AbcLoaderHelper.ParseToType.TAKEOVER_NEWS_ITEM);
        // The storage URL is saved before the flag is set to true. commit writes the flag at once,
        // so a later isCacheOk sees it.
        AbcPreferences.setTakeoverStorageUrl(context, mTakeoverUrl);
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putBoolean("isCurrentTakeoverCacheOk", true)
                .commit();
        return true;
    }

    @Override
    public boolean shouldPreQuery() {
        return false;
    }
}
