/*
 * On bind, sets the fragment's RecyclerView field from the view with the matching id, failing if
 * that view is absent; on unbind, clears the field.
 */
package com.abc.abcnews.ui.listen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ListenChannelOverviewFragment$$ViewBinder<T extends ListenChannelOverviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, the error text names the field.
    view = finder.findRequiredView(source, R.id.podcast_episode_list_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.podcast_episode_list_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
