/*
 * Loader callbacks that load the podcast list from the Podcast content URI and pass it to the
 * adapter. onCreateLoader builds the query, and onLoadFinished turns every cursor row into a
 * Podcast and replaces the adapter's list. onDestroy clears the adapter that onLoadFinished uses.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.table.Podcast;

import java.util.ArrayList;
import java.util.List;

public class ListenLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    private ListenRecyclerAdapter mAdapter;

    public ListenLoaderManager(final Context context, final ListenRecyclerAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Only LOADER_LISTEN is handled; any other id falls through to return null.
        switch (id) {
            case ListenPodcastListFragment.LOADER_LISTEN:
                String[] projection = null;
                // The projection holds the values of sProjectionMap in its key iteration order.
                // When the map is null the projection stays null, which asks the provider for all
                // columns.
                if (Podcast.sProjectionMap != null) {
                    projection = new String[Podcast.sProjectionMap.size()];
                    int i = 0;
                    for (String key : Podcast.sProjectionMap.keySet()) {
                        projection[i] = Podcast.sProjectionMap.get(key);
                        i++;
                    }
                }
                return new CursorLoader(mContext, Podcast.CONTENT_URI, projection, null, null, null);
        }
        return null;
    }


    public void onDestroy() {
        mContext = null;
        mAdapter.onDestroy();
        mAdapter = null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // A null cursor yields an empty list, which still goes to the adapter. An empty cursor
        // does too, because moveToFirst leaves it after the last row.
        final List<Podcast> podcasts = new ArrayList<>();

        if (data != null) {

            // start from the first, so iterate through all
            data.moveToFirst();

            while (!data.isAfterLast()) {
                Podcast podcast = new Podcast();
                // Each named column must be in the cursor, or getColumnIndexOrThrow throws
                // IllegalArgumentException. The projection therefore has to include all seven.
                podcast.setRef(data.getString(data.getColumnIndexOrThrow("ref")));
                podcast.setTitle(data.getString(data.getColumnIndexOrThrow("title")));
                podcast.setShortTitle(data.getString(data.getColumnIndexOrThrow("shortTitle")));
                podcast.setThumbnailUrl(data.getString(data.getColumnIndexOrThrow("thumbnailUrl")));
                podcast.setAdCsid(data.getString(data.getColumnIndexOrThrow("adCsid")));
                podcast.setAdKvPageType(data.getString(data.getColumnIndexOrThrow("adKvPageType")));
                podcast.setUrl(data.getString(data.getColumnIndexOrThrow("url")));

                podcasts.add(podcast);
                data.moveToNext();
            }
        }

        // The objects in this list have no assigned order since the cursor query has no specified order.
        mAdapter.setPodcasts(podcasts);
    }

    /**
     * Nothing is cleared on reset, so the adapter keeps the last list it was given.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {}


}
