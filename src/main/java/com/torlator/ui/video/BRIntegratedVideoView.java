package com.torlator.ui.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video player view for use inside a screen: it holds the {@link BRVideoView} that plays the
 * video and reports to a {@link BRIntegratedVideoViewListener}. While a pre-roll ad of known
 * length plays, it counts the ad down to the listener.
 */
public class BRIntegratedVideoView extends FrameLayout {

    /**
     * Hears what the player does.
     */
    public interface BRIntegratedVideoViewListener {
        void onVideoStarted();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoComplete();

        void onVideoError(int frameworkError, int implementationError, boolean didStart);

        void onFullscreenRequested();

        void onExitFullscreenRequested();

        void notifyAdIsPlaying(boolean isPlaying);

        void notifyAdComplete();

        /**
         * @param secondsLeft seconds left in the ad
         */
        void notifyCountDown(int secondsLeft);
    }

    private static final long AD_COUNTDOWN_INTERVAL_MS = 1000;

    /**
     * Set to true to stop the ad countdown started by {@link #setAdDuration(int)}, e.g. when
     * another video takes over the measurement of this view.
     */
    public volatile boolean mShouldStopAdDurationRunnable = false;

    protected BRVideoView mVideoView;
    protected BRIntegratedVideoViewListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAdDurationRunnable;

    public BRIntegratedVideoView(Context context) {
        super(context);
        init(context);
    }

    public BRIntegratedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BRIntegratedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new BRVideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public BRVideoView getVideoPlayer() {
        return mVideoView;
    }

    public void setIntegrateVideoViewListener(BRIntegratedVideoViewListener listener) {
        mListener = listener;
    }

    /**
     * A pre-roll ad of the given length (seconds) is playing: every second until the player's
     * position passes it, the listener gets the seconds left; then it is told the ad is over.
     * Stops early once {@link #mShouldStopAdDurationRunnable} is set.
     */
    public void setAdDuration(final int adDurationSeconds) {
        if (mAdDurationRunnable != null) {
            mHandler.removeCallbacks(mAdDurationRunnable);
        }
        mShouldStopAdDurationRunnable = false;
        mAdDurationRunnable = new Runnable() {
            @Override
            public void run() {
                if (mShouldStopAdDurationRunnable || mAdDurationRunnable != this) {
                    return;
                }
                int secondsLeft = adDurationSeconds - mVideoView.getCurrentPosition() / 1000;
                BRIntegratedVideoViewListener listener = mListener;
                if (secondsLeft > 0) {
                    if (listener != null) {
                        listener.notifyAdIsPlaying(true);
                        listener.notifyCountDown(secondsLeft);
                    }
                    mHandler.postDelayed(this, AD_COUNTDOWN_INTERVAL_MS);
                } else {
                    mAdDurationRunnable = null;
                    if (listener != null) {
                        listener.notifyAdIsPlaying(false);
                        listener.notifyAdComplete();
                    }
                }
            }
        };
        mHandler.post(mAdDurationRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdDurationRunnable != null && !mShouldStopAdDurationRunnable) {
            mHandler.removeCallbacks(mAdDurationRunnable);
            mHandler.post(mAdDurationRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAdDurationRunnable != null) {
            mHandler.removeCallbacks(mAdDurationRunnable);
        }
        super.onDetachedFromWindow();
    }
}
