/*
 * Connects the fragment's four view fields to the views in its inflated layout and clears them
 * again. bind looks each id up in the source, casts it to the field's declared type and assigns
 * it, passing the field name along for error messages. unbind sets the same four fields back to
 * null so the fragment stops holding the views.
 */
package com.abc.abcnews.ui.sections;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class LocalVideoOverviewFragment$$ViewBinder<T extends LocalVideoOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.local_video_city_recycler_view, "field 'mCityRecyclerView'");
    target.mCityRecyclerView = finder.castView(view, R.id.local_video_city_recycler_view, "field 'mCityRecyclerView'");
    view = finder.findRequiredView(source, R.id.local_video_items_recycler_view, "field 'mContentRecyclerView'");
    target.mContentRecyclerView = finder.castView(view, R.id.local_video_items_recycler_view, "field 'mContentRecyclerView'");
    view = finder.findRequiredView(source, R.id.local_video_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.local_video_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.local_video_swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.local_video_swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mCityRecyclerView = null;
    target.mContentRecyclerView = null;
    target.mProgressBar = null;
    target.mSwipeRefreshLayout = null;
  }
}
