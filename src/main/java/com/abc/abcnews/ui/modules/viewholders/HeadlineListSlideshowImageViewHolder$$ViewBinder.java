/*
 * Looks up the two views that the slideshow image row needs in a source view and stores them on
 * the target holder, then clears them again on unbind. findRequiredView fails when a layout lacks
 * an id, and the quoted field name appears in that failure message.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class HeadlineListSlideshowImageViewHolder$$ViewBinder<T extends HeadlineListSlideshowImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The click area is stored as a plain View, so no cast is needed here.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_image_on_click, "field 'imageOnClick'");
    target.imageOnClick = view;
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_image_view, "field 'headlineListSlideshowImage'");
    // castView casts the found view to the field's ImageView type.
    target.headlineListSlideshowImage = finder.castView(view, R.id.headline_list_slideshow_image_view, "field 'headlineListSlideshowImage'");
  }

  /**
   * Nulling both fields lets the holder drop its view references once unbound.
   */
  @Override public void unbind(T target) {
    target.imageOnClick = null;
    target.headlineListSlideshowImage = null;
  }
}
