package com.abc.abcnews.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.abc.abcnews.R;
import com.abc.abcnews.cast.AbcCastManager;
import com.abc.abcnews.cast.ChromecastPlayerListener;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.views.IntegratedVideoView;

/**
 * Base of the fragments that play video inline and can hand it to a Chromecast: it keeps the
 * local player and its position, registers with {@link AbcCastManager} for cast events and switches
 * between the local player and the fragment's Chromecast controls ({@code chromecast_items_container}).
 */
public class BaseCastFragment extends BaseFragment implements ChromecastPlayerListener {

    private static final String CAST_CONTENT_TYPE = "video/mp4";

    protected IntegratedVideoView mVideoView;

    /**
     * Position (ms) the local player resumes from.
     */
    protected int mLastVideoPosition;

    protected boolean mIsChromecastPlaying;

    /**
     * Whether the user had paused the local player when the fragment was paused.
     */
    protected boolean mIsPlaybackPaused;

    protected void setupChromecastListener() {
        if (getActivity() != null) {
            AbcCastManager.getInstance(getActivity().getApplicationContext()).addChromecastPlayerListener(this);
        }
    }

    protected void removeChromecastListener() {
        if (getActivity() != null) {
            AbcCastManager.getInstance(getActivity().getApplicationContext()).removeChromecastPlayerListener(this);
        }
    }

    /**
     * Hides the Chromecast controls of this fragment.
     */
    protected void closeChromecastView() {
        View chromecastContainer = getChromecastContainer();
        if (chromecastContainer != null) {
            chromecastContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stops what the cast device plays and goes back to the local player.
     */
    protected void stopChromecastVideo() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseCastActivity) {
            ((BaseCastActivity) activity).stopChromecastVideo();
        }
        mIsChromecastPlaying = false;
        closeChromecastView();
    }

    /**
     * Hands the queue of videos to the cast manager; with {@code playOnDevice} it also plays it on
     * a connected device in this fragment's Chromecast controls.
     */
    protected void setChromecastVideoItems(VideoItem[] videoItems, String csid, boolean playOnDevice, boolean isLive) {
        FragmentActivity activity = getActivity();
        if (activity == null || !AbcNewsUtil.isChromecastSupported(activity)) {
            return;
        }
        if (playOnDevice && mVideoView != null) {
            if (activity instanceof BaseCastActivity) {
                ((BaseCastActivity) activity).setChromecastContainer(getChromecastContainer());
            }
            AbcNewsUtil.storeVideoItemsAndPlayChromecast(activity, videoItems, csid, CAST_CONTENT_TYPE,
                    isLive, mVideoView, getChromecastContainer());
        } else {
            AbcNewsUtil.processAndStoreVideoItems(videoItems, csid, CAST_CONTENT_TYPE, isLive);
        }
    }

    /**
     * Continues the video after the fragment comes back: on the cast device when one is
     * connected, else in the local player from {@link #mLastVideoPosition} unless the user had
     * paused it.
     */
    protected void resumePlayback(boolean castConnected) {
        if (castConnected) {
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }
            View chromecastContainer = getChromecastContainer();
            if (chromecastContainer != null) {
                chromecastContainer.setVisibility(View.VISIBLE);
            }
            if (getActivity() != null) {
                AbcCastManager.getInstance(getActivity().getApplicationContext()).resumeChromecastPlaying();
            }
        } else if (mVideoView != null) {
            mIsChromecastPlaying = false;
            closeChromecastView();
            mVideoView.setVisibility(View.VISIBLE);
            if (!mIsPlaybackPaused) {
                mVideoView.getVideoPlayer().seekTo(mLastVideoPosition);
                mVideoView.startPlayback();
            }
        }
    }

    /**
     * Called when the video goes full screen in landscape; subclasses lay out their own views.
     */
    public void prepareLandscapeMode() {
        hideSystemUi();
    }

    /**
     * Called when the video comes back from full screen; subclasses lay out their own views.
     */
    public void preparePortraitMode() {
        showSystemUI();
    }

    @Override
    public void onChromecastConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            mIsChromecastPlaying = false;
        }
    }

    @Override
    public void onChromecastVideoStarted(Bundle mediaBundle) {
        mIsChromecastPlaying = true;
    }

    @Override
    public void onChromecastVideoFinished(Bundle mediaBundle) {
        mLastVideoPosition = 0;
    }

    @Override
    public void onChromecastPlaylistFinished() {
        mIsChromecastPlaying = false;
        mLastVideoPosition = 0;
    }

    private View getChromecastContainer() {
        return mRoot != null ? mRoot.findViewById(R.id.chromecast_items_container) : null;
    }
}
