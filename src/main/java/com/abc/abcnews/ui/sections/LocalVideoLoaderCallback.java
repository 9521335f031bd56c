/*
 * Reads every stored local video channel row once all city feeds have answered. It parses each
 * row's saved XML into video items tagged with that row's city, hands the full list and the city
 * filter to the content adapter, and reveals the list. LocalVideoHttpCallback starts it through
 * initLoader with no arguments, so the filter defaults to all cities.
 */
package com.abc.abcnews.ui.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;
import com.abc.abcnews.data.LocalVideoItemWrapper;
import com.abc.abcnews.data.table.LocalVideoChannelItem;
import com.abc.abcnews.data.table.LocalVideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Once the video URLs/city names have been read in, this callback is used to read in each video.
 */
class LocalVideoLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The loader id that onCreateLoader and onLoadFinished check for; any other id gets no loader
     * and its results are ignored.
     */
    public static final int LOADER_LOCAL_WITH_VIDEOS = 99;

    private Context mContext;
    /**
     * City filter passed to the adapter; it keeps the all-cities label unless the loader arguments
     * carry a city under KEY_CITY.
     */
    private String mCity;
    private LocalVideoRecyclerViewAdapter mContentAdapter;
    private ViewRevealer mRevealer;

    LocalVideoLoaderCallback(Context context, LocalVideoRecyclerViewAdapter contentAdapter,
                             ViewRevealer revealer) {
        mContext = context;
        mContentAdapter = contentAdapter;
        mRevealer = revealer;
        mCity = "All Cities";
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
            case LOADER_LOCAL_WITH_VIDEOS:
                if(null == args || !args.containsKey(LocalVideoOverviewFragment.KEY_CITY)) {
                    mCity = "All Cities";
                } else {
                    mCity = args.getString(LocalVideoOverviewFragment.KEY_CITY);
                }
                if(null != mContext) {
                    // Queries the whole channel table with no projection, selection or sort order;
                    // after onDestroy the null context makes this method return null.
                    return new CursorLoader(mContext, LocalVideoChannelItem.CONTENT_URI, null, null, null, null);
                }
                break;
        }

        return null;
    }
    public void onDestroy() {
        mContext = null;
    }
    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch(loader.getId()) {
            case LOADER_LOCAL_WITH_VIDEOS:
                // A null, closed or empty cursor leaves the adapter and the progress views as they
                // are.
                if(null != data && !data.isClosed() && data.getCount() > 0) {
                    data.moveToFirst();
                    List<LocalVideoItemWrapper> wrappers = new ArrayList<>();
                    while(!data.isAfterLast()) {
                        LocalVideoChannelItem item = LocalVideoChannelItem.readFromCursor(data, null);

                        try {
                            // Any parse failure, including a NullPointerException, is logged and
                            // only this row's videos are lost; the loop still moves on to the next
                            // row.
                            List<LocalVideoItem> videoItems = LocalVideoItem.parseFromXml(item.xmlData);
                            for (LocalVideoItem videoItem : videoItems) {
                                wrappers.add(new LocalVideoItemWrapper(videoItem, item.city));
                            }
                        } catch (NullPointerException | ParserConfigurationException | SAXException | IOException e) {
                            e.printStackTrace();
                        }

                        data.moveToNext();
                    }

                    if (null != mRevealer) {
                        mRevealer.showView();
                    }

                    // Every parsed video from all rows goes to the adapter in one call, together
                    // with the city filter.
                    mContentAdapter.setLocalVideoItems(wrappers, mCity);
                }
                break;
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // NO OP
    }
}
