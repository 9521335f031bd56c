/*
 * Handler that passes the ref string from each message's data bundle to the adapter's
 * setCurrentlyPlaying; onDestroy releases the adapter.
 */
package com.abc.abcnews.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.abc.abcnews.ui.listen.ListenRecyclerAdapter;

public class ListenRecyclerMessageHandler extends Handler {
    private ListenRecyclerAdapter mAdapter;

    public ListenRecyclerMessageHandler(final ListenRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // getData creates an empty bundle when none was set, so a message without the key passes a
        // null ref to the adapter.
        if (bundle != null) {
            String ref = bundle.getString("com.abcnews.podcast.bundle.key.ref");
            mAdapter.setCurrentlyPlaying(ref);
        }
    }

    public void onDestroy() {
        mAdapter = null;
    }
}
