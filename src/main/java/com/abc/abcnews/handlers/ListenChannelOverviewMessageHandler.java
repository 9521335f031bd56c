/*
 * Handler that passes the episode URL from each message's data bundle to the adapter's
 * setCurrentlyPlaying; onDestroy releases the adapter.
 */
package com.abc.abcnews.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.abc.abcnews.ui.listen.ListenChannelOverviewAdapter;

public class ListenChannelOverviewMessageHandler extends Handler {
    private ListenChannelOverviewAdapter mAdapter;

    public ListenChannelOverviewMessageHandler(final ListenChannelOverviewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // getData creates an empty bundle when none was set, so a message without the key passes a
        // null URL to the adapter.
        if (bundle != null) {
            String url = bundle.getString("com.abcnews.podcast.bundle.key.episode_url");
            mAdapter.setCurrentlyPlaying(url);
        }
    }

    public void onDestroy() {
        mAdapter = null;
    }
}
