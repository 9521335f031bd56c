package com.abc.abcnews.ui.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.abc.abcnews.adapters.LocalVideoCityRecyclerViewAdapter;
import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;
import com.abc.abcnews.data.loader.LocalNewsChannelsLoader;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.LocalVideoChannelItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.util.AbcNewsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the list of local video urls is returned, it loads the video from each one, and parses their results.
 */
class LocalVideoCityLoaderCallback implements LoaderManager.LoaderCallbacks<LoaderData> {
    /**
     * Loader id used by onCreateLoader, onLoadFinished and destroyLoader, and by the fragment when
     * it starts or restarts this loader.
     */
    public static final int LOADER_LOCAL = 1;

    private Context mContext;
    private Section mSection;
    private LoaderManager mLoaderManager;
    private List<LocalVideoHttpCallback> mCallbacks;
    private LocalVideoCityRecyclerViewAdapter mCityAdapter;
    private LocalVideoRecyclerViewAdapter mContentAdapter;
    private ViewRevealer mRevealer;
    private boolean mIsPullToRefresh;

    LocalVideoCityLoaderCallback(Context context, Section section, LoaderManager loaderManager,
            LocalVideoCityRecyclerViewAdapter cityAdapter, LocalVideoRecyclerViewAdapter contentAdapter,
            ViewRevealer revealer, boolean isPullToRefresh) {
        mContext = context;
        mSection = section;
        mLoaderManager = loaderManager;
        mCityAdapter = cityAdapter;
        mContentAdapter = contentAdapter;
        mCallbacks = new ArrayList<>();
        mRevealer = revealer;
        mIsPullToRefresh = isPullToRefresh;
    }

    /**
     * Only LOADER_LOCAL builds a loader; any other id, or a context already cleared by onDestroy,
     * yields null.
     */
    @Override public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
        LocalNewsChannelsLoader loaderData = null;

        switch(id) {
            case LOADER_LOCAL:
                loaderData = new LocalNewsChannelsLoader(mContext, LocalVideoChannelItem.CONTENT_URI, mSection, mIsPullToRefresh);
                break;
        }

        if(null != loaderData && mContext != null) {
            return new BaseLoader(mContext, loaderData);
        }

        return null;
    }

    /**
     * Clears references and tears down every HTTP callback so none keeps the context; the callback
     * list is null afterwards.
     */
    public void onDestroy() {
        mContext = null;
        mSection = null;
        for (LocalVideoHttpCallback mCallback : mCallbacks) {
            mCallback.onDestroy();
        }
        mCallbacks = null;
    }

    @Override public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
        switch (loader.getId()) {
            case LOADER_LOCAL:
                // A failed load or a closed cursor leaves both the city list and the content
                // untouched.
                if(data.isSuccess()) {
                    Cursor cursor = data.getResultData(Cursor.class);
                    if(null != cursor && !cursor.isClosed()) {
                        // First to parse the URLs from the local video query.
                        int requests = 0;
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            if (AbcNewsUtil.isValidUrl(LocalVideoChannelItem.readFromCursor(cursor, null).link)) {
                                requests++;
                            }
                        }
                        cursor.moveToFirst();
                        List<LocalVideoCityRecyclerViewItem> cities = new ArrayList<>();
                        // One counter shared by all HTTP callbacks and sized to the requests sent
                        // below, so the videos loader starts once each has answered or failed.
                        CallbackCounter counter = new CallbackCounter(requests);
                        while(!cursor.isAfterLast()) {
                            LocalVideoChannelItem item = LocalVideoChannelItem.readFromCursor(cursor, null);
                            // Every row adds a city, even when its link is not a valid URL.
                            cities.add(new LocalVideoCityRecyclerViewItem(item.city));
                            // Rows without a valid URL get no request.
                            if(AbcNewsUtil.isValidUrl(item.link)) {
                                LocalVideoHttpCallback callback = new LocalVideoHttpCallback(mContext,
                                        item.link, counter, mLoaderManager, mContentAdapter, mRevealer);
                                // Kept so onDestroy can detach each callback.
                                mCallbacks.add(callback);

                                // Using this opportunity to update local videos in the background. First, we have
                                // to enqueue the request for videos; upon receiving the request back we update the
                                // database and that database update will kick off the view update.
                                if (mIsPullToRefresh) {
                                    OkHttpRequestManager.enqueueRequest(item.link, callback);
                                } else {
                                    OkHttpRequestManager.enqueueRequest(item.link, callback);
                                }
                            }
                            cursor.moveToNext();
                        }
                        // Cities are published before any response is handled, because responses
                        // are posted to the main thread this method runs on.
                        mCityAdapter.setCities(cities);
                        // No longer necessary to hold onto query loader.
                        mLoaderManager.destroyLoader(LOADER_LOCAL);
                    }
                }
                break;
        }
    }

    @Override public void onLoaderReset(Loader<LoaderData> loader) {
        // NO OP
    }
}
