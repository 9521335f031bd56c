/*
 * Loads one channel's stored episodes and hands them to the list adapter. onCreateLoader builds a
 * CursorLoader over PodcastEpisodeTable for the rows whose channel_ref equals mRef, ordered by
 * date. onLoadFinished turns each row into a PodcastEpisode and wraps the list in a fresh
 * PodcastChannel, using mChannel's title, description and thumbnail, then passes it to setChannel.
 * ListenChannelLoaderManager creates this object after reading the channel row and starts it under
 * LOADER_EPISODE.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastEpisode;
import com.abc.abcnews.data.table.PodcastEpisodeTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListenChannelEpisodeLoaderManager implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    private ListenChannelOverviewAdapter mAdapter;
    private String mRef;
    /**
     * Supplies only the channel's ref, title, description and thumbnail; its own episode list is
     * never read.
     */
    private PodcastChannel mChannel;

    public ListenChannelEpisodeLoaderManager(Context context, ListenChannelOverviewAdapter adapter, String ref, PodcastChannel channel) {
        mContext = context;
        mAdapter = adapter;
        mRef     = ref;
        mChannel = channel;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOADER_EPISODE yields a loader; any other id falls through and returns null.
        switch (id) {
            case ListenChannelOverviewFragment.LOADER_EPISODE:
                String[] projection = null;
                // With no projection map the projection stays null, which makes the query return
                // every column.
                if (PodcastEpisodeTable.sProjectionMap != null) {
                    projection = new String[PodcastEpisodeTable.sProjectionMap.size()];
                    int i = 0;
                    // Column order follows the map's iteration, which does not matter because
                    // onLoadFinished finds each column by name.
                    for (String columnName : PodcastEpisodeTable.sProjectionMap.keySet()) {
                        projection[i] = PodcastEpisodeTable.sProjectionMap.get(columnName);
                        i++;
                    }
                }
                // The rows are bound to mRef through the selection argument and sorted by the date
                // column in ascending order.
                return new CursorLoader(
                        mContext,
                        PodcastEpisodeTable.CONTENT_URI,
                        projection,
                        "channel_ref = ?",
                        new String[] { mRef },
                        "date"
                );
            default:
                // Invalid Id.
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<PodcastEpisode> episodes = new ArrayList<>();
        // A null cursor leaves the adapter untouched.
        if (data != null) {
            // On an empty cursor isAfterLast is already true, so the loop is skipped and the
            // channel is shown with no episodes.
            data.moveToFirst();
            while (!data.isAfterLast()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent;
                // date is read as epoch milliseconds and turned into a Date.
                PodcastEpisode episode = new PodcastEpisode(
                        data.getString(data.getColumnIndexOrThrow("guid")),
                        data.getString(data.getColumnIndexOrThrow("title")),
                        new Date(data.getLong(data.getColumnIndexOrThrow("date"))),
                        data.getString(data.getColumnIndexOrThrow("description")),
                        data.getString(data.getColumnIndexOrThrow("channel_ref")),
                        data.getString(data.getColumnIndexOrThrow("audio_file_url"))
                );
                episodes.add(episode);
                data.moveToNext();
            }
            PodcastChannel channel = new PodcastChannel(
                    mChannel.getRef(),
                    mChannel.getTitle(),
                    mChannel.getDescription(),
                    mChannel.getThumbnailUrl(),
                    episodes
            );
            // setChannel replaces the adapter's rows with a header followed by one row per
            // episode, so three cursor rows give four list items.
            mAdapter.setChannel(channel);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do
    }
}
