/*
 * Reads a channel's stored row as a fallback and chains on to the episode query. onCreateLoader
 * queries PodcastChannelTable for the row whose ref equals mRef. onLoadFinished builds a
 * PodcastChannel from the first row and restarts LOADER_EPISODE with a
 * ListenChannelEpisodeLoaderManager, which then fills the adapter. ListenChannelXmlCallback starts
 * this loader when the feed cannot be fetched or parsed.
 */
package com.abc.abcnews.ui.listen;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.table.PodcastChannelTable;

public class ListenChannelLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {

    private FragmentActivity mActivity;
    private ListenChannelOverviewAdapter mAdapter;
    private String mRef;

    public ListenChannelLoaderManager(FragmentActivity activity, ListenChannelOverviewAdapter adapter, String ref) {
        mActivity = activity;
        mAdapter = adapter;
        mRef     = ref;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Any id other than LOADER_CHANNEL gets a null loader.
            case ListenChannelOverviewFragment.LOADER_CHANNEL:
                String[] projection = null;
                if (PodcastChannelTable.sProjectionMap != null) {
                    projection = new String[PodcastChannelTable.sProjectionMap.size()];
                    int i = 0;
                    for (String columnName : PodcastChannelTable.sProjectionMap.keySet()) {
                        projection[i] = PodcastChannelTable.sProjectionMap.get(columnName);
                        i++;
                    }
                }
                // The projection is built as in the episode loader; there is no sort order, since
                // only the first row is read.
                return new CursorLoader(
                        mActivity,
                        PodcastChannelTable.CONTENT_URI,
                        projection,
                        "ref = ?",
                        new String[] { mRef },
                        null
                );
            default:
                // Invalid Id.
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor (isAfterLast is true with zero rows) starts no episode loader, so
        // the adapter keeps its rows.
        if (data != null && !data.isAfterLast()) {
            data.moveToFirst();
            String title = data.getString(data.getColumnIndexOrThrow("title"));
            String description = data.getString(data.getColumnIndexOrThrow("description"));
            String thumbnail = data.getString(data.getColumnIndexOrThrow("thumbnail_url"));
            // Episodes stay null here; the episode loader reads only this channel's metadata and
            // supplies the list itself.
            PodcastChannel channel = new PodcastChannel(mRef, title, description, thumbnail, null);

            // Create a new loader
            ListenChannelEpisodeLoaderManager listenChannelLoader = new ListenChannelEpisodeLoaderManager( mActivity, mAdapter, mRef, channel );
            // restartLoader drops any loader already registered under this id, so the new
            // callbacks with this ref take effect.
            mActivity.getSupportLoaderManager().restartLoader(ListenChannelOverviewFragment.LOADER_EPISODE, null, listenChannelLoader);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
