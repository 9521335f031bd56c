/*
 * Handles the result of the channel feed request. onResponse parses the body with PodcastXmlParser
 * according to mFeedType and posts the channel to the adapter on the UI thread. A network failure
 * or parse exception instead posts OnFailRunner, which starts ListenChannelLoaderManager to show
 * the stored channel. OkHttp runs these callbacks off the main thread, which is why all adapter
 * and loader work goes through runOnUiThread.
 */
package com.abc.abcnews.ui.listen;

import android.support.v4.app.FragmentActivity;

import com.abc.abcnews.data.loader.PodcastXmlParser;
import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastFeedType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

public class ListenChannelXmlCallback implements Callback {

    private FragmentActivity mActivity;
    private ListenChannelOverviewAdapter mAdapter;
    private PodcastFeedType mFeedType;
    private String mRef;

    public ListenChannelXmlCallback(FragmentActivity activity, ListenChannelOverviewAdapter adapter, String ref, PodcastFeedType feedType) {
        mActivity = activity;
        mAdapter = adapter;
        mRef = ref;
        mFeedType = feedType;
    }

    public void onDestroy() {
        mActivity = null;
        mAdapter = null;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mActivity.runOnUiThread( new OnFailRunner() );
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        PodcastChannel channel = null;
        try {
            // A feed type other than the two handled leaves channel null.
            switch (mFeedType) {
                case FEEDBURNER:
                    // Parsing runs on the callback thread; only the resulting channel crosses to
                    // the UI thread.
                    channel = PodcastXmlParser.parseFeedburnerFeed(mActivity, mRef, response.body().byteStream());
                    break;
                case ABC_NEWS:
                    channel = PodcastXmlParser.parseAbcFeed(mActivity, mRef, response.body().byteStream());
                    break;
                default:
                    break;
            }
        } catch (XmlPullParserException xppe) {
            // A parse exception falls back to the stored channel, as a network failure does.
            mActivity.runOnUiThread( new OnFailRunner() );
            return;
        }
        // A null result posts nothing, and no fallback loader runs. An
        // IOException from the body propagates to OkHttp.
        if (channel != null) {
            mActivity.runOnUiThread( new OnResponseRunner(channel) );
        }
    }

    /**
     * Holds the parsed channel until it runs on the UI thread, where setChannel replaces the list.
     */
    private class OnResponseRunner implements Runnable {
        PodcastChannel mChannel;
        private OnResponseRunner(PodcastChannel channel) {
            mChannel = channel;
        }
        @Override
        public void run() {
            mAdapter.setChannel(mChannel);
        }
    }

    private class OnFailRunner implements Runnable {
        @Override
        public void run() {
            // Create a new loader
            ListenChannelLoaderManager listenChannelLoader = new ListenChannelLoaderManager( mActivity, mAdapter, mRef );
            // Its onLoadFinished chains on to the episode loader, so the stored episodes are shown
            // in place of the feed.
            mActivity.getSupportLoaderManager().restartLoader(ListenChannelOverviewFragment.LOADER_CHANNEL, null, listenChannelLoader);
        }
    }

}
