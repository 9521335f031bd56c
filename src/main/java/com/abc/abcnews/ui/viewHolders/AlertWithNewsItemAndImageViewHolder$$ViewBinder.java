/*
 * Binds and clears the four image-and-timestamp views of the alert-with-image view holder, on top
 * of whatever its parent binder handles. bind runs the superclass binder first; then, for each
 * field, it looks up the required view by resource id and casts it into the target field. unbind
 * calls the superclass unbind and then nulls the same four fields. Each lookup uses
 * findRequiredView, so a layout that lacks one of these ids makes binding throw instead of leaving
 * a null field.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class AlertWithNewsItemAndImageViewHolder$$ViewBinder<T extends AlertWithNewsItemAndImageViewHolder> extends AlertTextOnlyWithNewsItemViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder fills the inherited fields before this class adds its own, so the whole
    // holder is bound after this call.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.base_article_list_item_thumbail_image, "field 'alertItemImage'");
    target.alertItemImage = finder.castView(view, R.id.base_article_list_item_thumbail_image, "field 'alertItemImage'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_thumbnail_video_overlay, "field 'imageVideoOverlay'");
    target.imageVideoOverlay = finder.castView(view, R.id.base_article_list_item_thumbnail_video_overlay, "field 'imageVideoOverlay'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_thumbnail_slideshow_overlay, "field 'imageSlideshowOverlay'");
    target.imageSlideshowOverlay = finder.castView(view, R.id.base_article_list_item_thumbnail_slideshow_overlay, "field 'imageSlideshowOverlay'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_timestamp, "field 'timestampView'");
    target.timestampView = finder.castView(view, R.id.base_article_list_item_timestamp, "field 'timestampView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only this class's four fields are cleared here; the parent's unbind, called just above,
    // clears the rest.
    target.alertItemImage = null;
    target.imageVideoOverlay = null;
    target.imageSlideshowOverlay = null;
    target.timestampView = null;
  }
}
