package com.torlator.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.torlator.shared.R;

/**
 * The playback controls of a {@link BRVideoView}: the platform controls plus a full screen
 * button. The seek type decides how far the user may seek, and a listener hears each time the
 * controls are shown.
 */
public class BRMediaController extends MediaController {

    public enum SeekToType {
        /** The user may seek anywhere. */
        ENABLED,
        /** The user may seek only within what has been buffered (e.g. streams with stitched ads). */
        SEEK_TO_BUFFER
    }

    public interface OnPlayerControlsShownListener {
        void onPlayerControlsShown();
    }

    private final BRVideoView mVideoView;
    private SeekToType mSeekToType = SeekToType.ENABLED;
    private boolean mIsLive;
    private OnPlayerControlsShownListener mOnPlayerControlsShownListener;
    private ImageButton mFullscreenButton;

    public BRMediaController(Context context, BRVideoView videoView) {
        super(context);
        mVideoView = videoView;
    }

    public void setSeekToType(SeekToType seekToType) {
        mSeekToType = seekToType;
    }

    /** A live stream can't be sought, so the seek bar is disabled. */
    public void setLive(boolean isLive) {
        mIsLive = isLive;
    }

    public void setOnPlayerControlsShownListener(OnPlayerControlsShownListener listener) {
        mOnPlayerControlsShownListener = listener;
    }

    /** The full screen button shows that the player is in full screen (tap to leave it). */
    public void updateToFullScreenImage() {
        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(R.drawable.br_video_fullscreen_exit);
        }
    }

    void updateToNormalScreenImage() {
        if (mFullscreenButton != null) {
            mFullscreenButton.setImageResource(R.drawable.br_video_fullscreen);
        }
    }

    @Override
    public void setMediaPlayer(final MediaPlayerControl player) {
        super.setMediaPlayer(player == null ? null : new SeekLimitedControl(player));
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        if (mFullscreenButton == null) {
            mFullscreenButton = new ImageButton(getContext());
            mFullscreenButton.setBackgroundColor(Color.TRANSPARENT);
            mFullscreenButton.setContentDescription(getContext().getString(R.string.video_full_screen));
            mFullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoView.fullscreen();
                }
            });
        }
        // Anchoring rebuilds the controls, which drops the button; it goes back on top of them.
        if (mFullscreenButton.getParent() == null) {
            addView(mFullscreenButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        if (mVideoView.isFullscreen()) {
            updateToFullScreenImage();
        } else {
            updateToNormalScreenImage();
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (mOnPlayerControlsShownListener != null) {
            mOnPlayerControlsShownListener.onPlayerControlsShown();
        }
    }

    /** Passes the controls' calls to the player, limiting the seeks the user makes. */
    private class SeekLimitedControl implements MediaPlayerControl {
        private final MediaPlayerControl mPlayer;

        SeekLimitedControl(MediaPlayerControl player) {
            mPlayer = player;
        }

        @Override
        public void seekTo(int pos) {
            if (mSeekToType == SeekToType.SEEK_TO_BUFFER) {
                int buffered = (int) ((long) mPlayer.getDuration() * mPlayer.getBufferPercentage() / 100);
                pos = Math.min(pos, buffered);
            }
            mPlayer.seekTo(pos);
        }

        @Override
        public boolean canSeekBackward() {
            return !mIsLive && mPlayer.canSeekBackward();
        }

        @Override
        public boolean canSeekForward() {
            return !mIsLive && mPlayer.canSeekForward();
        }

        @Override
        public void start() {
            mPlayer.start();
        }

        @Override
        public void pause() {
            mPlayer.pause();
        }

        @Override
        public int getDuration() {
            return mPlayer.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return mPlayer.getCurrentPosition();
        }

        @Override
        public boolean isPlaying() {
            return mPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return mPlayer.getBufferPercentage();
        }

        @Override
        public boolean canPause() {
            return mPlayer.canPause();
        }

        @Override
        public int getAudioSessionId() {
            return mPlayer.getAudioSessionId();
        }
    }
}
