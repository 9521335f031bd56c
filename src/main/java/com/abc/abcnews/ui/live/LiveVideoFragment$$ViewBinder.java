/*
 * Finds the recycler view and the progress bar inside the given root and stores them in the
 * fragment's two bound fields; unbind sets both fields back to null. The quoted field name in each
 * lookup goes into the error that findRequiredView raises when that id is missing, and castView
 * converts the found view to the field's type.
 */
package com.abc.abcnews.ui.live;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class LiveVideoFragment$$ViewBinder<T extends com.abc.abcnews.ui.live.LiveVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_video_recycler_view, "field 'mLiveRecyclerView'");
    target.mLiveRecyclerView = finder.castView(view, R.id.live_video_recycler_view, "field 'mLiveRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressSpinnerRoot'");
    target.mProgressSpinnerRoot = finder.castView(view, R.id.progressBar, "field 'mProgressSpinnerRoot'");
  }

  @Override public void unbind(T target) {
    target.mLiveRecyclerView = null;
    target.mProgressSpinnerRoot = null;
  }
}
