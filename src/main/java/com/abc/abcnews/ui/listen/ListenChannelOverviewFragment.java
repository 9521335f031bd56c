/*
 * Shows one podcast channel in a list. onCreateView binds mRecyclerView, which onActivityCreated
 * then needs. onActivityCreated builds the adapter, hands a Messenger for the message handler to
 * PodcastPlayerService, and requests the channel's XML feed using the ref and url arguments. The
 * feed callback fills the adapter or, on failure, falls back to the loader chain. onDestroy
 * releases the adapter's holders, tells the service to drop the messenger, and then releases the
 * handler.
 */
package com.abc.abcnews.ui.listen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.models.PodcastFeedType;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.handlers.ListenChannelOverviewMessageHandler;
import com.abc.abcnews.service.PodcastPlayerService;
import com.abc.abcnews.util.AbcNewsUtil;

public class ListenChannelOverviewFragment extends ListenFragment {

    /**
     * URL prefixes that pick the feed type in retrieveXmlFeed.
     */
    private static final String FEEDBURNER_URL = "http://feeds.feedburner.com/";
    private static final String ABC_URL = "http://abcnews.go.com/";
    private static final String FEEDBURNER_XML_HACK = "?format=xml";

    public static final String EXTRA_KEY_MESSENGER  = "com.abcnews.listen_channel_overview_fragment";
    /**
     * Loader ids shared with the loader managers; because they are distinct, the channel and
     * episode loaders can both exist at once.
     */
    public static final int LOADER_CHANNEL  = 416988;
    public static final int LOADER_EPISODE  = 647988;

    @Bind(R.id.podcast_episode_list_recycler_view) public RecyclerView mRecyclerView;

    ListenChannelOverviewAdapter mRecyclerAdapter;
    private ListenChannelOverviewMessageHandler mMessageHandler;

    private static void retrieveXmlFeed(FragmentActivity activity, ListenChannelOverviewAdapter adapter, String ref, String url) {
        // A null ref or invalid url sends no request, so neither the feed nor the fallback loaders
        // fill the list.
        if (ref == null || !AbcNewsUtil.isValidUrl(url)) {
            return;
        }

        // A url starting with FEEDBURNER_URL gets FEEDBURNER_XML_HACK appended, and one starting
        // with ABC_URL is sent unchanged; any other url is ignored.
        if (url.startsWith(FEEDBURNER_URL)) {
            String feedUrl = url + FEEDBURNER_XML_HACK;
            ListenChannelXmlCallback listenChannelXmlCallback = new ListenChannelXmlCallback(activity, adapter, ref, PodcastFeedType.FEEDBURNER);
            OkHttpRequestManager.enqueueRequest(feedUrl, listenChannelXmlCallback);
        } else if (url.startsWith(ABC_URL)) {
            ListenChannelXmlCallback listenChannelXmlCallback = new ListenChannelXmlCallback(activity, adapter, ref, PodcastFeedType.ABC_NEWS);
            OkHttpRequestManager.enqueueRequest(url, listenChannelXmlCallback);
        }
    }

    // Fragment Lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the RecyclerView so that onReadLess can scroll it.
        mRecyclerAdapter = new ListenChannelOverviewAdapter(getActivity().getSupportFragmentManager(), mRecyclerView);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new ListenChannelItemDecoration(getContext()));
        mMessageHandler = new ListenChannelOverviewMessageHandler(mRecyclerAdapter);

        // Pass the messenger to the player service
        Intent serviceIntent = new Intent(getContext(), PodcastPlayerService.class)
                .putExtra(EXTRA_KEY_MESSENGER, new Messenger(mMessageHandler));
        // The service receives the messenger under EXTRA_KEY_MESSENGER, and onDestroy later asks
        // it to drop that messenger.
        getActivity().startService(serviceIntent);

        // Without arguments no feed is requested.
        Bundle args = getArguments();
        if (args != null) {
            String ref = args.getString("ref");
            String url = args.getString("url");
            retrieveXmlFeed(getActivity(), mRecyclerAdapter, ref, url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View rootView = inflater.inflate(R.layout.fragment_listen_channel_page_layout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerAdapter.onDestroy();

        // This command extra pairs with the messenger sent in onActivityCreated.
        Intent serviceIntent = new Intent(getContext(), PodcastPlayerService.class)
                .putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_DESTROY_EPISODE_LIST_MESSENGER);
        getActivity().startService(serviceIntent);
        // The handler is released only after the service has been asked to drop its messenger.
        mMessageHandler.onDestroy();
    }
}
