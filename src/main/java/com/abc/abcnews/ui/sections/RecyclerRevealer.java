/*
 * Ends the loading state of the local video screen: showView makes the list visible, hides the
 * progress bar and stops the pull-to-refresh spinner.
 */
package com.abc.abcnews.ui.sections;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Reveals the recycler view.
 */
class RecyclerRevealer implements ViewRevealer {
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public RecyclerRevealer(RecyclerView recyclerView, ProgressBar progressBar,
            SwipeRefreshLayout swipeRefreshLayout) {
        mRecyclerView = recyclerView;
        mProgressBar = progressBar;
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override public void showView() {
        // Each view is checked for null, so a revealer built with any of them missing still
        // updates the others.
        if (null != mRecyclerView) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
