/*
 * Plays the videos of one weekend playlist channel. A loader queries
 * WeekendPlaylistVideoRenditionView rows for the channel id taken from the playlist URL; the rows
 * fill a new VideoPlaylistAdapter, and playback is then set up and resumed, with the Chromecast
 * state passed in. newInstance stores the news item, position, URL and ad csid as arguments, and
 * getAdCsid reads the ad csid back. The loader starts in onActivityCreated and is destroyed once
 * its first successful result has been used.
 */
package com.abc.abcnews.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.WeekendPlaylistVideoLoader;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRenditionView;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.ui.video.VideoItemFragment;
import com.abc.abcnews.ui.video.VideoPlayerType;
import com.abc.abcnews.ui.video.VideoPlaylistAdapter;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.tools.Log;

import java.util.ArrayList;

public class WeekendPlaylistVideoFragment extends VideoItemFragment implements LoaderManager.LoaderCallbacks<LoaderData> {
    private static final String TAG = WeekendPlaylistVideoFragment.class.getCanonicalName();

    /**
     * Loader id. It is the only id that onCreateLoader and onLoadFinished act on.
     */
    private static final int LOADER_WEEKEND_PLAYLIST_VIDEOS = 801;
    private WeekendPlaylistVideoLoader mWeekendPlaylistVideoLoaderData;

    private BaseLoader weekendPlaylistVideoLoader;

    public static WeekendPlaylistVideoFragment newInstance(NewsItem newsItem, int position, String url, String adCsid) {
        WeekendPlaylistVideoFragment fragment = new WeekendPlaylistVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("argNewsItem", newsItem);
        args.putInt("argPosition", position);
        args.putString("argUrl", url);
        args.putString("argAdCsid", adCsid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ad state and countdown updates are ignored in this fragment.
     */
    @Override
    public void notifyAdIsPlaying(boolean adIsPlaying) { }

    @Override
    public void notifyCountDown(int countdown) { }

    @Override
    protected String getAdCsid() {
        String adCsid = null;
        Bundle args = getArguments();

        // Returns null when there are no arguments or the ad csid key is absent.
        if (null != args && args.containsKey("argAdCsid")) {
            adCsid = args.getString("argAdCsid");
        }

        return adCsid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(LOADER_WEEKEND_PLAYLIST_VIDEOS, null, this);
    }

    @Override
    public void onChromecastConnectionChanged(boolean connected) {
        super.onChromecastConnectionChanged(connected);
    }

    @Override
    public void onChromecastVideoStarted(Bundle data) {
        super.onChromecastVideoStarted(data);

        // Shows the title from the Cast metadata bundle. A missing title key gives null text.
        mTitle.setText(data.getString("com.google.android.gms.cast.metadata.TITLE"));
    }

    @Override
    public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(getActivity());

        switch (id) {
            case LOADER_WEEKEND_PLAYLIST_VIDEOS: {
                // A missing config is only logged, and the loader is still created.
                if (mainConfig == null) {
                    Log.e(TAG, "no web config");
                }
                // The channel id parsed from mPlaylistUrl fills the single "channel_id=?"
                // placeholder of the query.
                String channelId = WeekendPlaylistVideoLoader.getChannelId(mPlaylistUrl);
                mWeekendPlaylistVideoLoaderData = new WeekendPlaylistVideoLoader(mPlaylistUrl, getActivity(), WeekendPlaylistVideoRenditionView.CONTENT_URI, null, "channel_id=?", new String[]{channelId}, null);
                weekendPlaylistVideoLoader = new BaseLoader(getActivity(), mWeekendPlaylistVideoLoaderData, true);
                return weekendPlaylistVideoLoader;
            }
        }
        // Any other loader id gets null.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
        // A failed result returns early and leaves the loader registered, so nothing is built.
        if (!data.isSuccess()) {
            return;
        }

        switch (loader.getId()) {
            case LOADER_WEEKEND_PLAYLIST_VIDEOS: {
                if (data.isSuccess()) {
                    Cursor cursor = data.getResultData(Cursor.class);
                    if (cursor != null && !cursor.isClosed()) {

                    	// On an empty cursor, moveToFirst fails and isAfterLast is already true,
                    	// so the adapter stays empty but playback setup still runs.
                    	cursor.moveToFirst();
                        mVideoPlaylistAdapter = new VideoPlaylistAdapter(getActivity(), 0, this, new ArrayList<>(), VideoPlayerType.VIDEO_ONLY_STORY);
                        while (!cursor.isAfterLast()) {
                            WeekendPlaylistVideoRenditionView rendition = WeekendPlaylistVideoRenditionView.readFromCursor(cursor);
                            mVideoPlaylistAdapter.addItem(rendition);
                            cursor.moveToNext();
                        }
                        // Destroying the loader here means this result is not delivered again.
                        getLoaderManager().destroyLoader(LOADER_WEEKEND_PLAYLIST_VIDEOS);

                        // all of the content this fragment needs has been loaded
                        onLoadingComplete();

                        // mVideoView is cleared just before setupVideoView runs with the adapter
                        // built above.
                        mVideoView = null;
                        setupVideoView();

                        boolean chromecastConnected = false;
                        AbcCastManager castManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
                        // The check short-circuits, so getVideoCastManager is reached only when
                        // Chromecast is supported. connected stays false otherwise.
                        if (AbcNewsUtil.isChromecastSupported(getActivity()) && castManager.getVideoCastManager().isConnected()) {
                            chromecastConnected = true;
                        }
                        resumePlayback(chromecastConnected);
                    }
                }
            }
            // The case above falls through to here, and this branch only breaks.
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {
    }

}
