/*
 * Looks up the header text view in a LocalVideoCityHeaderViewHolder's layout and stores it in the
 * holder's mTextView field, then clears that field again when unbind runs.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class LocalVideoCityHeaderViewHolder$$ViewBinder<T extends LocalVideoCityHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so a missing id raises an error; the quoted field name is the text
    // that error reports.
    view = finder.findRequiredView(source, R.id.local_video_city_header_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.local_video_city_header_text, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mTextView = null;
  }
}
