/*
 * Connects the morning main holder's fields to views in its item layout, then clears them again.
 * bind looks up each view by resource ID in source through the ButterKnife Finder, casts it to the
 * field's type and stores it on target. unbind sets the same seven fields back to null so the
 * holder stops referencing the layout.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class DaypartMorningMainViewHolder$$ViewBinder<T extends DaypartMorningMainViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the ID is absent from
    // source, so each ID must exist in the layout. castView likewise reports a type mismatch
    // against that field name.
    view = finder.findRequiredView(source, R.id.daypart_morning_main_container, "field 'container'");
    target.container = finder.castView(view, R.id.daypart_morning_main_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.daypart_morning_main_image, "field 'mainImageView'");
    target.mainImageView = finder.castView(view, R.id.daypart_morning_main_image, "field 'mainImageView'");
    view = finder.findRequiredView(source, R.id.daypart_morning_main_image_icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.daypart_morning_main_image_icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.daypart_morning_main_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.daypart_morning_main_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.daypart_morning_main_pub_date, "field 'publishView'");
    target.publishView = finder.castView(view, R.id.daypart_morning_main_pub_date, "field 'publishView'");
    // onClickView is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.daypart_morning_main_onclick, "field 'onClickView'");
    target.onClickView = view;
    view = finder.findRequiredView(source, R.id.daypart_morning_main_image_container, "field 'imageContainer'");
    target.imageContainer = finder.castView(view, R.id.daypart_morning_main_image_container, "field 'imageContainer'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.mainImageView = null;
    target.iconView = null;
    target.titleView = null;
    target.publishView = null;
    target.onClickView = null;
    target.imageContainer = null;
  }
}
