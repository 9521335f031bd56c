/*
 * Copies views from an inflated card layout into the view fields of a FeaturedOriginalViewHolder,
 * and clears them again. bind looks up each id through the ButterKnife Finder and casts it to the
 * field's type. unbind sets every field back to null, so the holder stops referring to those
 * views.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class FeaturedOriginalViewHolder$$ViewBinder<T extends FeaturedOriginalViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required. The description string names the target field, so a missing id or a
   * view of the wrong type is reported against that field. Lookups run in field order, so the
   * first failing one is the one reported.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.top_original_pub_date, "field 'pubDateTextView'");
    target.pubDateTextView = finder.castView(view, R.id.top_original_pub_date, "field 'pubDateTextView'");
    view = finder.findRequiredView(source, R.id.top_original_original_name, "field 'originalNameTextView'");
    target.originalNameTextView = finder.castView(view, R.id.top_original_original_name, "field 'originalNameTextView'");
    // onClickView is declared as a plain View, so the found view is assigned directly without a
    // cast.
    view = finder.findRequiredView(source, R.id.top_original_on_click, "field 'onClickView'");
    target.onClickView = view;
  }

  /**
   * Clears the same nine fields that bind sets. A field added to bind needs a matching line here,
   * or the holder keeps referring to its view after unbinding.
   */
  @Override public void unbind(T target) {
    target.backgroundHeaderImageView = null;
    target.logoImageView = null;
    target.thumbnailView = null;
    target.videoIconOverlay = null;
    target.titleTextView = null;
    target.moreTextView = null;
    target.pubDateTextView = null;
    target.originalNameTextView = null;
    target.onClickView = null;
  }
}
