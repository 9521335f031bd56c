/*
 * Loads breaking news bar items through the support LoaderManager and reports them to a
 * BreakingNewsBarDataLoaderCallback. onCreateLoader builds a BaseLoader that queries
 * BreakingNewsItem rows whose screenType is BREAKING_BAR and saves the refresh flag from the
 * bundle. onLoadFinished reads the resulting cursor into mBreakingNewsItems and passes that list
 * and the saved flag to the listener. Because the flag is stored in a field, each callback reports
 * the flag of the most recent loader creation.
 */
package com.abc.abcnews.ui.breakingNewsBar;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.loader.BreakingNewsLoaderData;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;

import java.util.ArrayList;

public class BreakingNewsBarLoaderManager implements LoaderManager.LoaderCallbacks<LoaderData> {
    /**
     * This is the only id handled: onCreateLoader returns null for any other id, and
     * onLoadFinished ignores other ids.
     */
    private static final int LOADER_BREAKING_NEWS_BAR = 437; // Breaking news bar data loader ID
    private Context mContext;
    private BreakingNewsBarDataLoaderCallback mBreakingNewsLoaderListener;
    private boolean mIsRefresh;
    private ArrayList<BreakingNewsItem> mBreakingNewsItems;

    public BreakingNewsBarLoaderManager(Context context, BreakingNewsBarDataLoaderCallback breakingNewsLoaderListener) {
        mContext = context;
        mBreakingNewsItems = new ArrayList<>();
        mBreakingNewsLoaderListener = breakingNewsLoaderListener;
    }

    @Override
    public Loader<LoaderData> onCreateLoader(int i, Bundle bundle) {
        switch(i) {
            case LOADER_BREAKING_NEWS_BAR:
                // The bundle is read without a null check, so callers must pass one for this id; a
                // missing flag reads as false.
                mIsRefresh = bundle.getBoolean(BreakingNewsFragment.LOADER_REFRESH_FLAG);
                BreakingNewsLoaderData breakingNewsLoaderData =
                        new BreakingNewsLoaderData(BreakingNewsItem.CONTENT_URI,
                                null,
                                "screenType = ?",
                                new String[]{BreakingNewsItem.BreakingLiveScreenType.BREAKING_BAR.toString()},
                                null, BreakingNewsItem.BreakingLiveScreenType.BREAKING_BAR);
                return new BaseLoader(mContext, breakingNewsLoaderData);
            default:
                return null;
        }
    }

    public void onDestroy() {
        mContext = null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData loaderData) {
        if (loaderData.isSuccess()) {
            switch (loader.getId()) {
                case LOADER_BREAKING_NEWS_BAR:
                    Cursor breakingNewsCursor = loaderData.getResultData(Cursor.class);
                    // Only a non-null, open, non-empty cursor changes the list and notifies the
                    // listener. An empty result keeps the previous items and sends no callback.
                    if (breakingNewsCursor != null && !breakingNewsCursor.isClosed() && breakingNewsCursor.getCount() > 0) {
                        breakingNewsCursor.moveToFirst();
                        // The list is cleared rather than replaced, so a list object already given
                        // to the listener now holds the new rows.
                        mBreakingNewsItems.clear();
                        for (breakingNewsCursor.moveToFirst(); !breakingNewsCursor.isAfterLast(); breakingNewsCursor.moveToNext()) {
                            BreakingNewsItem breakingNewsItem =
                                    BreakingNewsItem.readFromCursor(breakingNewsCursor, null);
                            // Rows that readFromCursor cannot turn into an item are skipped, so
                            // the list can hold fewer items than getCount.
                            if (breakingNewsItem != null) {
                                mBreakingNewsItems.add(breakingNewsItem);
                            }
                        }
                        if (mBreakingNewsLoaderListener != null) {
                            mBreakingNewsLoaderListener.onBreakingNewsBarDataLoaded(mBreakingNewsItems, mIsRefresh);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {
        // A fresh list is assigned here instead of clearing the old one, so any list already
        // handed to the listener keeps its contents.
        mBreakingNewsItems = new ArrayList<>();
    }
}
