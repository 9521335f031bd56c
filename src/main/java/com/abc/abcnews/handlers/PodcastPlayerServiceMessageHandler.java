/*
 * Keeps a podcast player's controls in step with PodcastPlayerService: handleMessage applies
 * state, position and duration messages to the play button, seek bar and time labels. Between
 * position messages, a Runnable posted once a second on a second Handler advances the position
 * locally while mIsPlaying is true, and stops rescheduling itself once that flag is cleared. Seek
 * bar input flows the other way as COMMAND_SEEK_TO intents, and reaching the end of the bar pauses
 * and rewinds to 0. onDestroy drops the activity and cancels the pending tick.
 */
package com.abc.abcnews.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.abc.abcnews.R;
import com.abc.abcnews.service.PodcastPlayerService;
import com.abc.abcnews.ui.listen.ListenPlayerPlayButtonClickListener;
import com.abc.abcnews.views.AbcTextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PodcastPlayerServiceMessageHandler extends Handler implements SeekBar.OnSeekBarChangeListener {
    private ImageButton mImageButton;
    private Activity mActivity;
    private ListenPlayerPlayButtonClickListener mClickListener;
    /**
     * Set by a playing message and cleared by a pause message or by reaching the end of the bar;
     * the tick advances only while it is true.
     */
    private boolean mIsPlaying;
    /**
     * Episode length in ms from the last duration message; it is 0 until one arrives, which keeps
     * updatePosition from drawing.
     */
    private int mDuration;

    /**
     * Position in ms, replaced by each position message and advanced by 1000 per tick in between.
     */
    private int mPosition;

    /**
     * Runs the tick; new Handler() binds to the constructing thread's looper, so the constructor
     * must run on a looper thread such as the UI thread.
     */
    private Handler mHandler;
    private static final int ONE_SECOND = 1000;
    private Runnable mPostRunner;

    private SeekBar mSeekBar;

    private AbcTextView mPositionTextView;
    private AbcTextView mDurationTextView;

    public PodcastPlayerServiceMessageHandler(final Activity activity, final ImageButton button,
                                              final SeekBar seekBarPlayer, final AbcTextView positionTextView,
                                              final AbcTextView durationTextView, final ListenPlayerPlayButtonClickListener clickListener) {
        mActivity = activity;
        mImageButton = button;
        mClickListener = clickListener;

        mSeekBar = seekBarPlayer;
        mSeekBar.setOnSeekBarChangeListener(this);

        mPositionTextView = positionTextView;
        mDurationTextView = durationTextView;

        mIsPlaying = false;
        mDuration = 0;
        mPosition = 0;

        mHandler = new Handler();
        mPostRunner = new UpdateLayoutRunner();
    }

    private class UpdateLayoutRunner implements Runnable {
        @Override
        public void run() {
            if (mIsPlaying && mHandler != null) {
                // The position is an estimate: 59000 becomes 60000 and shows 1:00, and the next
                // position message from the service overwrites any drift.
                mPosition += ONE_SECOND;
                updatePosition();
                mHandler.postDelayed(this, ONE_SECOND);
            }
        }
    }

    /**
     * 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so 2:05; minutes never wrap into hours,
     * so 3725000 gives 62:05.
     */
    private String formatTimestamp(int timestamp) {
        return String.format(Locale.US, "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timestamp),
                TimeUnit.MILLISECONDS.toSeconds(timestamp) % TimeUnit.MINUTES.toSeconds(1));
    }

    private void onIncrement() {
        if (mHandler != null && mActivity != null) {
            // Removing first keeps a single pending tick, so a pause and replay within one second
            // do not leave two ticks running.
            mHandler.removeCallbacks(mPostRunner);
            mHandler.postDelayed(mPostRunner, ONE_SECOND);
        }
    }

    private void startPlaying() {
        if (!mIsPlaying) {
            mIsPlaying = true;
            onIncrement();
        }
    }

    private void updateDuration() {
        if (mDurationTextView != null && mSeekBar != null) {
            String durationTimestamp = formatTimestamp(mDuration);
            mDurationTextView.setText(durationTimestamp);
            mSeekBar.setMax(mDuration);
        }
    }

    private void updatePosition() {
        // With no duration yet nothing is drawn, so early position messages only update mPosition.
        if (mDuration != 0 && mPositionTextView != null && mSeekBar != null) {
            String positionTimestamp = formatTimestamp(mPosition);
            mPositionTextView.setText(positionTimestamp);
            mSeekBar.setProgress(mPosition);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg != null && mImageButton != null && mClickListener != null) {
            // arg1 is the message type. arg2 is the play state for MESSAGE_KEY_PLAYER_STATE, or the
            // new position or duration in milliseconds for MESSAGE_KEY_PLAYER_POSITION and
            // MESSAGE_KEY_PLAYER_DURATION.
            int messageType = msg.arg1;
            int value = msg.arg2;

            switch (messageType) {
                case PodcastPlayerService.MESSAGE_KEY_PLAYER_STATE: // player state changed
                    switch (value) {
                        case PodcastPlayerService.PLAYER_STATE_PLAYING: // playing
                            mImageButton.setImageResource(R.drawable.icon_podcast_pause);
                            mClickListener.onPlay();
                            startPlaying();
                            break;
                        case PodcastPlayerService.PLAYER_STATE_PAUSED: // paused
                            mImageButton.setImageResource(R.drawable.icon_podcast_play);
                            mClickListener.onPause();
                            // The pending tick is not removed; it runs once more, sees the flag
                            // cleared and stops without moving the position.
                            mIsPlaying = false;
                            break;
                        default:
                            break;
                    }

                    break;
                case PodcastPlayerService.MESSAGE_KEY_PLAYER_POSITION: // position changed
                    mPosition = value;
                    updatePosition();
                    break;
                case PodcastPlayerService.MESSAGE_KEY_PLAYER_DURATION: // duration changed
                    mDuration = value;
                    updateDuration();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancels the tick and drops the activity, after which new ticks and the seek and end-of-bar
     * intents are skipped; the views and listener stay referenced.
     */
    public void onDestroy() {
        mActivity = null;
        if (mHandler != null) {
            mHandler.removeCallbacks(mPostRunner);
        }
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromTouch) {
        // Reaching the max, whether by tick, message or drag, pauses playback and sends a seek to
        // 0; mIsPlaying is cleared first so the tick stops.
        if (progress >= sb.getMax()) {
            if (mActivity != null) {
                mIsPlaying = false;
                final Intent playbackCommand =
                        new Intent(mActivity, PodcastPlayerService.class)
                                .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_PAUSE);
                mActivity.startService(playbackCommand);

                // COMMAND_SEEK_TO: seek to position
                final Intent seekCommand =
                        new Intent(mActivity, PodcastPlayerService.class)
                                .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_SEEK_TO)
                                .putExtra("com.abcnews.podcast.extra.key.position", 0);
                mActivity.startService(seekCommand);
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        // Only the final drag position is sent, as progress in ms; moves during the drag reach
        // onProgressChanged, which acts only at the max.
        if (mActivity != null) {
            final Intent seekCommand =
                    new Intent(mActivity, PodcastPlayerService.class)
                            .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_SEEK_TO)
                            .putExtra("com.abcnews.podcast.extra.key.position", sb.getProgress());
            mActivity.startService(seekCommand);
        }
    }
}
