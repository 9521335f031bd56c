/*
 * Shows a news story whose header image can turn into an inline video player, with a
 * call-to-action bar that starts playback and a drop-down list of further videos. A cursor loader
 * reads the story's renditions, and populateVideo makes the first one current, builds the playlist
 * adapter from the rest and shows the bar. Tapping the bar or the image runs startVideoPlayback,
 * which either queues the videos on a connected cast session or asks VideoItemUtil for URLs that
 * come back through playVideo. Sticky scroll callbacks shrink and dock the header, and
 * mIsVideoShowing, guarded in the click paths by a shared lock object, records whether the player
 * is open.
 */
package com.abc.abcnews.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.abc.abcnews.R;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.comscore.AbcStreamingTagManager;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.eventbus.RxEventBus;
import com.abc.abcnews.eventbus.events.VideoOverlayServiceStopEvent;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.EventActivityTracker;
import com.abc.abcnews.ui.video.VideoActionPlayBackControls;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.video.VideoPlayerType;
import com.abc.abcnews.ui.video.VideoPlaylistRecyclerViewAdapter;
import com.abc.abcnews.ui.views.AnimateReorderRecyclerListView;
import com.abc.abcnews.ui.views.RoundedImageView;
import com.abc.abcnews.ui.views.StickyScrollView;
import com.abc.abcnews.ui.views.VideoPlaylistRecyclerViewLinearLayoutManager;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.VideoItemUtil;
import com.abc.abcnews.views.IntegratedVideoView;
import com.torlator.images.ir.BRImageRunnable;
import com.torlator.tools.NetworkTools;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.torlator.ui.video.BRMediaController;
import com.torlator.ui.video.model.VideoClosedCaptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the playlist adapter's click and reorder callbacks, the video view's listener and the
 * URL loader's callback, so the adapter, the player and VideoItemUtil all report back into this
 * one object.
 */
public class WatchAndReadStoryFragment extends BaseStoryFragment implements
        VideoPlaylistRecyclerViewAdapter.IViewHolderClicks,
        BRIntegratedVideoViewListener, VideoItemUtil.PlayVideoCallbackI,
        VideoPlaylistRecyclerViewAdapter.ReorderAnimationI {

    public static final int ANIMATION_DURATION = 200;

    /**
     * Id of the cursor loader that reads renditions; the loader is destroyed under this id once a
     * non-null cursor has been handled.
     */
    private static final int LOADER_VIDEO_RENDITIONS = 1;

    private static final String TAG = "SCROLLING_ANIMATION";
    
    /**
     * SharedPreferences key recording that the scroll-to-watch hint has already been shown;
     * scrollToWatchVisibility reads and writes it.
     */
    private static final String WAS_WATCH_AND_READ_SHOWN = "was_watch_and_read_shown";
    /**
     * Horizontal offset passed to scrollBy in onVideoStopEvent, so that scroll moves only
     * vertically.
     */
    private final int X_SCROLL_DEFAULT_VALUE = 0;

    @Bind(R.id.video_cta_bar)
    View mVideoCtaBar;
    @Bind(R.id.play_button_video_time)
    TextView mPlayButtonVideoTimeTextView;
    /**
     * Position within the playlist run. onVideoComplete increments it and stops once it reaches
     * the number of renditions; onVideoStarted sets it from a tapped item;
     * setChromecastVideoPlaylist reads it as the first adapter position to queue. Several
     * lifecycle paths reset it to 0.
     */
    private int mIndex = 0;
    /**
     * Screen size from setupSizes; only y is read, as the total height from which
     * getWatchMoreLayoutHeight subtracts the other views.
     */
    private Point mScreenSize;
    @Bind(R.id.scroll_watch_and_read)
    LinearLayout mScrollToWatchAndRead;
    @Bind(R.id.video_container)
    RelativeLayout mVideoContainer;
    @Bind(R.id.chromecast_items_container)
    View mChromecastContainer;
    /**
     * scrollY from the previous sticky callback. The listener compares it with the new value, so
     * body padding is pushed only while scrollY keeps growing.
     */
    private int previousYscrolling;

    /**
     * Consumes back only while the local video is playing: it stops the video, folds the playlist,
     * returns to portrait and hides the player, then returns true. In every other case it returns
     * false, leaving the back press to the activity.
     */
    protected BaseActivity.BackPressedListener mBackPressListener = new BaseActivity.BackPressedListener() {
        @Override
        public boolean handleBack() {
            boolean result = false;
            if (mVideoView != null && mVideoView.isVideoPlaying()) {
                stopVideo();
                closeWatchMoreDrawer(false);
                preparePortraitMode();
                animateOutVideo();
                result = true;
            }
            return result;
        }
    };
    /**
     * Renditions for this story in rendition_order, or null until the loader finishes. Index 0 is
     * the lead video, whose duration and title the bar shows; a size above 1 enables the
     * watch-more list.
     */
    private ArrayList<VideoRendition> mVideoRenditions;
    private LoaderManager.LoaderCallbacks<Cursor> mVideoLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Selects the renditions whose news_item_guid equals this story's long guid,
                    // sorted by rendition_order, so position 0 is the lead video. mNewsItem must
                    // be set; startLoaders only starts this loader when it is.
                    return new CursorLoader(getActivity(),
                            VideoRendition.CONTENT_URI,
                            null,
                            "news_item_guid = ?",
                            new String[] {String.valueOf(mNewsItem.longGuid)},
                            "rendition_order");
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // A null cursor leaves mVideoRenditions and the video UI as they were.
                    // Otherwise every row is read into a new list, the UI is built, and the loader
                    // is destroyed so later changes to the content do not rebuild the list.
                    if (cursor != null) {
                        // On an empty cursor, isAfterLast is already true after moveToFirst, so
                        // the list stays empty and populateVideo hides the bar.
                        cursor.moveToFirst();
                        mVideoRenditions = new ArrayList<>();
                        while (!cursor.isAfterLast()) {
                            VideoRendition videoRendition = VideoRendition.readFromCursor(cursor, null);
                            mVideoRenditions.add(videoRendition);
                            cursor.moveToNext();
                        }
                        populateVideo();
                        getLoaderManager().destroyLoader(LOADER_VIDEO_RENDITIONS);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> cursorLoader) {
                    // Nothing to do.
                }
            };
    /**
     * Set by stopVideo so that the pause which follows is reported to the streaming tag manager as
     * a stop rather than a pause. It is cleared when playback starts, completes or stops, or when
     * that pause has been handled.
     */
    private boolean mVideoWasStopped = false;
    /**
     * Overlay of action buttons placed in the player's action container; it is rebuilt each time
     * the player controls show, and the previous overlay is destroyed first.
     */
    private VideoActionPlayBackControls mVideoActionPlayBackControls;

    // click listener for close to stop the video and close the player
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the listener's own monitor and then the video-showing lock, which
            // startVideoPlayback also holds, so a close and a start cannot interleave on
            // mIsVideoShowing.
            synchronized (this) {
                synchronized (mIsVideoShowingSynchronizer) {
                    stopChromecastVideo();
                    onVideoStopEvent();
                }
            }
        }
    };
    private View.OnClickListener mCTAClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // this needs to be synchronized
            synchronized (this) {
                // startVideoPlayback takes the video-showing lock itself, so that lock is nested
                // inside this listener's monitor.
                startVideoPlayback();
            }
        }
    };

    @Bind(R.id.video_watch_and_read)
    View mVideoWatchAndRead;
    @Bind(R.id.video_playlist)
    AnimateReorderRecyclerListView mVideoPlaylistRecyclerView;
    @Bind(R.id.video_cta)
    View mVideoCtaContainer;
    @Bind(R.id.video_thumbnail_container)
    View mVideoThumbContainer;
    @Bind(R.id.video_thumbnail)
    RoundedImageView mVideoThumbnail;
    @Bind(R.id.video_play_icon)
    View mVideoPlayIcon;
    @Bind(R.id.video_close)
    View mVideoClose;
    @Bind(R.id.video_title)
    TextView mVideoTitle;
    @Bind(R.id.video_up_next)
    View mVideoUpNext;
    @Bind(R.id.video_watch_more)
    TextView mVideoWatchMore;

    @Bind(R.id.drop_shadow)
    View mDropShadow;

    @Bind(R.id.video_title_container)
    LinearLayout mVideoTitleContainer;

    /**
     * Lock object shared by startVideoPlayback and the close listener around their checks and
     * changes of mIsVideoShowing.
     */
    private Object mIsVideoShowingSynchronizer = new Object();
    /**
     * True while the player area is open for local or cast playback. animateInVideo,
     * playVideoFullscreen and startVideoPlayback set it; animateOutVideo and resetViews clear it.
     * Most layout branches depend on it.
     */
    private boolean mIsVideoShowing;
    /**
     * This flag and the one below hold the values seen at the last state change; isStateChanged
     * compares them with the current pair to detect a change in either.
     */
    private boolean mIsVideoShowingLastState = false;
    private boolean mIsStickingLastState = false;
    private boolean mIsCtaShowing;
    /**
     * When true, loadVideo requests device URLs and playVideo plays locally even while a cast
     * session is connected.
     */
    private boolean mForceNotChromecast;
    /**
     * Remaining fallback URLs for the current video. playVideo and onVideoError remove from the
     * front as each URL is tried, so the list only shrinks.
     */
    private List<String> mUrlPlaylist;
    /**
     * Video that is loaded or about to play. It is kept out of the playlist adapter, which holds
     * only the other videos.
     */
    private VideoItem mCurrentRendition;
    /**
     * Adapter position of a tapped playlist item, or -1 when none; onVideoStarted turns it into
     * mIndex and resets it to -1.
     */
    private int mPositionSelected = -1;

    private VideoPlaylistRecyclerViewAdapter mVideoPlaylistAdapter;

    /**
     * Full measured height of the image wrapper, read after the first layout. It is the upper
     * bound and the alpha reference while the wrapper shrinks; it stays 0 until measured.
     */
    private int mNewsItemImageWrapperHeight;
    /**
     * True when the last sticky update came from a non-zero scroll, or after onVideoStopEvent.
     * While true, the sticky listener calls updateStickyState on every callback, not only on state
     * changes.
     */
    private boolean isScrollingAnimation;
    /**
     * Full measured height of the video container, read after layout. It is also the span of
     * sticky offsets over which the docking animation runs, and the distance scrolled back when
     * closing while docked.
     */
    private int mVideoContainerHeight;
    /**
     * Height of the breaking-news bar, subtracted from the playlist space only while that bar is
     * visible.
     */
    private int mWatchLiveHeight;
    private int mActionBarHeight;

    SharedPreferences sharedPrefs;

    /**
     * Bar height in pixels for 67.5 dp, used only while the page is docked and no video is
     * showing; see animateInCta.
     */
    private int mCtaBarHeightDuringDocking;

    /**
     * Bar height in pixels for 55 dp, used in every other state.
     */
    private int mCtaBarHeightDuringPlayback;

    public WatchAndReadStoryFragment() {
    }

    /**
     * Creates a new instance of the fragment. This should be used instead of calling the constructor directly.
     * This allows for Android to reliably recreate the Fragment later if it needs to by accessing the Bundle
     * of arguments supplied to it.
     *
     * @param arguments The arguments to instantiate the Fragment with. This Bundle should have been built via
     *                  {@link #getStoryArguments(android.os.Bundle, com.abc.abcnews.data.table.NewsItem, int, Section)}
     *                  in order to support proper sharing.
     * @return The constructed fragment.
     */
    public static WatchAndReadStoryFragment newInstance(NewsItem newsItem, int position, Section section, Bundle arguments) {
        WatchAndReadStoryFragment fragment = new WatchAndReadStoryFragment();
        fragment.setArguments(getStoryArguments(arguments, newsItem, position, section));
        return fragment;
    }

    /**
     * Returns false only when no video view has been found yet and no video is showing.
     * setupVideoView uses it so its wiring runs once, and onResume uses it to recognise a page
     * whose player has not been set up.
     */
    private boolean isVideoViewInitalizedOrVideoShowing() {
        // safety and nullcheck for after activity has been destroyed but fragment is out of pager, accessing position
        if (mVideoView == null && !mIsVideoShowing) {
            return false;
        }
        return true;
    }

    /**
     * True only for a valid position whose host is the pager activity and which that activity
     * reports as already viewed; any other host gives false.
     */
    private boolean hasFragmentBeenViewedPreviously(int position) {
        FragmentActivity activity = getActivity();
        return (position > -1 && activity instanceof NewsItemPagerActivity
                && ((NewsItemPagerActivity) activity).hasPositionBeenViewed(position));
    }

    private void logScrollingDebug(String s){
        Log.d(TAG, s);
    }

    /**
     * When casting is supported, closes the player if another activity owns the cast session, or
     * if nothing is playing remotely and no video is showing here; in those cases it returns true.
     * The host must be a BaseCastActivity for the cast to succeed.
     */
    protected boolean closeDrawerIfChromecastInactive() {
        if (AbcNewsUtil.isChromecastSupported(getActivity())) {
            AbcCastManager castManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
            BaseCastActivity activity = (BaseCastActivity) getActivity();
            BaseCastActivity currentCastActivity = castManager.getCurrentCastActivity();
            if ((currentCastActivity != activity && currentCastActivity != null)
                    || (!castManager.isRemoteMediaPlaying() && !mIsVideoShowing)) {
                onVideoStopEvent();
                return true;
            }
        }
        return false;
    }

    @Override
    public void displayNewsItem() {
        super.displayNewsItem();
        // Re-applies the duration label's margins after the base class has laid out the story.
        setVideoLengthTextViewMargins();
    }

    private boolean wasScrollToWatchAndReadShown() {
        return sharedPrefs.getBoolean(WAS_WATCH_AND_READ_SHOWN, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    private boolean saveWatchAndReadWasShown(boolean watchAndReadShown) {
        return sharedPrefs.edit().putBoolean(WAS_WATCH_AND_READ_SHOWN, watchAndReadShown).commit();
    }

    /**
     * Shows the bar only while the fragment is attached, not being removed and online. Its height
     * depends on docking: while the scroll view is sticking and no video is showing it takes the
     * taller docking height, and in every other case the playback height.
     */
    private void animateInCta() {
        if (!isDetached() && !isRemoving() && getActivity() != null && NetworkTools.isNetworkConnected(getActivity())) {
            mIsCtaShowing = true;
            if (mVideoCtaBar != null) {
                mVideoCtaBar.setVisibility(View.VISIBLE);
                if (mScrollView.isCurrenltySticking()) {
                    setVideoLayout(mVideoCtaBar,
                            mIsVideoShowing ? mCtaBarHeightDuringPlayback : mCtaBarHeightDuringDocking);
                } else {
                    setVideoLayout(mVideoCtaBar, mCtaBarHeightDuringPlayback);
                }
            }
        }
    }

    /**
     * Opens the container at a height the aspect-ratio helper derives from the root's measured
     * width, then switches the bar to its playback look with the close button visible and shows
     * the bare title.
     */
    private void animateInVideo() {
        // only animate in when this is the current page and the video is not already showing
        if (!isCurrentFragment() || mIsVideoShowing) {
            return;
        }
        mIsVideoShowing = true;
        mVideoContainer.setVisibility(View.VISIBLE);

        int videoHeight = AbcNewsUtil.getHeightBasedOnAspectRatio(mRoot.getMeasuredWidth());
        ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
        params.height = videoHeight;
        mVideoContainer.setLayoutParams(params);

        setCtaForPlayback(View.VISIBLE);
        updateVideoTitlePrefix(false);
    }

    private void animateOutVideo() {
        animateOutVideo(false);
    }

    /**
     * With force true, the container is hidden even when this page is not current or no video is
     * marked as showing. The flag is cleared before the views change, so the title reset below
     * already sees the closed state.
     */
    private void animateOutVideo(boolean force) {
        // don't try to animate anything out unless forced or the video is showing on the current page
        if (!force && (!isCurrentFragment() || !mIsVideoShowing)) {
            return;
        }
        mIsVideoShowing = false;

        resetVideoTitle();
        if (mVideoContainer != null) {
            mVideoContainer.setVisibility(View.INVISIBLE);

            // In landscape, the scroll view and bar are made visible again and the cast view is
            // closed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mScrollView.setVisibility(View.VISIBLE);
                mVideoCtaBar.setVisibility(View.VISIBLE);
                closeChromecastView();
            }

            // Restores the bar's click listener, which startVideoPlayback removes while a video is
            // showing.
            mVideoCtaBar.setOnClickListener(mCTAClickListener);
        }

    }

    /**
     * Folds the playlist back: the CTA container returns to wrap-content, the list is hidden and
     * the arrow points down in the current theme. Runs when there is more than one rendition, or
     * when forced and the list view exists.
     */
    private void closeWatchMoreDrawer(boolean force) {
        if (((mVideoPlaylistRecyclerView != null) && force) || hasWatchMoreVideos()) {
            setVideoContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mVideoPlaylistRecyclerView != null) {
                mVideoPlaylistRecyclerView.setVisibility(View.GONE);
            }

            int watchMoreArrowDrawableId = AbcNewsUtil.isDarkThemeEnabled(getActivity()) ?
                    R.drawable.ic_down_arrow_dark : R.drawable.ic_down_arrow;
            if (mVideoWatchMore != null) {
                mVideoWatchMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, watchMoreArrowDrawableId, 0);
            }
        }
    }

    /**
     * Duration of the lead rendition as the rendition reports it, or 0 when no renditions are
     * loaded.
     */
    private int getVideoLengthValue() {
        int length = 0;
        if (AbcNewsUtil.isNotEmpty(mVideoRenditions)) {
            length = mVideoRenditions.get(0).getVideoDuration();
        }
        return length;
    }

    /**
     * Space left for the playlist: screen height minus the video container, the bar, the
     * watch-more row, the action bar, the breaking-news bar when shown and a 25 dp allowance. For
     * example, a 1920 px screen with 608, 150, 120 and 168 px and a 66 px allowance, with no
     * breaking news, leaves 808 px. The caller ignores results of zero or less.
     */
    private int getWatchMoreLayoutHeight() {
        int videoContainerHeight = mVideoContainer.getHeight();
        int watchMoreHeight = mVideoCtaBar.getHeight();
        int videoTitleHeight = mVideoWatchMore.getHeight();

        boolean hasBreakingNews = false;
        if (getActivity() instanceof BaseActivity) {
            hasBreakingNews = ((BaseActivity) getActivity()).isBreakingNewsVisible();
        }

        int actionBarHeight = mActionBarHeight;
        int watchLiveHeight = hasBreakingNews ? mWatchLiveHeight : 0;
        int toolbarShadowOffset = AbcNewsUtil.getPixelsForDPValue(getContext(), 25);
        int totalValuesInPixels = videoContainerHeight + watchMoreHeight
                + videoTitleHeight + watchLiveHeight + actionBarHeight + toolbarShadowOffset;

        return mScreenSize.y - totalValuesInPixels;
    }

    private boolean hasVideoContainer() {
        return mVideoContainer != null;
    }

    /**
     * A null list and an empty list both count as no video; hasVideoContent is its exact negation.
     */
    public boolean isVideoNotAvailable() {
        return mVideoRenditions == null || mVideoRenditions.size() == 0;
    }

    private boolean hasVideoContent() {
        return mVideoRenditions != null && mVideoRenditions.size() > 0;
    }

    /**
     * More than one rendition means the other videos can be listed under watch more.
     */
    private boolean hasWatchMoreVideos() {
        return (mVideoRenditions != null && mVideoRenditions.size() > 1);
    }

    /**
     * Only acts when there are videos to list, so on single-video stories the row keeps whatever
     * visibility populateVideo gave it.
     */
    private void hideWatchMoreViews() {
        if (hasWatchMoreVideos()) {
            mVideoWatchMore.setVisibility(View.GONE);
            closeWatchMoreDrawer(false);
        }
    }

    public void hideDropShadow() {
        if (mDropShadow != null) {
            mDropShadow.setVisibility(View.GONE);
        }
    }

    public void loadVideo(VideoItem videoItem) {
        loadVideo(videoItem, false);
    }

    /**
     * Makes videoItem current, retitles the bar, resets the player layout, picks the seek mode and
     * asks VideoItemUtil for URLs. Does nothing for a null item or when this page is not current,
     * so mCurrentRendition keeps its previous value in those cases.
     */
    public void loadVideo(VideoItem videoItem, boolean forceNotChromecast) {
        if (videoItem == null || !isCurrentFragment()) {
            return;
        }

        mCurrentRendition = videoItem;
        mForceNotChromecast = forceNotChromecast;
        updateTitle(videoItem.getTitle());

        String csid = null;
        if (mSection != null) {
            csid = mSection.getCsid();
        }

        // Gives the player new RelativeLayout params of width 16 and height 9 pixels, replacing
        // whatever params it had, and sets the cast view back to its portrait size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(16, 9);
        mVideoView.setLayoutParams(params);
        AbcNewsUtil.adjustChromcastPlayerSize(true, mChromecastContainer, getActivity());


        // Items without a processed URL allow free seeking; items with one use the seek-to-buffer
        // mode.
        if (TextUtils.isEmpty(videoItem.getProcessedUnicornUrl())) {
            mVideoView.setSeekToType(BRMediaController.SeekToType.ENABLED);
        } else {
            mVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);
        }

        AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());

        boolean isChromecastSupported = AbcNewsUtil.isChromecastSupported(getActivity());
        // URLs are requested for casting only when a session is connected and local play is not
        // forced.
        boolean isChromecastConnected = isChromecastSupported
                && abcCastManager.getVideoCastManager().isConnected();

        try {
            // The URLs come back through playVideo, which this fragment implements. An IOException
            // shows the video error popup and ends the load here.
            VideoItemUtil.initUrlPlaylist(csid, mCurrentRendition, isChromecastConnected && !mForceNotChromecast, this);
        } catch (IOException e) {
            e.printStackTrace();
            onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, true);
            return;
        }

        updateVideoItemShareIntent(videoItem);
        
        // Only renditions carry analytics data, so other VideoItem types skip the tracking calls.
        if (videoItem instanceof VideoRendition) {
            VideoRendition videoRendition = (VideoRendition) videoItem;

            // record this for analytics
            EventActivityTracker.recordEvent(getActivity(), videoRendition.videoRenditionAnalytics);
            BlueKaiTracking.parseAndSendBlueKaiAnalytics(videoRendition.videoRenditionAnalytics);
        }
    }

    /**
     * Set from the player's ad callbacks; while it is true, the non-watch title takes the
     * coming-up prefix.
     */
    private boolean isAdCurrentlyPlaying;

    @Override
    public void notifyAdComplete() {
        // Content playback starts after the ad, so the stop flag is cleared and the tag manager is
        // told to play content for the current guid.
        mVideoWasStopped = false;
        AbcStreamingTagManager.getInstance().playVideoContentForId(mCurrentRendition.getGuid(), true);
    }

    @Override
    public void notifyAdIsPlaying(boolean isPlaying) {
        isAdCurrentlyPlaying = isPlaying;
        updateVideoTitlePrefix(false);
    }

    @Override
    public void notifyCountDown(int countDownSeconds) {
    }

    /**
     * Completes docking, but only when the last recorded state was sticking. The image and the
     * container collapse to zero height, the shadow shows, the bare title returns, and the bar
     * takes its thumbnail-and-play look.
     */
    private void onStickyAnimationEnd() {
        if (mIsStickingLastState) {
            mVideoContainer.setVisibility(View.INVISIBLE);
            updateWrapperAnimationHeightAndAlpha(0);
            updateVideoContainerHeight(0);
            showDropShadow();
            updateVideoTitlePrefix(false);
            setCtaForStickyState();
        }
    }

    /**
     * Sizes the image wrapper and the container from the scroll delta; each helper clamps its own
     * value to its range.
     */
    private void onStickyImageAnimation(int scrollY) {
        updateWrapperAnimationHeightAndAlpha(updateImageWrapperAnimationValue(scrollY));
        updateVideoContainerHeight(updateVideoContainerAnimationValue(scrollY));
    }

    /**
     * Restores both views to their measured full heights and resets the body's top padding to the
     * margin dimension.
     */
    private void onUnStickImageAnimation() {
        updateWrapperAnimationHeightAndAlpha(mNewsItemImageWrapperHeight);
        updateVideoContainerHeight(mVideoContainerHeight);
        updateMarginForStoryLayout(0, true);
    }

    /**
     * Hides the container and shadow, shows the watch prefix and brings the bar back to its idle
     * look with close gone; body padding is left unchanged because the delta is 0.
     */
    private void onUnstickyAnimationEnd() {
        if (mVideoContainer != null) {
            mVideoContainer.setVisibility(View.INVISIBLE);
            hideDropShadow();
            updateVideoTitlePrefix(true);
            updateMarginForStoryLayout(0, false);
            setCtaForPlayback(View.GONE);
        }
    }

    /**
     * Used for landscape starts: marks the player as showing, hides the thumbnail and play icon,
     * shows close, then switches to the fullscreen layout.
     */
    private void playVideoFullscreen() {
        mIsVideoShowing = true;
        mVideoContainer.setVisibility(View.VISIBLE);
        mVideoPlayIcon.setVisibility(View.GONE);
        mVideoThumbnail.setVisibility(View.GONE);
        mVideoClose.setVisibility(View.VISIBLE);
        prepareLandscapeMode(); //This makes it so the video fills the whole screen in landscape mode
    }

    /**
     * Builds the video UI once renditions arrive; with none it hides the bar and shadow. Otherwise
     * it marks the image frame as sticky, shows the lead video's duration, makes it current with
     * the watch prefix, loads the thumbnail and builds the adapter. That adapter is empty for a
     * single rendition, so mVideoPlaylistAdapter is set in both cases when its views exist.
     */
    private void populateVideo() {
        if (isVideoNotAvailable()) {
            // no renditions loaded, so hide the CTA bar
            if (mVideoCtaBar != null) {
                mVideoCtaBar.setVisibility(View.GONE);
            }
            hideDropShadow();
            return;
        }

        updateStickyView();
        setNewsItemImageCreditVisible(View.GONE);
        mPlayButtonVideoTimeTextView.setVisibility(View.VISIBLE);
        mPlayButtonVideoTimeTextView.setText(AbcNewsUtil.getFormattedVideoDuration(getVideoLengthValue()));

        // Set first video as the current
        mCurrentRendition = mVideoRenditions.get(0);
        updateVideoTitlePrefix(true);

        // The rendition's thumbnail only decides whether the thumbnail view shows; the picture
        // itself is loaded from the story's image URL.
        if (mCurrentRendition.getThumbnail() == null && mVideoThumbnail != null) {
            mVideoThumbnail.setVisibility(View.GONE);
        } else if (mVideoThumbnail != null && mNewsItem != null) {
            mVideoThumbnail.setVisibility(View.VISIBLE);
            getImage(mNewsItem.getImageUrl(), mVideoThumbnail, new BRImageRunnable(mVideoThumbnail));
        }

        if (mVideoRenditions.size() > 1) {
            setupPlaylist();
        } else {
            if (mVideoWatchMore != null) {
                mVideoPlaylistAdapter = new VideoPlaylistRecyclerViewAdapter(
                        this, new ArrayList<VideoItem>(), VideoPlayerType.VIDEO_ONLY_STORY);
                mVideoWatchMore.setVisibility(View.GONE);
                closeWatchMoreDrawer(false);
            }
        }

        // animate layout changes of the root
        LayoutTransition transition = new LayoutTransition();
        ((LinearLayout) mRoot).setLayoutTransition(transition);

        // The bar starts in its idle look with close gone; animateInCta then decides whether it
        // shows and at what height.
        if (mVideoCtaContainer != null) {
            mVideoCtaContainer.setVisibility(View.VISIBLE);
            setCtaForPlayback(View.GONE);
            animateInCta();
        }
    }

    /**
     * Returns the title to the lead rendition's title and hides the up-next marker; only the
     * current page is changed.
     */
    private void resetVideoTitle() {
        if (mVideoRenditions != null && mVideoRenditions.size() > 0 && isCurrentFragment()) {
            updateTitle(mVideoRenditions.get(0).title);
            mVideoUpNext.setVisibility(View.GONE);
        }
    }

    /**
     * The first VISIBLE request shows the hint and stores the flag, and every later VISIBLE
     * request becomes GONE. Other values pass straight through, and every VISIBLE request writes
     * the flag again.
     */
    private void scrollToWatchVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (wasScrollToWatchAndReadShown()) {
                visibility = View.GONE;
            }
            saveWatchAndReadWasShown(true);
        }
        mScrollToWatchAndRead.setVisibility(visibility);
    }
    
    /**
     * Builds the queue handed to the cast layer: the current video first, then adapter items from
     * position index on. For example, with a current video, 4 adapter items and index 0, the array
     * has 5 slots: the current video, then items 0 to 3. The count is kept at least one, so the
     * current video always has a slot.
     */
    private void setChromecastVideoPlaylist(int index) {
        boolean currentRtnExists = mCurrentRendition != null;
        int startIndex = currentRtnExists ? 1 : 0;

        // The adapter is created in populateVideo, so a call before renditions load only logs and
        // returns.
        if (mVideoPlaylistAdapter == null) {
            Log.e("SCROLLING_ANIMATION", "The videoPlaylistAdapter should not be null, but is.");
            return;
        }

        int remainingItems = mVideoPlaylistAdapter.getItemCount() + startIndex - index;
        // Determine size; Need to make sure we have at least 1 to be able to contain the mCurrent;
        if (remainingItems < 1) {
            remainingItems = 1;
            index = 0;
        }
        VideoItem[] videoItems = new VideoItem[remainingItems];
        if (currentRtnExists) {
            videoItems[0] = mCurrentRendition;
        }

        while (index < mVideoPlaylistAdapter.getItemCount()) {
            if (index < mVideoPlaylistAdapter.getItemCount()) {
                videoItems[startIndex] = mVideoPlaylistAdapter.getVideoItemAtPosition(index);
            }
            ++index;
            ++startIndex;
        }

        String csid = "";
        if (mSection != null) {
            csid = mSection.getCsid();
        }
        // The queue is only handed over while this page is current, so pages kept in the pager do
        // not replace the cast queue.
        if (isCurrentFragment()) {
            setChromecastVideoItems(videoItems, csid, true, false);
        }
    }

    /**
     * Bar look during playback: play icon, thumbnail and watch-and-read label hidden, close button
     * set as given.
     */
    private void setCtaForPlayback(int closeVisibility) {
        mVideoPlayIcon.setVisibility(View.GONE);
        updateVideoThumbNailVisibility(View.GONE);
        mVideoClose.setVisibility(closeVisibility);
        mVideoWatchAndRead.setVisibility(View.GONE);
    }

    /**
     * Bar look while docked without playback: thumbnail, play icon and label shown. Close is
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setCtaForStickyState() {
        mVideoClose.setVisibility(View.INVISIBLE);
        updateVideoThumbNailVisibility(View.VISIBLE);
        mVideoPlayIcon.setVisibility(View.VISIBLE);
        mVideoWatchAndRead.setVisibility(View.VISIBLE);
    }

    private void setVideoLayout(View view, int height) {
        if (view == null) {
            return;
        }
        // The view's existing params are edited and set back, so the new height is applied on the
        // next layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Sets 20 dp margins on every side of the duration label; the params must be
     * MarginLayoutParams or the cast fails.
     */
    private void setVideoLengthTextViewMargins() {
        ViewGroup.MarginLayoutParams playButtonVideoTimeTextViewLayoutParams = (ViewGroup.MarginLayoutParams) mPlayButtonVideoTimeTextView.getLayoutParams();
        int margin = AbcNewsUtil.getPixelsForDPValue(getContext(), 20);
        playButtonVideoTimeTextViewLayoutParams.setMargins(margin, margin, margin, margin);
        mPlayButtonVideoTimeTextView.setLayoutParams(playButtonVideoTimeTextViewLayoutParams);
    }

    /**
     * Caches the action bar size, the breaking-news bar height and the screen size for
     * getWatchMoreLayoutHeight. Runs in onCreateView, before the playlist can be opened.
     */
    private void setupSizes() {
        mActionBarHeight = AbcNewsUtil.getActionBarSize(getContext());
        mWatchLiveHeight = getResources().getDimensionPixelSize(R.dimen.breaking_news_bar_height);
        mScreenSize = AbcNewsUtil.getScreenHeight(getContext());
    }

    /**
     * One-time wiring of the player listener, the bar, close and watch-more clicks, the sticky
     * scroll listener and the two bar heights. It is skipped once the player has been found or a
     * video is showing.
     */
    private void setupVideoView() {
        // safety and nullcheck for after activity has been destroyed but fragment is out of pager, accesing position
        if (isVideoViewInitalizedOrVideoShowing()) {
            return;
        }

        // find the video view
        if (mVideoView == null) {
            mVideoView = (IntegratedVideoView) mRoot.findViewById(R.id.video);
        }

        mVideoView.setSeekToType(BRMediaController.SeekToType.SEEK_TO_BUFFER);
        // listener for video clicked and error etc..
        mVideoView.setIntegrateVideoViewListener(this);

        mVideoCtaBar.setOnClickListener(mCTAClickListener);

        mVideoClose.setOnClickListener(mCloseClickListener);
        mVideoWatchMore.setOnClickListener(mWatchMoreClickListener);

        // add sticky listener
        mScrollView.setStickyScrollViewListener(mStickyStrollViewListener);

        // cta bar heights for dynamic layering
        mCtaBarHeightDuringDocking = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67.5f,
                getResources().getDisplayMetrics());
        mCtaBarHeightDuringPlayback = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
                getResources().getDisplayMetrics());
    }

    private void showDropShadow() {
        if (mDropShadow != null) {
            mDropShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only in portrait does the button become visible; in landscape it keeps its visibility. In
     * dark theme its background is also switched.
     */
    private void showWatchMoreButton() {
        if (hasWatchMoreVideos()) {
            if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
                mVideoWatchMore.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_background));
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mVideoWatchMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Under the lock, a call while a video is already showing does nothing. The bar's click
     * listener is removed until animateOutVideo or resetViews restores it. With a connected cast
     * session the cast view replaces the player; otherwise the local player starts from position
     * 0. The cast queue is set in both cases. Finally the sticky listener is called with scroll 0,
     * so the layout follows the new state at once.
     */
    private void startVideoPlayback() {
        // lock the current set bit to be checked
        synchronized (mIsVideoShowingSynchronizer) {
            if (!mIsVideoShowing) {
                mVideoCtaBar.setOnClickListener(null);
                if (mScrollView.isCurrenltySticking()) {
                    showWatchMoreButton();
                }

                // loadVideo decides from the cast state whether URLs are requested for casting or
                // for the device, so it runs before the branches below.
                loadVideo(mCurrentRendition);

                boolean isChromecastSupported = AbcNewsUtil
                        .isChromecastSupported(getActivity());
                if (isChromecastSupported) {
                    AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
                    VideoCastManager manager = abcCastManager.getVideoCastManager();
                    if (manager.isConnected()) {
                        animateInVideo();
                        mChromecastContainer.setVisibility(View.VISIBLE);
                        mVideoView.setVisibility(View.GONE);
                        setChromecastVideoPlaylist(mIndex);
                    } else {
                        setChromecastVideoPlaylist(mIndex);
                        mLastVideoPosition = 0;
                        playVideoInPlayer();
                    }
                } else {
                    setChromecastVideoPlaylist(mIndex);
                    mLastVideoPosition = 0;
                    playVideoInPlayer();
                }
                mIsVideoShowing = true;
                mStickyStrollViewListener.onStickyScroll(mScrollView.isCurrenltySticking(), 0);
            }
        }
    }

    /**
     * Pauses and seeks to 0, setting the stop flag first so that onVideoPaused reports a stop.
     * While attached, it also lets the screen dim again and folds the playlist.
     */
    private void stopVideo() {
        if (mVideoView != null) {
            mVideoWasStopped = true;
            mVideoView.pausePlayback();
            mVideoView.getVideoPlayer().seekTo(0);
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                closeWatchMoreDrawer(true);
            }
        }
    }

    /**
     * This udates the alphas of the different views based on the scroll position and the target layout size.
     *
     * @param currentValue Current "value" of the layout.
     * @param startValue   target dimension. Basically, this is the target it's animating to
     *                     At these values, the alpha value will be either fully opaque or fully hidden
     */
    private void updateAlphaForView(View view, int startValue, int currentValue) {
        // Alpha maps the height ratio into the range 0.5 to 1, so the view never drops below half
        // opacity, while the time label uses the squared ratio and fades faster. At 300 of 600 px
        // the view gets 0.75 and the label 0.25. A start value of 0, before measurement, skips the
        // update.
        if (startValue > 0 && view != null) {

            float alphaValueForImage = ((float) currentValue / (float) startValue);
            view.setAlpha((alphaValueForImage + 1) / 2);

            // Animate the alpha value for the play button time text view differently, so it fades out faster
            mPlayButtonVideoTimeTextView.setAlpha(alphaValueForImage * alphaValueForImage);
        }
    }

    /**
     * Returns the wrapper's next height for a scroll delta. A result below 0 completes docking and
     * returns 0; one above full height returns full height. Anything in between also shifts the
     * body padding by the delta and runs the undocked ending. For example, 400 px with a delta of
     * -150 gives 250.
     */
    private int updateImageWrapperAnimationValue(int delta) {
        if (mNewsItemImageWrapper != null) {
            // A negative height means MATCH_PARENT or WRAP_CONTENT, so it is first replaced by the
            // measured full height to allow arithmetic.
            if (mNewsItemImageWrapper.getLayoutParams().height < 0) {
                updateLayoutHeight(mNewsItemImageWrapper, mNewsItemImageWrapperHeight);
            }

            int finalWrapperAnimatedHeight = mNewsItemImageWrapper.getLayoutParams().height + delta;
            if (finalWrapperAnimatedHeight < 0) {
                onStickyAnimationEnd();
                return 0;
            } else if (finalWrapperAnimatedHeight > mNewsItemImageWrapperHeight) {
                return mNewsItemImageWrapperHeight; // Last possible value
            } else {
                updateMarginForStoryLayout(delta, false);
                onUnstickyAnimationEnd();
                return finalWrapperAnimatedHeight;
            }
        }
        return 0;
    }

    /**
     * Only ViewGroups are resized; any other view passed in is left unchanged.
     */
    private void updateLayoutHeight(View view, int newValue) {
        if (view instanceof ViewGroup) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = newValue;
            view.setLayoutParams(params);
        }
    }

    /**
     * Method to update the marging top
     *
     * @param delta Indicating the direction for the value to be added
     */
    private void updateMarginForStoryLayout(int delta, boolean shouldReset) {
        // Padding grows by the negated delta but never drops below the top-margin dimension, and a
        // reset sets it to exactly that value. With padding 100 and margin 40, a delta of 30 gives
        // 70, while a delta of 80 gives 20, which is raised to 40.
        int maxValue = (int) getResources().getDimension(R.dimen.story_body_top_margin);
        if (shouldReset) {
            mNewsItemBody.setPadding(0, maxValue, 0, 0);
        } else {
            if (mNewsItemBody != null) {
                //Have to multiply by -1 since the delta is negative if scrolling down
                int newPadding = mNewsItemBody.getPaddingTop() + (delta * -1);
                if (newPadding < maxValue) {
                    newPadding = maxValue;
                }
                mNewsItemBody.setPadding(0, newPadding, 0, 0);
            }
        }
    }

    /**
     * While a video shows, docking shows watch more and the shadow and hides the hint, and
     * undocking does the reverse; the container stays visible with the playback bar. Without a
     * video, a non-zero scroll animates the header, and a zero scroll jumps straight to the end
     * state. The bar is refreshed at the end in both cases.
     */
    private void updateStickyState(boolean isSticking, int scrollY) {
        // if the video is showing but the state is changed, update watch more
        // accordingly
        if (mIsVideoShowing) {
            if (isSticking) {
                showWatchMoreButton();
                scrollToWatchVisibility(View.GONE);
                showDropShadow();
            } else {
                hideWatchMoreViews();
                scrollToWatchVisibility(View.VISIBLE);
                hideDropShadow();
            }
            setCtaForPlayback(View.VISIBLE);
            mVideoContainer.setVisibility(View.VISIBLE);
            updateVideoTitlePrefix(false);
        } else {
            // Remembered for the sticky listener, which keeps calling this method while scrolling
            // is animating.
            isScrollingAnimation = (scrollY != 0);

            if (isSticking) {
                if (isScrollingAnimation) {
                    //While the layout isn't FULLY sticked animate
                    if (mScrollView.getStickyViewOffset() <= 0 && mScrollView.getStickyViewOffset() >= (mVideoContainerHeight * -1)) {
                        onStickyImageAnimation(scrollY);

                    } else if (mScrollView.getStickyViewOffset() > 0) {
                        onUnstickyAnimationEnd();

                    } else if (mScrollView.getStickyViewOffset() < (mVideoContainerHeight * -1)) {
                        onStickyAnimationEnd();
                    }
                } else {
                    onStickyAnimationEnd();
                }
            } else {
                setCtaForPlayback(View.GONE);
                if (isScrollingAnimation) {
                    onUnStickImageAnimation();
                    updateVideoTitlePrefix(true);
                } else {
                    onUnstickyAnimationEnd();
                }
            }
        }

        animateInCta();
    }

    /**
     * The tag is set before the notification so the scroll view sees the frame's new attribute
     * when it is notified.
     */
    private void updateStickyView() {
        // mark the image frame as a non-constant sticky view
        mNewsItemImageFrame.setTag("sticky-nonconstant");
        mScrollView.notifyStickyAttributeChanged();
    }

    private void updateTitle(CharSequence title) {
        mVideoTitle.setText(title);
    }

    /**
     * Moves the item to the top of the adapter. With a connected cast session, it then replaces
     * the remote queue after the current item with every adapter item in the new order, each
     * converted to a bundle with its analytics string attached. An empty adapter sends nothing.
     */
    @Override
    public void updateVideoOrder(VideoItem videoItem) {
        mVideoPlaylistAdapter.moveToTop(videoItem);
        if (AbcNewsUtil.isChromecastSupported(getActivity())) {
            AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
            if (abcCastManager.getVideoCastManager().isConnected()) {
                ArrayList<Bundle> bundles = new ArrayList<>();

                String csid = null;
                if (mSection != null) {
                    csid = mSection.getCsid();
                }

                for (int i = 0; i < mVideoPlaylistAdapter.getItemCount(); i++) {
                    VideoItem thisItem = mVideoPlaylistAdapter.getVideoItemAtPosition(i);
                    Bundle bundle = Utils
                            .mediaInfoToBundle(AbcNewsUtil.processVideoItem(
                                    thisItem, csid, "video/mp4", false));
                    String analytics = thisItem.getVideoRenditionAnalytics();
                    bundle.putString("abc_news_analytics", analytics);
                    bundles.add(bundle);
                }
                if (bundles.size() > 0) {
                    AbcCastManager.getInstance(getActivity()).replaceQueueAfterCurrent(bundles);
                }
            }
        }
    }

    /**
     * Same clamp as for the image wrapper, applied to the container: the result stays between 0
     * and the measured full height. For example, 600 px with a delta of -700 gives 0.
     */
    private int updateVideoContainerAnimationValue(int delta) {
        if (mVideoContainer != null) {
            if (mVideoContainer.getLayoutParams().height < 0) {
                updateLayoutHeight(mVideoContainer, mVideoContainerHeight);
            }

            int finalVideoContainerHeight = mVideoContainer.getLayoutParams().height + delta;
            if (finalVideoContainerHeight < 0) {
                return 0;
            } else if (finalVideoContainerHeight > mVideoContainerHeight) {
                return mVideoContainerHeight;
            } else {
                return finalVideoContainerHeight;
            }
        }
        return 0;
    }

    private void updateVideoContainerHeight(int newValue) {
        if (mVideoContainer != null) {
            updateLayoutHeight(mVideoContainer, newValue);
        }
    }

    private void updateVideoThumbNailVisibility(int newValue) {
        if (mVideoThumbnail != null) {
            mVideoThumbnail.setVisibility(newValue);
        }
    }

    /**
     * Three title forms: with watch, the watch prefix, the pipe and the title, passed through
     * Html.fromHtml so markup in the strings renders; during an ad, the coming-up prefix instead;
     * otherwise the plain title. Nothing changes when no renditions are loaded.
     */
    private void updateVideoTitlePrefix(boolean watch) {
        // Only update the title when there is video content
        if (hasVideoContent()) {
            if (watch) {
                updateTitle(Html.fromHtml(getString(R.string.watch_title_for_watch_and_read)
                        + " " + getString(R.string.watch_and_read_pipe)
                        + " " + mCurrentRendition.getTitle()));
            } else {
                if (isAdCurrentlyPlaying) {
                    updateTitle(Html.fromHtml(getString(R.string.watch_title_for_watch_and_read_coming_up)
                            + " " + getString(R.string.watch_and_read_pipe)
                            + " " + mCurrentRendition.getTitle()));
                } else {
                    updateTitle(mCurrentRendition.getTitle());
                }
            }
        }
    }

    private void updateWrapperAnimationHeightAndAlpha(int newValue) {
        if (mNewsItemImageWrapper != null) {
            updateLayoutHeight(mNewsItemImageWrapper, newValue);
            updateAlphaForView(mNewsItemImageWrapper, mNewsItemImageWrapperHeight, newValue);
        }
    }

    /**
     * Swaps the watch-more arrow and the bar, title, list and button colours for dark or light
     * theme after the base theme is applied.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        int watchMoreArrowDrawableId = AbcNewsUtil.isDarkThemeEnabled(getActivity()) ?
                R.drawable.ic_down_arrow_dark : R.drawable.ic_down_arrow;
        if (hasVideoContainer()) {
            mVideoWatchMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, watchMoreArrowDrawableId, 0);
        }
        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            mVideoCtaBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_background));
            mVideoTitle.setTextColor(Color.WHITE);
            mVideoWatchMore.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_background));
            mVideoWatchMore.setTextColor(Color.WHITE);
            if (mVideoPlaylistRecyclerView != null) {
                mVideoPlaylistRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_background));
            }
        } else {
            mVideoCtaBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.watch_and_read_background));
            mVideoTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            mVideoWatchMore.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            if (mVideoPlaylistRecyclerView != null) {
                mVideoPlaylistRecyclerView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the visible page reacts, so pages the pager keeps alive do not change their layout.
        if (isCurrentFragment()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VideoCastManager castManager = ((BaseCastActivity) getActivity()).getCastManager();
                // stay in portrait unless a video is playing locally or on a connected cast device
                if ((!mVideoView.isVideoPlaying() || !mIsVideoShowing)
                        && (castManager == null || !castManager.isConnected() || !mIsVideoShowing)) {
                    preparePortraitMode();
                } else {
                    prepareLandscapeMode();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                preparePortraitMode();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates and binds mRoot, so the list setup and size lookups below can
        // use the bound views.
        super.onCreateView(inflater, container, savedInstanceState);

        setupVideoPlaylistUI();

        sharedPrefs = getContext().getSharedPreferences("abc_news", Context.MODE_PRIVATE);
        setupSizes();

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Stops playback before teardown. If the stop flag is still set afterwards, onVideoPaused
        // did not handle it, so the tag manager is stopped directly.
        stopVideo();
        if (mVideoWasStopped) {
            AbcStreamingTagManager.getInstance().stop();
        }
        if (mVideoActionPlayBackControls != null) {
            mVideoActionPlayBackControls.destroyView(getContext());
        }

        clearViewListener(mVideoWatchMore);
        clearViewListener(mVideoClose);
        clearViewListener(mVideoCtaBar);
        clearVideoView();

        // Release listeners and views
        mBackPressListener = null;
        mWatchMoreClickListener = null;
        mCloseClickListener = null;
        mCTAClickListener = null;
        mVideoCtaContainer = null;
        mVideoThumbContainer = null;
        mVideoThumbnail = null;
        mVideoContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onExitFullscreenRequested() {
        // Undoes onFullscreenRequested: scrolling is re-enabled and portrait is requested before
        // the portrait layout is restored.
        mScrollView.setScrollingEnabled(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preparePortraitMode();
    }

    @Override
    public void onFullscreenRequested() {
        // Page scrolling is locked while fullscreen, and sensor landscape lets either landscape
        // direction be used.
        mScrollView.setScrollingEnabled(false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        prepareLandscapeMode();

    }

    @Override
    protected void onNewsItemImageClicked() {
        // With video content, the image acts as a play button and posts an event stopping the
        // overlay service; otherwise the base behaviour runs.
        if (hasVideoContent()) {
            startVideoPlayback();
            RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());
        } else {
            super.onNewsItemImageClicked();
        }
    }

    @Override
    public void onPagedAway() {
        super.onPagedAway();
        if (isAdded()) {
            if (hasVideoContent()) {
                // Local playback is stopped unless media is playing remotely, and the views are
                // reset 400 ms later on the handler.
                if (!AbcNewsUtil.isChromecastSupported(getActivity())
                        || !AbcCastManager.getInstance(getActivity().getApplicationContext()).isRemoteMediaPlaying()) {
                    stopVideo();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetViews();
                        }
                    }, 400);
                }
            }
            // Without a connected session, the cast manager's stored bundles are emptied so this
            // page's queue is not reused.
            if (AbcNewsUtil.isChromecastSupported(getActivity())) {
                AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
                if (!abcCastManager.getVideoCastManager().isConnected()) {
                    abcCastManager.setMediaBundles(new ArrayList<Bundle>(), new ArrayList<String>());
                }
            }
        }
    }

    @Override
    public void onPagedTo(boolean fromButtonClick) {
        super.onPagedTo(fromButtonClick);
        if (isCurrentFragment()) {
            closeDrawerIfChromecastInactive();
            if (getActivity() != null && AbcNewsUtil.isChromecastSupported(getActivity())) {
                setupChromecastListener();
            }
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }

            // The back handler is registered only when the page becomes current, and mIndex
            // restarts the playlist run.
            registerBackPressedListener(mBackPressListener);
            mIndex = 0;

            // Resumes a video that was showing when the page was left, reloading its URLs, unless
            // casting is playing.
            if (hasVideoContainer() && mIsVideoShowing && !mIsChromecastPlaying) {
                loadVideo(mCurrentRendition);
                mVideoView.startPlayback();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // set these to correct states
        if (mVideoContainer != null) {
            // A showing video is paused and its paused state is remembered for onResume; otherwise
            // the player is fully stopped and the views reset.
            if (mIsVideoShowing) {
                mIsPlaybackPaused = mVideoView.getVideoPlayer().isPaused();
                mVideoView.pausePlayback();
            } else {
                stopVideo();
                resetViews();
                animateOutVideo();
            }
        }
        if (isCurrentFragment()) {
            mIndex = 0;
            if (AbcNewsUtil.isChromecastSupported(getActivity())) {
                removeChromecastListener();
                AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
                if (!abcCastManager.getVideoCastManager().isConnected()) {
                    abcCastManager.setMediaBundles(new ArrayList<Bundle>(), new ArrayList<String>());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isChromecastEnabled = AbcNewsUtil.isChromecastSupported(getActivity());
        boolean isCastConnected = isChromecastEnabled
                && AbcCastManager.getInstance(getActivity().getApplicationContext()).getVideoCastManager().isConnected();
        closeDrawerIfChromecastInactive();
        // For a page without a player that the user has viewed before, the bar is shown again in
        // its idle look.
        if (!isVideoViewInitalizedOrVideoShowing()) {

            if (hasFragmentBeenViewedPreviously(getPositionInPager())) {
                // always open CTA bar in resume
                setCtaForPlayback(View.GONE);
                animateInCta();
            }
        }

        if (isCurrentFragment()) {
            if (isChromecastEnabled) {
                setupChromecastListener();
                if (!mIsVideoShowing) {
                    closeWatchMoreDrawer(false);
                    if (mVideoContainer != null) {
                        animateOutVideo();
                    }
                }
                AbcCastManager manager = AbcCastManager.getInstance(getActivity());
                // With a cast session, the remote media's title is matched case-insensitively
                // against the playlist to pick mCurrentRendition. Any failure in this lookup is
                // caught, and the current item is kept.
                if (manager.isCastConnected() && mVideoPlaylistAdapter != null) {
                    try {
                        MediaInfo info = manager.getVideoCastManager().getRemoteMediaInformation();
                        String title = info.getMetadata().getString(
                                MediaMetadata.KEY_TITLE);
                        for (int i = 0; i < mVideoPlaylistAdapter.getItemCount(); ++i) {
                            VideoItem item = mVideoPlaylistAdapter.getVideoItemAtPosition(i);
                            if (item.getTitle().equalsIgnoreCase(title)) {
                                mCurrentRendition = item;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Playback resumes only when a video is showing and it was not paused before onPause.
            if (mIsVideoShowing && !mIsPlaybackPaused) {
                resumePlayback(isCastConnected);
            }
        }
    }

    /**
     * onVideoComplete() - fired by the video view when video play back
     * completes
     */
    @Override
    public void onVideoComplete() {
        // reset the video last position
        mVideoWasStopped = false;
        // Advances the playlist: the finished video moves to the end of the adapter, and the
        // adapter's first item becomes current and is removed from it. Playback continues while
        // mIndex is below the rendition count; with 3 renditions, the third completion makes
        // mIndex 3 and closes the player.
        mLastVideoPosition = 0;
        AbcStreamingTagManager.getInstance().stop();
        ++mIndex;
        if (mVideoPlaylistAdapter != null) {
            mVideoPlaylistAdapter.moveToEnd(mCurrentRendition);
            mCurrentRendition = mVideoPlaylistAdapter.getVideoItemAtPosition(0);
            mVideoPlaylistAdapter.remove(mCurrentRendition);
        }

        // if the Index is between the bounds, play it
        if ((mIndex < mVideoRenditions.size()) && (mCurrentRendition != null)) {
            loadVideo(mCurrentRendition);
            mVideoView.startPlayback();
        } else {
            // reset index
            mIndex = 0;
            onVideoStopEvent();
        }
    }

    /**
     * onVideoError() - fired by the video play back if an error happens
     */
    @Override
    public void onVideoError(final int frameworkError, int implementationError, boolean didStart) {
        // An error before the video started tries the next remaining URL. Each URL is removed
        // when used, so it is tried at most once. When none are left, the error popup is shown
        // and confirming it advances the playlist as if the video had completed.
        if (!didStart && !mUrlPlaylist.isEmpty()) {
            mVideoView.loadVideo(Uri.parse(mUrlPlaylist.remove(0)));
            mVideoView.startPlayback();
        } else {
            // The cast requires the host to be a BaseActivity; confirming the popup treats the
            // failed video as completed.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showVideoErrorPopup(frameworkError, implementationError, new BaseActivity.OnDialogButtonPressed() {
                @Override
                public void onPositiveButtonPressed() {
                    onVideoComplete();
                }
            });
        }
    }

    @Override
    public void onVideoPaused() {
        // A pause caused by stopVideo ends the tag session and clears the flag; any other pause
        // only pauses the session.
        if (mVideoWasStopped) {
            mVideoWasStopped = false;
            AbcStreamingTagManager.getInstance().stop();
        } else {
            AbcStreamingTagManager.getInstance().pause();
        }
    }

    /**
     * onVideoStarted() - fired by the video play back when the video starts
     */
    @Override
    public void onVideoStarted() {
        // Posts the event that stops the overlay service, warns about data use and starts content
        // tagging with the ad duration. In landscape it also switches to the fullscreen layout.
        RxEventBus.getInstance().postEvent(new VideoOverlayServiceStopEvent());
        warnUserAboutDataUsage();
        mVideoWasStopped = false;
        AbcStreamingTagManager.getInstance().playContentForId(
                mCurrentRendition.getGuid(), mCurrentRendition.getAdDuration(), mVideoView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prepareLandscapeMode();
        }
        mVideoView.setAudioClickListener(getActivity(), false);
        // Each time the controls show, the previous action overlay is destroyed and a new one is
        // built for the current video.
        mVideoView.setOnPlayerControlShownListener(new BRMediaController.OnPlayerControlsShownListener() {
            @Override
            public void onPlayerControlsShown() {
                if (mVideoActionPlayBackControls != null) {
                    mVideoActionPlayBackControls.destroyView(getContext());
                }

                mVideoActionPlayBackControls = new VideoActionPlayBackControls(
                        mVideoView.getActionContainer());
                mVideoActionPlayBackControls.updatePlaybackControls(getActivity(), mCurrentRendition, mNewsItem);
            }
        });
        // this keeps video from dimming inside of fragment
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A tapped playlist item turns into its position plus one; for example, tapping position 1
        // sets mIndex to 2, so completion continues from there.
        if (mPositionSelected != -1) {
            mIndex = mPositionSelected + 1;
        }
        mPositionSelected = -1;
    }

    /**
     * Full close: stops cast and local playback, folds and hides watch more and re-enables
     * scrolling. When docked, the page scrolls up by the container height; otherwise the image
     * returns to full height. The sticky state is then recomputed with scroll 0, and
     * isScrollingAnimation is set so the next scroll callback runs updateStickyState again.
     */
    protected void onVideoStopEvent() {
        closeChromecastView();
        stopVideo();
        closeWatchMoreDrawer(true);
        animateOutVideo();
        hideWatchMoreViews();
        mScrollView.setScrollingEnabled(true);
        // scroll back by the video container height when docked
        if (mScrollView.isCurrenltySticking()) {
            mScrollView.scrollBy(X_SCROLL_DEFAULT_VALUE, -1 * mVideoContainerHeight);
        } else {
            updateWrapperAnimationHeightAndAlpha(mNewsItemImageWrapperHeight);
        }
        updateStickyState(mScrollView.isCurrenltySticking(), 0);
        isScrollingAnimation = true;
    }

    /**
     * onVideoStopped() - fired by the video play back when they hit the back /
     * stop button
     */
    @Override
    public void onVideoStopped() {
        // Ends tagging and clears the cast manager's media bundles when the user stops playback
        // from the player.
        mVideoWasStopped = false;
        AbcStreamingTagManager.getInstance().stop();

        // clear the chromecast playlist too
        AbcCastManager.getInstance(getActivity().getApplicationContext()).clearMediaBundles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isCurrentFragment()) {
            registerBackPressedListener(mBackPressListener);
        }

        // Heights are read in posted runnables, which run after layout when the measured sizes are
        // valid. Until then both stay 0, and the alpha and clamp helpers see no full height.
        mNewsItemImageWrapper.post(new Runnable() {
            @Override
            public void run() {
                if (mNewsItemImageWrapper != null) {
                    mNewsItemImageWrapperHeight = mNewsItemImageWrapper.getMeasuredHeight();
                }
            }
        });

        if (hasVideoContainer()) {
            mVideoContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoContainer != null) {
                        mVideoContainerHeight = mVideoContainer.getMeasuredHeight();
                    }
                }
            });
        }

        // Listeners are wired after the views are bound and the measurements are queued.
        setupVideoView();
    }

    /**
     * click listener for viewholder item
     *
     * @param position position of the clicked item in the playlist
     */
    @Override
    public void onViewHolderItemClicked(int position) {
        // Swaps the tapped item with the current one: the current video is appended to the
        // adapter, and the item at position is taken out and loaded. Because the current video was
        // not in the adapter and goes to the end, position still points at the tapped item.
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        mPositionSelected = position;
        // Add current video
        final VideoItem currentRendition = mCurrentRendition;
        mVideoPlaylistAdapter.moveToEnd(currentRendition);

        // Set the video
        mCurrentRendition = mVideoPlaylistAdapter.getVideoItemAtPosition(position);
        mVideoPlaylistAdapter.remove(mCurrentRendition);

        loadVideo(mCurrentRendition);
        updateTitle(mCurrentRendition.getTitle());
        mIndex = 0;

        // With a connected cast session the cast view replaces the player; otherwise local
        // playback starts from 0. The queue is set in both cases.
        if (isCurrentFragment()
                && AbcNewsUtil.isChromecastSupported(getActivity())
                && AbcCastManager.getInstance(getActivity().getApplicationContext()).getVideoCastManager().isConnected()) {
            animateInVideo();
            mChromecastContainer.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            setChromecastVideoPlaylist(mIndex);
        } else {
            setChromecastVideoPlaylist(mIndex);
            mLastVideoPosition = 0;
            mVideoView.startPlayback();
        }
    }

    /**
     * what gets called back from the video loader.
     *
     * @param urlPlaylist the playlist of urls to sequentially play for cloud failover.
     */
    @Override
    public void playVideo(List<String> urlPlaylist, final VideoClosedCaptions captions) {
        // Stores the URLs; with a connected cast session and no forced local play, it returns,
        // since the video plays remotely. Otherwise, on the UI thread, the first URL is dropped
        // when resuming from a saved position and more than one remains. The next URL is then
        // loaded with captions and seeked to the saved position.
        mUrlPlaylist = urlPlaylist;
        if (getActivity() != null) {
            AbcCastManager abcCastManager = AbcCastManager.getInstance(getActivity().getApplicationContext());
            boolean isChromecastSupported = AbcNewsUtil.isChromecastSupported(getActivity());
            boolean isChromecastConnected = isChromecastSupported
                    && abcCastManager.getVideoCastManager().isConnected();

            // Do not attempt to play video on the device if chromecast is enabled and connected.
            if (isChromecastConnected && !mForceNotChromecast) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUrlPlaylist.size() > 1 && mLastVideoPosition > 0) {
                        mUrlPlaylist.remove(0);
                    }
                    if (mUrlPlaylist.size() > 0) {

                        // set up the closed captioning
                        mVideoView.setVideoClosedCaptions(captions);
                        // start playing the video
                        mVideoView.loadVideo(Uri.parse(mUrlPlaylist.remove(0)));
                        // set the last video position saved
                        mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
                    }
                }
            });
        }
    }

    protected void playVideoInPlayer() {
        // In landscape the video opens fullscreen straight away; in portrait it opens inline. Both
        // seek to mLastVideoPosition before starting.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playVideoFullscreen();
            mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
            mVideoView.startPlayback();
        } else {
            // let the system choose the orientation so the user can rotate to landscape
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            animateInVideo();
            mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
            mVideoView.startPlayback();
        }
    }

    /**
     * Fullscreen layout: the container fills its parent, the story header, title row and close
     * button are hidden, backgrounds turn black, and the cast view takes its landscape size. The
     * view changes run before the activity checks, so a finishing activity still gets them, but
     * not the action bar, breaking-news or paging changes.
     */
    @Override
    public void prepareLandscapeMode() {
        super.prepareLandscapeMode();

        // hide all the important views from view
        hideSystemUi();

        ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoContainer.setLayoutParams(params);

        setTopViewsVisibility(View.GONE);

        // background is now black
        mRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        mNewsItemImageFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        mVideoCtaBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        mVideoTitleContainer.setVisibility(View.GONE);
        mVideoClose.setVisibility(View.GONE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // move the remote play button
        AbcNewsUtil.adjustChromcastPlayerSize(false, mChromecastContainer, getActivity());

        closeWatchMoreDrawer(false);

        // this is to kill breaking news if present.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getSupportActionBar().hide();

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideBreakingNews(false, true);
        }

        if (activity instanceof NewsItemPagerActivity) {
            ((NewsItemPagerActivity) activity).disablePaging();
        }
    }

    /**
     * Reverses prepareLandscapeMode: white backgrounds, portrait cast size, scroll view, title
     * row, close button and header shown, and the default system UI flags restored. If the
     * activity is finishing, it stops before the action bar, fullscreen flag, breaking news and
     * paging are restored.
     */
    @Override
    public void preparePortraitMode() {
        super.preparePortraitMode();
        // turn the background white
        mRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // adjust the chrome cast
        AbcNewsUtil.adjustChromcastPlayerSize(true, mChromecastContainer, getActivity());
        mRoot.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        mNewsItemImageFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        mVideoCtaBar.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.watch_and_read_background));
        mVideoTitleContainer.setVisibility(View.VISIBLE);
        mVideoClose.setVisibility(View.VISIBLE);

        setTopViewsVisibility(View.VISIBLE);

        mRoot.setSystemUiVisibility(mDefaultSystemUiVisibilityFlags);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getSupportActionBar().show();

        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // show breaking news again
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showBreakingNews(true);
        }

        if (activity instanceof NewsItemPagerActivity) {
            ((NewsItemPagerActivity) activity).enablePaging();
        }

        showSystemUI();
    }

    /**
     * Marks the player as closed, folds the playlist and gives the bar back its click listener; it
     * only logs and returns when the fragment is not attached.
     */
    public void resetViews() {
        if (!isAdded()) {
            Log.e("SCROLLING_ANIMATION", "Cannot resetViews(). Fragment not attached to Activity");
            return;
        }

        mIsVideoShowing = false;

        closeWatchMoreDrawer(false);

        mVideoCtaBar.setOnClickListener(mCTAClickListener);
    }

    /**
     * Shows or hides the story's title, authors and top metadata; any of them that is absent is
     * skipped.
     */
    public void setTopViewsVisibility(int visibility) {
        if (mNewsItemTitleTextView != null) {
            mNewsItemTitleTextView.setVisibility(visibility);
        }
        if (mNewsItemAuthorsTextView != null) {
            mNewsItemAuthorsTextView.setVisibility(visibility);
        }
        if (mNewsItemTopMetadataLayout != null) {
            mNewsItemTopMetadataLayout.setVisibility(visibility);
        }
    }

    /**
     * Writes the height into the CTA container's existing params object; no setLayoutParams call
     * follows here.
     */
    public void setVideoContainerHeight(int height) {
        if (mVideoCtaContainer != null) {
            ViewGroup.LayoutParams params = mVideoCtaContainer.getLayoutParams();
            params.height = height;
        }
    }

    /**
     * Builds the adapter from all renditions except the one at mIndex, which becomes current. An
     * out-of-range mIndex or missing renditions leave everything unchanged. The list starts hidden
     * until watch more is tapped.
     */
    public void setupPlaylist() {
        if (mVideoRenditions == null || mVideoRenditions.size() <= mIndex || mIndex < 0) {
            return;
        }

        ArrayList<VideoItem> playlist = new ArrayList<>();

        // Set the video
        mCurrentRendition = mVideoRenditions.get(mIndex);

        // prepare the videopalyer for adapter
        playlist.addAll(mVideoRenditions);
        playlist.remove(mCurrentRendition);

        if (playlist.size() > 0 && mVideoPlaylistRecyclerView != null) {
            // set the adapter
            mVideoPlaylistAdapter = new VideoPlaylistRecyclerViewAdapter(this,
                    playlist, VideoPlayerType.VIDEO_ONLY_STORY);

            mVideoPlaylistRecyclerView.setAdapter(mVideoPlaylistAdapter);

            // this should be hidden at the beginning
            if (playlist.size() > 0 && mVideoPlaylistRecyclerView != null) {
                mVideoPlaylistRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The layout manager is only set once, and the list starts hidden. The duration label's
     * margins are re-applied after every layout change of the image, posted so they run after the
     * current layout pass.
     */
    protected void setupVideoPlaylistUI() {
        if (mVideoPlaylistRecyclerView == null) {
            return;
        }

        AnimateReorderRecyclerListView playlist = mVideoPlaylistRecyclerView;
        playlist.setNestedScrollingEnabled(true);
        if (playlist.getLayoutManager() == null) {
            playlist.setLayoutManager(
                    new VideoPlaylistRecyclerViewLinearLayoutManager(getActivity()));
            playlist.setVisibility(View.GONE);
        }
        mNewsItemImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        setVideoLengthTextViewMargins();
                    }
                });
            }

        });
    }

    @Override
    protected void startLoaders() {
        super.startLoaders();

        // The renditions query needs the story's guid, so the loader only starts when a story is
        // set.
        if (mNewsItem != null) {
            getLoaderManager().initLoader(LOADER_VIDEO_RENDITIONS, null, mVideoLoaderCallbacks);
        }
    }

    //region Sticky Updates

    private StickyScrollView.StickyScrollViewListener mStickyStrollViewListener = new StickyScrollView.StickyScrollViewListener() {

        @Override
        public void onStickyScroll(boolean isSticking, int scrollY) {
            // Scroll callbacks are ignored until at least one rendition is loaded.
            if (isVideoNotAvailable()) {
                return;
            }

            // While a video shows and the page is docked, body padding follows the scroll only
            // while scrollY keeps growing and the sticky offset is within the padding plus the
            // container height.
            if (mIsVideoShowing && isSticking) {
                if ((mScrollView.getStickyViewOffset()) >= (-mNewsItemBody.getPaddingTop()
                        - mVideoContainerHeight) && scrollY > 0 && previousYscrolling < scrollY) {
                    updateMarginForStoryLayout(scrollY, false);
                }
            }

            previousYscrolling = scrollY;

            // updateStickyState runs on any change of the showing and sticking pair, and on every
            // callback while isScrollingAnimation is true.
            if (isStateChanged(isSticking) || isScrollingAnimation) {
                updateStickyState(isSticking, scrollY);
            }

        }
    };

    /**
     * Compares and records in one step, so each change is reported only once; a second call with
     * the same values returns false.
     */
    private boolean isStateChanged(boolean isSticking) {
        if (mIsVideoShowing == mIsVideoShowingLastState && isSticking == mIsStickingLastState) {
            return false;
        }

        mIsVideoShowingLastState = mIsVideoShowing;
        mIsStickingLastState = isSticking;
        return true;
    }
    //endregion

    //region Click Listeners

    private View.OnClickListener mWatchMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the list when it is hidden: list shown, container set to MATCH_PARENT, arrow
            // pointing up, list sized to the space left, and page scrolling locked. Otherwise the
            // list is folded and scrolling re-enabled.
            if (mVideoPlaylistRecyclerView != null && mVideoPlaylistRecyclerView.getVisibility() == View.GONE) {
                mVideoPlaylistRecyclerView.setVisibility(View.VISIBLE);
                WatchAndReadStoryFragment.this.setVideoContainerHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoCtaContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                int watchMoreArrowDrawableId = AbcNewsUtil.isDarkThemeEnabled(getActivity()) ?
                        R.drawable.ic_up_arrow_dark : R.drawable.ic_up_arrow;
                mVideoWatchMore.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        watchMoreArrowDrawableId, 0);

                ViewGroup.LayoutParams params = mVideoPlaylistRecyclerView.getLayoutParams();
                int height = getWatchMoreLayoutHeight();
                // A computed height of zero or less leaves the list at its current height.
                if (height > 0) {
                    params.height = height;
                    mVideoPlaylistRecyclerView.setLayoutParams(params);
                }
                mScrollView.setScrollingEnabled(false);
            } else {
                closeWatchMoreDrawer(false);
                mScrollView.setScrollingEnabled(true);
            }
        }
    };

    //endregion

}
