package com.abc.abcnews.ui.listen;

import android.content.Intent;
import android.view.View;

import com.abc.abcnews.service.PodcastPlayerService;

/**
 * Sends a fixed service command code on every click. The creator picks the code, for example
 * COMMAND_SEEK_FORWARD and COMMAND_SEEK_REWIND in ListenEpisodeFragment.
 */
public class ListenPlayerSeekButtonClickListener implements View.OnClickListener {

    private int mCommand;

    public ListenPlayerSeekButtonClickListener(final int command) {
        mCommand = command;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(v.getContext(), PodcastPlayerService.class)
                .putExtra("com.abcnews.podcast.extra.key.command", mCommand);
        v.getContext().startService(intent);
    }
}
