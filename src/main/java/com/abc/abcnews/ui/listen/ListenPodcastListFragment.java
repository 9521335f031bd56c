/*
 * Shows the podcast list and the radio panel on the listen screen. onCreateView inflates and binds
 * the views. onActivityCreated builds the adapter, loader callbacks and message handler around one
 * ListenRecyclerAdapter, starts the list loader, starts PodcastPlayerService with a Messenger on
 * the handler, and lets ListenActivity set up the panel through the setters. onDestroy tears these
 * down and tells the service to drop the list messenger.
 */
package com.abc.abcnews.ui.listen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.handlers.ListenRecyclerMessageHandler;
import com.abc.abcnews.service.PodcastPlayerService;

public class ListenPodcastListFragment extends ListenFragment {

    public static final String EXTRA_KEY_MESSENGER = "com.abcnews.listen_podcast_list_fragment";

    /**
     * Loader id matched by ListenLoaderManager.onCreateLoader; any other id would get no loader.
     */
    public static final int LOADER_LISTEN = 416123;

    @Bind(R.id.listen_recycler_view)
    public RecyclerView mRecyclerView;

    @Bind(R.id.listen_brivero_radio_title)
    protected TextView mBriveroRadioTitle;
    @Bind(R.id.listen_brivero_radio_subtitle_anchor)
    protected TextView mBriveroRadioSubtitleAnchor;
    @Bind(R.id.listen_brivero_radio_subtitle_progress)
    protected TextView mBriveroRadioSubtitleProgress;
    @Bind(R.id.listen_brivero_radio_play_button)
    protected ImageButton mBriveroRadioPlayButton;
    @Bind(R.id.listen_brivero_radio_fast_forward_button)
    protected ImageButton mBriveroRadioFastForwardButton;
    @Bind(R.id.listen_brivero_radio_up_next)
    protected TextView mBriveroRadioUpNext;

    private ListenRecyclerAdapter mRecyclerAdapter;
    private ListenRecyclerMessageHandler mMessageHandler;
    private ListenLoaderManager mLoaderManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize Recycler and adapter.
        mRecyclerAdapter = new ListenRecyclerAdapter(getActivity().getSupportFragmentManager());
        // The adapter is shared: the loader callbacks fill it with podcasts, and the message
        // handler is built around it too.
        mLoaderManager = new ListenLoaderManager(getActivity(), mRecyclerAdapter);
        mMessageHandler = new ListenRecyclerMessageHandler(mRecyclerAdapter);

        // Initialize the Loader.
        getActivity().getSupportLoaderManager().initLoader(LOADER_LISTEN, null, mLoaderManager);

        mRecyclerView.setLayoutManager(new ListenRecyclerLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Start up the service.
        final Intent intent = new Intent(getContext(), PodcastPlayerService.class).putExtra(EXTRA_KEY_MESSENGER, new Messenger(mMessageHandler));
        getActivity().startService(intent);

        // Setup the Brivero radio UI.
        ((ListenActivity) getActivity()).setupBriveroRadioUI(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listen_podcasts_layout, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Manually releases references in the onDestroy.
        mRecyclerView = null;
        // The loader callbacks are released before the adapter. ListenLoaderManager.onDestroy also
        // calls the adapter's onDestroy before dropping its reference.
        mLoaderManager.onDestroy();
        mRecyclerAdapter.onDestroy();

        // COMMAND_DESTROY_PODCAST_LIST_MESSENGER is sent to the service when the list screen is destroyed.
        final Intent intent = new Intent(getContext(), PodcastPlayerService.class).putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_DESTROY_PODCAST_LIST_MESSENGER);
        getActivity().startService(intent);

        mMessageHandler.onDestroy();

        // Unbinding nulls the bound views, so the setter methods below only work between
        // onCreateView and this point.
        ButterKnife.unbind(this);
    }

    /**
     * Each setter writes straight to one bound panel view and, like any View change, must run on
     * the UI thread.
     */
    public void setFastForwardButtonClickListener(final View.OnClickListener onClickListener) {
        mBriveroRadioFastForwardButton.setOnClickListener(onClickListener);
    }

    public void setPlayButtonImageResource(final int resourceId) {
        mBriveroRadioPlayButton.setImageResource(resourceId);
    }

    public void setPlayButtonOnClickListener(final View.OnClickListener onClickListener) {
        mBriveroRadioPlayButton.setOnClickListener(onClickListener);
    }

    public void setSubtitleAnchorText(final String subtitleAnchorString) {
        mBriveroRadioSubtitleAnchor.setText(subtitleAnchorString);
    }

    public void setSubtitleProgressText(final String subtitleProgressString) {
        mBriveroRadioSubtitleProgress.setText(subtitleProgressString);
    }

    public void setTitleText(final String titleString) {
        mBriveroRadioTitle.setText(titleString);
    }

    public void setUpNextText(final String upNextString) {
        mBriveroRadioUpNext.setText(upNextString);
    }
}
