/*
 * Binds the daily rewind holder's master container, which must exist in the layout, and nulls it
 * again on unbind.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class DailyRewindViewHolder$$ViewBinder<T extends DailyRewindViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.daily_rewind_master_parent_container, "field 'masterContainer'");
    target.masterContainer = finder.castView(view, R.id.daily_rewind_master_parent_container, "field 'masterContainer'");
  }

  @Override public void unbind(T target) {
    // Clearing the field lets the layout be released with the holder.
    target.masterContainer = null;
  }
}
