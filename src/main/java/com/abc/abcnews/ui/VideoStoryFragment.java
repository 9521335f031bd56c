/*
 * Shows a story video: it loads the item's video renditions from the content provider into a
 * playlist adapter and starts playback once loading completes. newInstance packs the news item,
 * position and section into the arguments; onCreateView reads the section back, and getAdCsid
 * takes its csid for ads. onActivityCreated starts the renditions loader, whose onLoadFinished
 * builds a fresh adapter, destroys the loader and calls onLoadingComplete. Playback starts only
 * when this is the current fragment and no cast session is connected, and a network error check
 * follows every load result.
 */
package com.abc.abcnews.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.video.VideoItemFragment;
import com.abc.abcnews.ui.video.VideoPlayerType;
import com.abc.abcnews.ui.video.VideoPlaylistAdapter;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.torlator.tools.Log;

import java.util.ArrayList;

public class VideoStoryFragment extends VideoItemFragment {

    private static final String TAG = VideoStoryFragment.class.getCanonicalName();

    /**
     * newInstance writes the section under this key and onCreateView reads it back.
     */
    protected static final String ARG_SECTION = "argSection";

    /**
     * The only loader id mVideoRenditionsCallbacks handles; any other id gets a null loader.
     */
    private static final int LOADER_VIDEO_RENDITIONS = 503;


    /**
     * Null until onCreateView runs, and stays null when the arguments hold no section.
     */
    private Section mSection;

    public static VideoStoryFragment newInstance(NewsItem item, int position, Section section) {

        VideoStoryFragment frag = new VideoStoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("argNewsItem", item);
        args.putInt("argPosition", position);
        args.putSerializable(ARG_SECTION, section);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns null while no section is known, otherwise the section's csid.
     */
    @Override
    protected String getAdCsid() {
        String csid = null;
        if (mSection != null) {
            csid = mSection.getCsid();
        }
        return csid;
    }


    protected LoaderManager.LoaderCallbacks<Cursor> mVideoRenditionsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            switch (id) {
                case LOADER_VIDEO_RENDITIONS:
                    // Rows match the item's numeric guid passed as a string argument and come back
                    // sorted by rendition_order; for example, longGuid 12345 gives news_item_guid
                    // = ? with "12345".
                    long guid = mNewsItem.longGuid;

                    String selection = "news_item_guid = ?";
                    String[] selectionArgs = new String[]{String.valueOf(guid)};

                    return new CursorLoader(getActivity(), VideoRendition.CONTENT_URI, null, selection,
                            selectionArgs, "rendition_order");

                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            if (cursor != null) {
                switch (loader.getId()) {
                    case LOADER_VIDEO_RENDITIONS:
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // Each finished load replaces any previous adapter, and rows are
                            // appended in cursor order.
                            mVideoPlaylistAdapter = new VideoPlaylistAdapter(
                                    getActivity(), 0, VideoStoryFragment.this, new ArrayList<VideoRendition>(),
                                    VideoPlayerType.VIDEO_ONLY_STORY);

                            while (!cursor.isAfterLast()) {
                                VideoRendition item = VideoRendition
                                        .readFromCursor(cursor, null);
                                Log.v(TAG, mNewsItem.getTitle() + " VideoRendition: "
                                        + item.getTitle());
                                mVideoPlaylistAdapter.addItem(item);
                                cursor.moveToNext();
                            }

                            // Destroying the loader after its first delivery stops later content
                            // changes from rebuilding the adapter; a recreated fragment starts it
                            // again from onActivityCreated.
                            getLoaderManager().destroyLoader(LOADER_VIDEO_RENDITIONS);

                            // once loading is completed, start showing
                            onLoadingComplete();

                            boolean chromecastConnected = false;

                            // Local playback starts only on the visible page, and only when
                            // casting is unsupported or the cast manager has no connected session.
                            if (AbcNewsUtil.isChromecastSupported(getActivity())
                                    && AbcCastManager.getInstance(getActivity().getApplicationContext()).getVideoCastManager().isConnected()) {
                                chromecastConnected = true;
                            }

                            if (isCurrentFragment() && !chromecastConnected) {
                                mVideoView.startPlayback();
                            }
                        }
                        break;
                }
            }

            // whether we have data or not, we should check to see if a
            // network error is preventing content from loading.
            checkNetworkAndDisplayError();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_VIDEO_RENDITIONS, null,
                mVideoRenditionsCallbacks);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Read after the base view is built; getAdCsid returns null before this point.
        mSection = (Section) getArguments().getSerializable(ARG_SECTION);
        return view;
    }

    @Override
    public void onChromecastVideoStarted(Bundle metaData) {
        super.onChromecastVideoStarted(metaData);

        // Only the current page shows the title from the cast library's title metadata key.
        if (isCurrentFragment()) {
            // update the video info
            mTitle.setText(metaData.getString("com.google.android.gms.cast.metadata.TITLE"));
        }
    }

    @Override
    public void onChromecastPlaylistFinished() {
        super.onChromecastPlaylistFinished();
    }


    /**
     * Starts the share flow for this item and records a sharing-initiated analytics event.
     */
    public void shareNewsItem() {
        NewsItemUtil.startShare(mNewsItem, getContext());
        OmnitureTracking.fireSharingInitiated();
    }

    /**
     * This fragment ignores ad playback and countdown notifications.
     */
    @Override
    public void notifyAdIsPlaying(boolean playing) {

    }

    @Override
    public void notifyCountDown(int countDownSeconds) {

    }
}
