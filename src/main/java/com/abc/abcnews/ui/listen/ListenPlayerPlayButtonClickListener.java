/*
 * Sends a play or pause command to PodcastPlayerService on each click, choosing by mIsPaused.
 * Clicking never changes that flag; only onPause and onPlay do.
 */
package com.abc.abcnews.ui.listen;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.abc.abcnews.service.PodcastPlayerService;

public class ListenPlayerPlayButtonClickListener implements View.OnClickListener {

    private boolean mIsPaused = false;

    @Override
    public void onClick(View v) {

        final Context context = v.getContext();

        Intent intent;
        // Starts unpaused, so the first click sends COMMAND_PAUSE until onPause is called.
        if (mIsPaused) {
            intent = new Intent(context, PodcastPlayerService.class)
                    .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_PLAY);
        } else {
            intent = new Intent(context, PodcastPlayerService.class)
                    .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_PAUSE);
        }
        context.startService(intent);
    }

    /**
     * Called from outside to record that playback is paused, so the next click sends COMMAND_PLAY.
     * onPlay reverses it.
     */
    public void onPause() {
        mIsPaused = true;
    }

    public void onPlay() {
        mIsPaused = false;
    }
}
