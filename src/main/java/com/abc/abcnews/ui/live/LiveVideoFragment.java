/*
 * Shows a vertical list of live videos read through a loader from a local content query, then
 * scrolls to one item and starts playing it inline. The item is the one whose guid came in the
 * fragment arguments, or the first row when none matches. onActivityCreated sets up the list and
 * reads a one-time share flag from the activity intent. Each onStart shows the spinner and
 * restarts the loader, and onLoadFinished copies the rows into a list. From there
 * onLoadingComplete, updateRecyclerViewAdapter and scrollAndAutoplay hand off in turn. onResume
 * fetches analytics JSON from a configured URL, while onPause forces portrait and tears the video
 * down.
 */
package com.abc.abcnews.ui.live;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.LiveVideoRecyclerViewAdapter;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.BreakingNewsLoaderData;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.NonScrollableLinearLayoutManager;
import com.abc.abcnews.ui.live.viewholders.LiveVideoItemViewHolder;
import com.abc.abcnews.ui.modules.InlineRecyclerViewScrollListener;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveVideoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderData> {
    private static final String ARG_RENDITION_GUID = "argRenditionGuid";
    /**
     * The same id must be used by restartLoader, onCreateLoader, the onLoadFinished switch and
     * destroyLoader; a mismatch makes onCreateLoader return null or makes results go unhandled.
     */
    private static final int LOADER_BREAKING_LIVE_VIDEO = 501;

    /**
     * Key of the array in the live-tab response whose first element is sent to analytics.
     */
    private static final String JSON_ABCN_ANALYITCS = "abcn:analytics";

    /**
     * Set in onCreateView through ButterKnife and null before then, which is why several methods
     * check it.
     */
    @Bind(R.id.live_video_recycler_view)
    InlineVideoPlayerRecyclerView mLiveRecyclerView;

    private LiveVideoRecyclerViewAdapter mLiveVideoAdapter;
    @Bind(R.id.progressBar)
    ProgressBar mProgressSpinnerRoot;

    /**
     * Rows from the last load, in cursor order; the adapter is built from this list, so adapter
     * positions index into it.
     */
    private ArrayList<VideoItem> mLiveVideoRenditions;
    /**
     * Read from the arguments in onStart; Bundle.getLong gives 0 when the key is absent.
     */
    private long mSelectedRenditionGuid;

    /**
     * Raised by getShareExtra and cleared just before sharing, so one intent triggers at most one
     * share.
     */
    private boolean mShareOnStart = false;

    /**
     * Returns quietly when the config, its breaking news model or the URL is missing or invalid.
     * The request runs asynchronously, so the callbacks run on an OkHttp background thread rather
     * than the UI thread.
     */
    private void fireAnalytics() {
        if (WebConfigurationManager.getInstance().getMainConfigData() == null
                || WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel() == null) return;
        String url = WebConfigurationManager.getInstance().getMainConfigData().getBreakingNewsModel().getLiveTabUrl();

        if (!AbcNewsUtil.isValidUrl(url)) return;
        try {
            OkHttpRequestManager.enqueueRequest(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed before throwing so the connection is not held open by an
                    // unread response.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("LiveVideoFragment - OkHttp Response, Unexpected Code " + response);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A missing key, or an empty array at get(0), throws JSONException, which
                        // is logged below and skips both trackers.
                        JSONArray abcnAnalytics = jsonObject.getJSONArray(JSON_ABCN_ANALYITCS);
                        String json = abcnAnalytics.get(0).toString();
                        //Fire analytics
                        OmnitureTracking.fireLiveActivityView(getContext(), json);
                        // Omniture gets the payload unconditionally, but BlueKai only gets a
                        // non-empty one.
                        if (StringUtils.isNonEmpty(json)) {
                            BlueKaiTracking.parseAndSendBlueKaiAnalytics(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the extra after reading it stops a recreated fragment on the same intent from
     * sharing a second time.
     */
    private void getShareExtra() {
        Intent intent = getActivity().getIntent();
        boolean hasShareExtra = intent.getExtras() != null && intent.getExtras().containsKey("notificationsExtraShare");
        if (hasShareExtra) {
            mShareOnStart = true;
            intent.removeExtra("notificationsExtraShare");
        }
    }

    /**
     * Does nothing when the view isn't bound. The same layout manager is given to the scroll
     * listener and to the list, so the listener works from the list's own layout state.
     */
    private void initRecyclerView() {
        if (mLiveRecyclerView != null) {
            mLiveRecyclerView.setHasFixedSize(true);
            NonScrollableLinearLayoutManager mLinearLayoutManager = new NonScrollableLinearLayoutManager(getActivity());
            mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            InlineRecyclerViewScrollListener mInlineRecyclerViewListener = new InlineRecyclerViewScrollListener(mLinearLayoutManager, getContext());
            mLiveRecyclerView.addOnScrollListener(mInlineRecyclerViewListener);
            mLiveRecyclerView.setLayoutManager(mLinearLayoutManager);

        }
    }

    /**
     * Putting the guid in the arguments lets the framework restore it when the fragment is
     * recreated, and onStart reads it there.
     */
    public static LiveVideoFragment newInstance(long renditionGuid) {
        LiveVideoFragment fragment = new LiveVideoFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RENDITION_GUID, renditionGuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: with guid 42 requested and no row carrying 42, the first rendition is played. With
     * zero rows and no selection, only the spinner is hidden and the adapter keeps its earlier
     * state.
     */
    private void onLoadingComplete(VideoItem selectedVideoRendition) {
        if (selectedVideoRendition == null && mLiveVideoRenditions != null && mLiveVideoRenditions.size() > 0) {
            selectedVideoRendition = mLiveVideoRenditions.get(0);
        }
        if (selectedVideoRendition != null) {
            if (mShareOnStart) {
                mShareOnStart = false;
                NewsItemUtil.startShare(selectedVideoRendition, getActivity());
            }
            updateRecyclerViewAdapter(selectedVideoRendition.getGuid());
        } else {
            //something wrong happened on load no video renditions... hide the spinner
            mProgressSpinnerRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the pre-API-16 name of the removal method on older devices; TargetApi silences the
     * lint warning for the newer call behind the version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * scrollToPosition only requests a scroll, and the item view doesn't exist until the next
     * layout pass. Playback is therefore deferred to a global layout listener that removes itself
     * after its first call, so it plays once per load.
     */
    private void scrollAndAutoplay(final Long itemToPlayGuid) {
        mLiveRecyclerView.getLayoutManager().scrollToPosition(mLiveVideoAdapter.getPositionBasedOnGuid(itemToPlayGuid));

        mLiveRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        startPlayingLiveVideoBasedOnGuid(itemToPlayGuid);
                        removeOnGlobalLayoutListener(mLiveRecyclerView, this);
                    }
                });
    }

    /**
     * findViewByPosition returns null for a position that isn't laid out, and then nothing plays.
     * The view holder is recovered through the view's tag.
     */
    private void startPlayingLiveVideoBasedOnGuid(Long itemToPlayGuid) {
        if (mLiveRecyclerView != null) {
            View viewToPlay = mLiveRecyclerView.getLayoutManager().findViewByPosition(mLiveVideoAdapter.getPositionBasedOnGuid(itemToPlayGuid));

            if (viewToPlay != null && viewToPlay.getTag() instanceof LiveVideoItemViewHolder) {
                LiveVideoItemViewHolder myPositionsViewHolder = (LiveVideoItemViewHolder) viewToPlay.getTag();
                mLiveRecyclerView.playInlineVideo(myPositionsViewHolder.getVideoRendition(), myPositionsViewHolder.getVideoNewsItem(), myPositionsViewHolder, true, false);
            }

        }
    }

    /**
     * A fresh adapter is built on every load from mLiveRecyclerView's current list instead of
     * updating the old one.
     */
    private void updateRecyclerViewAdapter(Long selectedRenditionGuid) {
        mProgressSpinnerRoot.setVisibility(View.GONE);
        mLiveVideoAdapter = new LiveVideoRecyclerViewAdapter(getContext(), mLiveVideoRenditions);
        mLiveRecyclerView.setAdapter(mLiveVideoAdapter);
        scrollAndAutoplay(selectedRenditionGuid);
    }

    /**
     * restartLoader drops any existing loader with this id and starts a new query, so each call
     * reloads even if earlier data is cached.
     */
    public void loadLiveVideoFragment() {
        //show the spin while we load
        mProgressSpinnerRoot.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(LOADER_BREAKING_LIVE_VIDEO, null, this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        getShareExtra();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<LoaderData> onCreateLoader(int id, Bundle args) {

        // Selects rows whose screenType equals LIVE_VIDEO_SCREEN and whose channel isn't "Alerts";
        // any other id yields null.
        switch (id) {
            case LOADER_BREAKING_LIVE_VIDEO:

                BreakingNewsLoaderData breakingNewsLoader = new BreakingNewsLoaderData(
                        BreakingNewsItem.LIVE_VIDEO_CONTENT_URI,
                        null,
                        "screenType = ? AND channel <> ?",
                        new String[]{BreakingNewsItem.BreakingLiveScreenType.LIVE_VIDEO_SCREEN.toString(), "Alerts"},
                        null,
                        BreakingNewsItem.BreakingLiveScreenType.LIVE_VIDEO_SCREEN
                );

                return new BaseLoader(getContext(), breakingNewsLoader);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_live_video_new, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * When isSuccess is false nothing here runs, so the spinner shown by loadLiveVideoFragment
     * stays visible.
     */
    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
        Cursor resultData;
        if (data.isSuccess()) {
            switch (loader.getId()) {
                case LOADER_BREAKING_LIVE_VIDEO:
                    resultData = data.getResultData(Cursor.class);
                    VideoRendition selectedRendition = null;
                    // For a null or closed cursor the list isn't rebuilt and selectedRendition
                    // stays null, so onLoadingComplete works from any list left by an earlier
                    // load.
                    if (resultData != null && !resultData.isClosed()) {
                        resultData.moveToFirst();
                        mLiveVideoRenditions = new ArrayList<>();
                        while (!resultData.isAfterLast()) {
                            VideoRendition currentRendition = VideoRendition.readFromCursor(resultData, null);
                            // If several rows share the requested guid, the last one read becomes
                            // the selection.
                            if (this.mSelectedRenditionGuid == currentRendition.getGuid()) {
                                selectedRendition = currentRendition;
                            }

                            mLiveVideoRenditions.add(currentRendition);
                            resultData.moveToNext();
                        }
                    /* Destroy the loader now that we have loaded up the data we want */
                        getLoaderManager().destroyLoader(LOADER_BREAKING_LIVE_VIDEO);
                    }

                    //on load complete
                    onLoadingComplete(selectedRendition);

                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {
    }

    /**
     * Playback is destroyed on every pause; autoplay happens again only through the load started
     * in onStart.
     */
    @Override
    public void onPause() {
        super.onPause();
        setVideoScreenBackToPortrait();
        if (mLiveRecyclerView != null) {
            mLiveRecyclerView.onDestroyVideo();
        }
    }

    /**
     * Each resume issues one analytics request, so returning to the screen counts again.
     */
    @Override
    public void onResume() {
        super.onResume();
        //lets fire the omniture analytics through OmnitureTracking class
        fireAnalytics();

        // Resume BlueKai SDK
        if (BlueKaiTracking.getBlueKaiInstance() != null) {
            BlueKaiTracking.resumeBlueKai();
        }

    }

    /**
     * Requires arguments set through newInstance; getArguments returns null otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();
        mSelectedRenditionGuid = getArguments().getLong(ARG_RENDITION_GUID);
        loadLiveVideoFragment();
    }


    /**
     * isAdded is checked first because getResources needs an attached fragment; only landscape
     * changes anything.
     */
    public void setVideoScreenBackToPortrait() {
        // Forces the video to portrait when we leave this fragment view
        if (isAdded() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mLiveRecyclerView != null) {
            mLiveRecyclerView.setScreenToPortrait();
        }
    }
}
