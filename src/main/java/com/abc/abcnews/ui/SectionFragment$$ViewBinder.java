/*
 * Copies the three views a SectionFragment needs from its layout into the fragment's fields by
 * resource id, casting the recycler and swipe-refresh views to their declared types. unbind nulls
 * the same fields so the fragment holds no views once they are released.
 */
package com.abc.abcnews.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class SectionFragment$$ViewBinder<T extends SectionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView is given a field description so that a missing id is reported against the
   * field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.news_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.section_swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.section_swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.progressBar = null;
    target.mSwipeRefreshLayout = null;
  }
}
