/*
 * Copies the seven views of a show or original row into the matching fields of a
 * BaseOriginalShowsViewHolder, and clears them again. bind finds each view by resource ID in the
 * row's view tree. unbind sets every one of those fields back to null, so the holder no longer
 * refers to the views.
 */
package com.abc.abcnews.ui.originalsAndShows.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class BaseOriginalShowsViewHolder$$ViewBinder<T extends BaseOriginalShowsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no view with this ID. castView converts the view to
    // the field's declared type. The quoted text names the field in any failure message.
    view = finder.findRequiredView(source, R.id.top_original_background_image, "field 'backgroundHeaderImageView'");
    target.backgroundHeaderImageView = finder.castView(view, R.id.top_original_background_image, "field 'backgroundHeaderImageView'");
    view = finder.findRequiredView(source, R.id.top_original_logo, "field 'logoImageView'");
    target.logoImageView = finder.castView(view, R.id.top_original_logo, "field 'logoImageView'");
    view = finder.findRequiredView(source, R.id.top_original_thumbnail, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.top_original_thumbnail, "field 'thumbnailView'");
    view = finder.findRequiredView(source, R.id.top_original_icon_overlay, "field 'videoIconOverlay'");
    target.videoIconOverlay = finder.castView(view, R.id.top_original_icon_overlay, "field 'videoIconOverlay'");
    view = finder.findRequiredView(source, R.id.top_original_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.top_original_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.top_original_more, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.top_original_more, "field 'moreTextView'");
    // onClickView is declared as a plain View, so it takes the found view without a cast.
    view = finder.findRequiredView(source, R.id.top_original_on_click, "field 'onClickView'");
    target.onClickView = view;
  }

  @Override
  public void unbind(T target) {
    target.backgroundHeaderImageView = null;
    target.logoImageView = null;
    target.thumbnailView = null;
    target.videoIconOverlay = null;
    target.titleTextView = null;
    target.moreTextView = null;
    target.onClickView = null;
  }
}
