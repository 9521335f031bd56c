/*
 * Shows local videos as a horizontal row of cities above a vertical list of videos. newInstance
 * stores the section in the arguments, onCreateView binds the views and reads the section back,
 * and onActivityCreated, which runs afterwards, builds both adapters and starts the city loader.
 * That loader's callback sends one request per city, and once all have answered a second loader
 * fills the video list and reveals it through a shared RecyclerRevealer. Pull to refresh restarts
 * the same loader with a new callback flagged as a refresh.
 */
package com.abc.abcnews.ui.sections;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.LocalVideoCityRecyclerViewAdapter;
import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.ui.BaseCastFragment;
import com.abc.abcnews.ui.PagerListener;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocalVideoOverviewFragment extends BaseCastFragment implements PagerListener {
    private static final String ARG_SECTION = "argSection";
    /**
     * Argument key that LocalVideoLoaderCallback reads the city filter from.
     */
    public static final String KEY_CITY = "city";
    /**
     * Package-private so the view binder in this package can assign it.
     */
    @Bind(R.id.local_video_city_recycler_view) RecyclerView mCityRecyclerView;
    @Bind(R.id.local_video_items_recycler_view) RecyclerView mContentRecyclerView;
    @Bind(R.id.local_video_progress_bar) ProgressBar mProgressBar;
    @Bind(R.id.local_video_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    private LocalVideoCityLoaderCallback mCityLoaderCallback;
    LocalVideoCityRecyclerViewAdapter mCityAdapter;
    private LocalVideoRecyclerViewAdapter mContentAdapter;
    private Section mSection;
    private boolean mIsPullToRefresh;
    /**
     * Static, so a client set through any instance is shared by all of them.
     */
    public static GoogleApiClient sApiClient;

    public static LocalVideoOverviewFragment newInstance(Section section) {
        LocalVideoOverviewFragment fragment = new LocalVideoOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SECTION, section);
        fragment.setArguments(bundle);
        return fragment;
    }

    // LIFECYCLE -----------------
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content adapter is created first because the city adapter takes it as its
        // constructor argument.
        mContentAdapter = new LocalVideoRecyclerViewAdapter(getContext(), mSection);
        mContentRecyclerView.setAdapter(mContentAdapter);
        mContentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Initially set content recycler view to GONE; once it's properly populated thereafter it will be VISIBLE.
        // The progress bar will be visible for the duration of the network call.
        mContentRecyclerView.setVisibility(View.GONE);

        mCityAdapter = new LocalVideoCityRecyclerViewAdapter(mContentAdapter);
        mCityRecyclerView.setAdapter(mCityAdapter);
        mCityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // One revealer serves the first load and every refresh, so each ends by showing the list
        // and stopping the spinner.
        final RecyclerRevealer revealer = new RecyclerRevealer(mContentRecyclerView, mProgressBar, mSwipeRefreshLayout);
        mCityLoaderCallback = new LocalVideoCityLoaderCallback(getContext(), mSection, getLoaderManager(), mCityAdapter, mContentAdapter, revealer, false);
        // initLoader reuses an existing loader with this id instead of starting a second query.
        getLoaderManager().initLoader(LocalVideoCityLoaderCallback.LOADER_LOCAL, null, mCityLoaderCallback);

        // Swipe to refresh is only enabled on LOLLIPOP and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSwipeRefreshLayout.setEnabled(false);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Set here and never cleared, so the field stays true after the first refresh.
                mIsPullToRefresh = true;
                LocalVideoCityLoaderCallback callback = new LocalVideoCityLoaderCallback(getContext(), mSection, getLoaderManager(), mCityAdapter, mContentAdapter, revealer, mIsPullToRefresh);
                // restartLoader discards the current query and runs a fresh one through a callback
                // with the refresh flag set.
                getLoaderManager().restartLoader(LocalVideoCityLoaderCallback.LOADER_LOCAL, null, callback);
            }
        });
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_local_video_container, container, false);
        ButterKnife.bind(this, view);
        // Read here, before onActivityCreated runs, so the section is ready when the adapters and
        // callback are built.
        mSection = (Section)getArguments().get(ARG_SECTION);

        return view;
    }

    public void onDestroy() {
        super.onDestroy();

        // Releases the context and section held by the city callback and by its HTTP callbacks.
        mCityLoaderCallback.onDestroy();
        mCityLoaderCallback = null;
    }

    public void onPagedTo(boolean isAutomatic) {
        // NO OP
    }

    // INTERFACE - PagerListener ===
    public void onPagedAway() {
        // NO OP
    }

    public void setGoogleAppIndexingApiClient(GoogleApiClient apiClient) {
        sApiClient = apiClient;
    }
}
