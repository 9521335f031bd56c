/*
 * Wires the featured content holder's eight fields to views in its layout and releases them. bind
 * finds each ID in source with the ButterKnife Finder, which fails with the quoted field name if
 * the view is missing, and casts it to the field type. unbind nulls the same eight fields.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class FeaturedContentViewHolder$$ViewBinder<T extends FeaturedContentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.featured_content_container, "field 'container'");
    target.container = finder.castView(view, R.id.featured_content_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.featured_content_background_image, "field 'backgroundView'");
    target.backgroundView = finder.castView(view, R.id.featured_content_background_image, "field 'backgroundView'");
    view = finder.findRequiredView(source, R.id.featured_content_type_icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.featured_content_type_icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.featured_content_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.featured_content_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.featured_content_pub_date, "field 'publishView'");
    target.publishView = finder.castView(view, R.id.featured_content_pub_date, "field 'publishView'");
    view = finder.findRequiredView(source, R.id.featured_content_caption, "field 'captionView'");
    target.captionView = finder.castView(view, R.id.featured_content_caption, "field 'captionView'");
    // onClickView and divider are typed as plain View, so the found views are stored without
    // castView.
    view = finder.findRequiredView(source, R.id.featured_content_onclick, "field 'onClickView'");
    target.onClickView = view;
    view = finder.findRequiredView(source, R.id.feature_content_divider, "field 'divider'");
    target.divider = view;
  }

  /**
   * After this the fields are null, so the holder's views must not be touched until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.backgroundView = null;
    target.iconView = null;
    target.titleView = null;
    target.publishView = null;
    target.captionView = null;
    target.onClickView = null;
    target.divider = null;
  }
}
