/*
 * Binds the four views of a live video row into a LiveVideoItemViewHolder by resource id, and
 * clears them again on unbind. ButterKnife calls bind while the holder is built and unbind when
 * the binding is released.
 */
package com.abc.abcnews.ui.live.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class LiveVideoItemViewHolder$$ViewBinder<T extends LiveVideoItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message if the layout has no view
    // with this id, so every bound view must exist in the row layout.
    view = finder.findRequiredView(source, R.id.live_video_thumbnail_image, "field 'backgroundView'");
    target.backgroundView = finder.castView(view, R.id.live_video_thumbnail_image, "field 'backgroundView'");
    view = finder.findRequiredView(source, R.id.live_video_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.live_video_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.live_video_divider_line, "field 'dividerLine'");
    target.dividerLine = view;
    view = finder.findRequiredView(source, R.id.live_video_onclick, "field 'onClickView'");
    target.onClickView = view;
  }

  /**
   * Drops the view references so the holder no longer keeps the row's views reachable.
   */
  @Override public void unbind(T target) {
    target.backgroundView = null;
    target.titleView = null;
    target.dividerLine = null;
    target.onClickView = null;
  }
}
