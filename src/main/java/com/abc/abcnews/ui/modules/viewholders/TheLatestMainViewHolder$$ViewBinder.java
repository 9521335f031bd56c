/*
 * Connects TheLatestMainViewHolder's nine view fields to the views with matching ids inside a
 * layout, and clears them again. bind looks up each id under the given source through the Finder
 * and casts the result to the field's type. unbind sets every one of those fields back to null, so
 * the holder keeps no view references afterwards.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class TheLatestMainViewHolder$$ViewBinder<T extends TheLatestMainViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as required, in the order shown. If a view is absent or has the wrong
   * type, the Finder fails at that line, and the quoted field text names the field it was for.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.the_latest_container, "field 'container'");
    target.container = finder.<RelativeLayout>castView(view, R.id.the_latest_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.the_latest_image, "field 'mainImageView'");
    target.mainImageView = finder.<ImageView>castView(view, R.id.the_latest_image, "field 'mainImageView'");
    view = finder.findRequiredView(source, R.id.the_latest_image_icon, "field 'iconView'");
    target.iconView = finder.<ImageView>castView(view, R.id.the_latest_image_icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.the_latest_title, "field 'titleView'");
    target.titleView = finder.<TextView>castView(view, R.id.the_latest_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.the_latest_subtitle, "field 'subTitleView'");
    target.subTitleView = finder.<TextView>castView(view, R.id.the_latest_subtitle, "field 'subTitleView'");
    view = finder.findRequiredView(source, R.id.the_latest_pub_date, "field 'publishView'");
    target.publishView = finder.<TextView>castView(view, R.id.the_latest_pub_date, "field 'publishView'");
    // imageClick is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.the_latest_image_click, "field 'imageClick'");
    target.imageClick = view;
    view = finder.findRequiredView(source, R.id.the_latest_circle, "field 'circleView'");
    target.circleView = finder.<TextView>castView(view, R.id.the_latest_circle, "field 'circleView'");
    view = finder.findRequiredView(source, R.id.the_latest_read_more, "field 'readMore'");
    target.readMore = finder.<TextView>castView(view, R.id.the_latest_read_more, "field 'readMore'");
  }

  /**
   * Clears the same nine fields that bind sets; after this the holder must be bound again before
   * its views are used.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.mainImageView = null;
    target.iconView = null;
    target.titleView = null;
    target.subTitleView = null;
    target.publishView = null;
    target.imageClick = null;
    target.circleView = null;
    target.readMore = null;
  }
}
