/*
 * Fetches and lists the news for one hashtag. newInstance stores the hashtag in the arguments, and
 * onCreateView inflates the list and empty-message views and reads the hashtag back.
 * onActivityCreated then builds the adapter and enqueues a request to the configured topic search
 * URL with the hashtag appended. The fragment is itself the OkHttp callback. onResponse parses the
 * body into a HashtagTopic off the main thread, then on the UI thread hands it to the adapter and
 * shows either the list or the empty message. Failures and unsuccessful responses show the empty
 * message.
 */
package com.abc.abcnews.ui.hashtag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.HashtagTopicRecyclerAdapter;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.model.HashtagTopic;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.savedArticles.ArticlesListRecyclerViewItemDecorator;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;
import com.abc.abcnews.views.AbcTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HashtagTopicFragment extends BaseFragment implements Callback {

    private static final String ARG_HASHTAG = "arg_hashtag";

    private RecyclerView mHashTagRecyclerView;
    private RelativeLayout mHashTagEmptyMessageContainer;
    private RecyclerView.ItemDecoration mHashTagRecyclerViewItemDecorator;
    private HashtagTopicRecyclerAdapter mHashTagRecyclerViewAdapter;
    /**
     * Read from the arguments in onCreateView, which runs before onActivityCreated uses it to
     * build the request URL.
     */
    private String inputHashtag;

    public HashtagTopicFragment() {
        // Required empty public constructor
    }

    /**
     * Called in onActivityCreated before the request is enqueued, so the adapter exists by the
     * time onResponse's UI runnable uses it.
     */
    private void initRecyclerView() {
        mHashTagRecyclerViewAdapter = new HashtagTopicRecyclerAdapter(getContext());
        mHashTagRecyclerView.setAdapter(mHashTagRecyclerViewAdapter);
        mHashTagRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        mHashTagRecyclerViewItemDecorator = new
                ArticlesListRecyclerViewItemDecorator(getContext());
        mHashTagRecyclerView.addItemDecoration(mHashTagRecyclerViewItemDecorator);
    }

    /**
     * Putting the hashtag in the arguments lets the framework restore it when it re-creates the
     * fragment through the empty constructor.
     */
    public static HashtagTopicFragment newInstance(String hashtag) {
        HashtagTopicFragment fragment = new HashtagTopicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HASHTAG, hashtag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();

        // The request is sent only when the hashtag is non-empty and the configuration with its
        // APIs has loaded. Otherwise nothing is fetched, and the list and empty message keep their
        // layout visibility.
        if (StringUtils.isNonEmpty(inputHashtag) && WebConfigurationManager.getInstance().getMainConfigData() != null
                && WebConfigurationManager.getInstance().getMainConfigData().getApis() != null) {

            String urlStr = WebConfigurationManager.getInstance().getMainConfigData().getApis().getTopicSearchUrl();
            // The hashtag is appended as-is with no encoding, so the configured URL must end
            // exactly where the search term belongs. If the result fails isValidUrl, no request is
            // sent.
            urlStr += inputHashtag;
            if (AbcNewsUtil.isValidUrl(urlStr)) {
                OkHttpRequestManager.enqueueRequest(urlStr, this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hashtag_topic_screen_fragment, container, false);
        mHashTagRecyclerView = (RecyclerView) view.findViewById(R.id.hashtag_topic_recycler_view);
        mHashTagEmptyMessageContainer = (RelativeLayout) view.findViewById(R.id
                .empty_page_message_container);
        AbcTextView mHashTagEmptyMessage = (AbcTextView) mHashTagEmptyMessageContainer.findViewById
                (R.id.empty_page_message_text_view);
        mHashTagEmptyMessage.setText(getResources().getString(R.string.hashtag_topic_empty_message));

        // Relies on the arguments set by newInstance being present.
        inputHashtag = (String) getArguments().get(ARG_HASHTAG);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created in onActivityCreated, which runs before this in the normal
        // lifecycle.
        mHashTagRecyclerViewAdapter.onDestroy();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp calls this on a background thread, so the visibility change is posted to the UI
        // thread. It is skipped once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHashTagEmptyMessageContainer != null) {
                        mHashTagEmptyMessageContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (getActivity() != null && isAdded()) {
            if (!response.isSuccessful()) {
                // The response is closed before returning so its connection is released. The same
                // holds in the detached branch at the end.
                response.close();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mHashTagEmptyMessageContainer != null) {
                            mHashTagEmptyMessageContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return;
            }

            final HashtagTopic hashtagTopic;
            // Parsing reads the body stream on the callback thread. The finally block closes the
            // response whether parsing succeeds or throws.
            try {
                hashtagTopic = AbcNewsUtil.fromJson(response.body().charStream(),
                        HashtagTopic.class);
            } finally {
                response.close();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is updated first so that getItemCount reflects the new topic.
                    // Zero items shows the empty message and hides the list; any other count does
                    // the reverse.
                    mHashTagRecyclerViewAdapter.updateHashtagTopic(hashtagTopic);
                    if (mHashTagRecyclerViewAdapter != null && mHashTagRecyclerViewAdapter.getItemCount() == 0) {
                        mHashTagEmptyMessageContainer.setVisibility(View.VISIBLE);
                        mHashTagRecyclerView.setVisibility(View.GONE);
                    } else {
                        mHashTagEmptyMessageContainer.setVisibility(View.GONE);
                        mHashTagRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            response.close();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
