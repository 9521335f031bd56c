/*
 * A playlist recycler view with inline playback, built on InlineVideoPlayerRecyclerView. Most
 * player callbacks run the base handling and are then forwarded to one optional external
 * BRIntegratedVideoViewListener. It tracks fullscreen mode itself: list scrolling stops while a
 * video is fullscreen and is turned back on when that video completes in fullscreen. Loading a
 * rendition smooth-scrolls the list to that rendition's row, and the first resolved URL is stored
 * on the playing rendition before playback.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.abc.abcnews.adapters.VideoPlaylistRecyclerViewAdapter;
import com.abc.abcnews.comscore.AbcStreamingTagManager;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.ui.NonScrollableLinearLayoutManager;
import com.abc.abcnews.ui.viewHolders.VideoPlaylistItemViewHolder;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.ui.BRDisabableViewPager;
import com.torlator.ui.video.BRIntegratedVideoView.BRIntegratedVideoViewListener;
import com.torlator.ui.video.BRMediaController;
import com.torlator.ui.video.model.VideoClosedCaptions;

import java.util.List;

public class MinimizedPlaylistRecyclerView extends InlineVideoPlayerRecyclerView {

    private BRIntegratedVideoViewListener mVideoViewListener;
    /**
     * Set by onFullscreenRequested and cleared by onExitFullscreenRequested. onVideoComplete and
     * onVideoStarted read it.
     */
    private boolean mIsFullScreenMode;

    public MinimizedPlaylistRecyclerView(Context context) {
        super(context);
    }

    public MinimizedPlaylistRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinimizedPlaylistRecyclerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void onExitFullscreenRequested() {
        super.onExitFullscreenRequested();
        if (mVideoViewListener != null) {
            mVideoViewListener.onExitFullscreenRequested();
        }
        mIsFullScreenMode = false;
        //NOTE:  setScrollable(true) is called in onVideoComplete() below.
    }

    @Override
    public void onFullscreenRequested() {
        super.onFullscreenRequested();
        if (mVideoViewListener != null) {
            mVideoViewListener.onFullscreenRequested();
        }
        // Scrolling can only be locked when the layout manager is a
        // NonScrollableLinearLayoutManager. Other managers keep scrolling.
        if (getLayoutManager() instanceof NonScrollableLinearLayoutManager) {
            ((NonScrollableLinearLayoutManager) getLayoutManager()).setScrollable(false);
        }
        mIsFullScreenMode = true;
    }

    @Override
    public void onVideoComplete() {
        // Hold a reference to mCurrentlyPlayingGuid before the playing view is stopped.
        long currentGuid = mCurrentlyPlayingGuid;

        AbcStreamingTagManager.getInstance().stop();
        stopExistingPlayingView(true);

        // Only a VideoPlaylistItemViewHolder is told to leave fullscreen. Scrolling is turned back
        // on in the same step.
        if (mIsFullScreenMode && getCurrentlyPlayingViewHolder() instanceof VideoPlaylistItemViewHolder) {
            ((VideoPlaylistItemViewHolder) getCurrentlyPlayingViewHolder()).onExitFullScreen();

            if (getLayoutManager() instanceof NonScrollableLinearLayoutManager) {
                ((NonScrollableLinearLayoutManager) getLayoutManager()).setScrollable(true);
            }
        }

        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoComplete();
        }

        if (mVideoProgressListener != null) {
            mVideoProgressListener.onVideoComplete(currentGuid);
        }
    }

    @Override
    public void onVideoError(int errorCode, int position, boolean isAd) {
        super.onVideoError(errorCode, position, isAd);
        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoError(errorCode, position, isAd);
        }
    }

    @Override
    public void onVideoPaused() {
        super.onVideoPaused();
        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoPaused();
        }
    }

    @Override
    public void onVideoStarted() {
        super.onVideoStarted();
        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoStarted();
        }

        // When a video starts while this view is in fullscreen mode, the media controller switches
        // to its fullscreen image. A null controller is skipped.
        final BRMediaController mediaController =
                getCurrentlyPlayingViewHolder().getIntegratedVideoView().getMediaController();

        if (mediaController != null && isFullScreen()) {
            mediaController.updateToFullScreenImage();
        }
    }

    @Override
    public void onVideoStopped() {
        super.onVideoStopped();
        if (mVideoViewListener != null) {
            mVideoViewListener.onVideoStopped();
        }
    }

    @Override
    public void notifyAdComplete() {
        super.notifyAdComplete();
        if (mVideoViewListener != null) {
            mVideoViewListener.notifyAdComplete();
        }
    }

    @Override
    public void notifyAdIsPlaying(boolean isAdsBeingPlayed) {
        super.notifyAdIsPlaying(isAdsBeingPlayed);
        if (mVideoViewListener != null) {
            mVideoViewListener.notifyAdIsPlaying(isAdsBeingPlayed);
        }
    }

    @Override
    public void notifyCountDown(int seconds) {
        super.notifyCountDown(seconds);
        if (mVideoViewListener != null) {
            mVideoViewListener.notifyCountDown(seconds);
        }
    }

    @Override
    protected void lockControlsForLandscape(DrawerLayout drawerLayout, BRDisabableViewPager viewPager) {
        // Hides the system UI, turns off pager paging and locks the drawer closed, so swipes do
        // not move away from the landscape video.
        hideSystemUI();

        if (viewPager != null) {
            viewPager.setPagingEnabled(false);
        }

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Scrolls the playing row to the top with zero offset. The cast requires the layout
        // manager to be a LinearLayoutManager.
        if (mCurrentlyPlayingVideoRowView != null) {
            ((LinearLayoutManager) getLayoutManager()).
                    scrollToPositionWithOffset(getChildAdapterPosition(mCurrentlyPlayingVideoRowView), 0);
        }
    }

    @Override
    protected void loadVideo(VideoRendition selectedVideoRendition) {
        super.loadVideo(selectedVideoRendition);

        // After the base load, the list smooth-scrolls to the adapter position found by the
        // rendition's guid. This is skipped for a null rendition or a different adapter type.
        if (selectedVideoRendition != null && getAdapter() instanceof VideoPlaylistRecyclerViewAdapter) {
            getLayoutManager().smoothScrollToPosition(this, null,
                    ((VideoPlaylistRecyclerViewAdapter) getAdapter()).getPositionBasedOnGuid(
                            selectedVideoRendition.getGuid()));
        }
    }

    @Override
    public void playVideo(List<String> videoUrls, VideoClosedCaptions closedCaptions) {
        // The first resolved URL is stored as the processed unicorn URL before base playback. An
        // empty list or no playing rendition leaves it unchanged.
        if (AbcNewsUtil.isNotEmpty(videoUrls) && mCurrentlyPlayingVideoRendition != null) {
            mCurrentlyPlayingVideoRendition.setProcessedUnicornUrl(videoUrls.get(0));
        }

        super.playVideo(videoUrls, closedCaptions);
    }

    /**
     * Holds one listener only. A later call replaces it, and passing null stops forwarding.
     */
    public void setBRIntegratedVideoViewListener(BRIntegratedVideoViewListener videoViewListener) {
        mVideoViewListener = videoViewListener;
    }

    public boolean isFullScreen() {
        return mIsFullScreenMode;
    }
}
