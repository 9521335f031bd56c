/*
 * Binds the two views the morning variant adds on top of the latest-main layout. bind first lets
 * the parent binder fill the inherited fields, then finds and casts the circle text view and the
 * parent container. unbind clears the parent's fields through super, then these two.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class DaypartMorningNewViewHolder$$ViewBinder<T extends DaypartMorningNewViewHolder> extends TheLatestMainViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.the_latest_circle, "field 'theLatestCircleView'");
    target.theLatestCircleView = finder.castView(view, R.id.the_latest_circle, "field 'theLatestCircleView'");
    view = finder.findRequiredView(source, R.id.the_latest_parent_container, "field 'parentContainer'");
    target.parentContainer = finder.castView(view, R.id.the_latest_parent_container, "field 'parentContainer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.theLatestCircleView = null;
    target.parentContainer = null;
  }
}
