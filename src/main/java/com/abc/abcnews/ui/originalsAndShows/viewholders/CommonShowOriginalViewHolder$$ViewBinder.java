/*
 * Copies the six save, follow, hashtag and media-icon views of a row into a
 * CommonShowOriginalViewHolder, and unbind nulls the same fields. Each view is found by resource
 * ID in the row's tree, which fails if the layout lacks it. It is then cast to the field's
 * declared type.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class CommonShowOriginalViewHolder$$ViewBinder<T extends CommonShowOriginalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // followContainer is cast to LinearLayout to match its field. A view of another type under
    // this ID fails at the cast.
    view = finder.findRequiredView(source, R.id.save_follow_bar_follow_container, "field 'followContainer'");
    target.followContainer = finder.castView(view, R.id.save_follow_bar_follow_container, "field 'followContainer'");
    view = finder.findRequiredView(source, R.id.save_follow_bar_save_button, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save_follow_bar_save_button, "field 'saveButton'");
    view = finder.findRequiredView(source, R.id.save_follow_bar_follow_button, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.save_follow_bar_follow_button, "field 'followButton'");
    view = finder.findRequiredView(source, R.id.save_follow_bar_hashtag_button, "field 'hashtagButton'");
    target.hashtagButton = finder.castView(view, R.id.save_follow_bar_hashtag_button, "field 'hashtagButton'");
    view = finder.findRequiredView(source, R.id.show_playback_icon_overlay, "field 'showPlaybackIcon'");
    target.showPlaybackIcon = finder.castView(view, R.id.show_playback_icon_overlay, "field 'showPlaybackIcon'");
    view = finder.findRequiredView(source, R.id.show_slideshow_icon_overlay, "field 'showSlideshowIcon'");
    target.showSlideshowIcon = finder.castView(view, R.id.show_slideshow_icon_overlay, "field 'showSlideshowIcon'");
  }

  /**
   * Clears all six fields set by bind, so the holder no longer refers to the row's views.
   */
  @Override
  public void unbind(T target) {
    target.followContainer = null;
    target.saveButton = null;
    target.followButton = null;
    target.hashtagButton = null;
    target.showPlaybackIcon = null;
    target.showSlideshowIcon = null;
  }
}
