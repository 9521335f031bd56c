/*
 * Copies views from an inflated layout into the five annotated view fields of a
 * TopStoriesModuleFragment and clears them again. bind runs with the layout root after inflation,
 * and unbind runs when that view goes away, so the fragment's null checks on these fields can tell
 * that the views are gone.
 */
package com.abc.abcnews.ui.modules;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.views.InlineVideoPlayerRecyclerView;

public class TopStoriesModuleFragment$$ViewBinder<T extends TopStoriesModuleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView looks up the id under source and fails with the
   * quoted field description if the view is absent, then castView converts the view to the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_stories_module_recycler_view, "field 'mTopStoriesRecyclerView'");
    target.mTopStoriesRecyclerView = finder.castView(view, R.id.top_stories_module_recycler_view, "field 'mTopStoriesRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressSpinnerRoot'");
    target.mProgressSpinnerRoot = finder.castView(view, R.id.progressBar, "field 'mProgressSpinnerRoot'");
    view = finder.findRequiredView(source, R.id.live_blog_module_update_button, "field 'mLiveBlogModuleUpdateButton'");
    target.mLiveBlogModuleUpdateButton = finder.castView(view, R.id.live_blog_module_update_button, "field 'mLiveBlogModuleUpdateButton'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.top_stories_loading_placeholder, "field 'mTopStoriesLoadingPlaceholder'");
    target.mTopStoriesLoadingPlaceholder = finder.castView(view, R.id.top_stories_loading_placeholder, "field 'mTopStoriesLoadingPlaceholder'");
  }

  /**
   * Nulling the fields drops the fragment's references to the destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mTopStoriesRecyclerView = null;
    target.mProgressSpinnerRoot = null;
    target.mLiveBlogModuleUpdateButton = null;
    target.mSwipeRefreshLayout = null;
    target.mTopStoriesLoadingPlaceholder = null;
  }
}
