/*
 * Connects AlertWidgetLocalVideoViewHolder to its layout: bind finds the
 * alert_signup_widget_container view in source, casts it to LinearLayout and stores it in the
 * holder's field, and unbind sets the field back to null.
 */
package com.abc.abcnews.ui.alertSignUpWidget;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class AlertWidgetLocalVideoViewHolder$$ViewBinder<T extends AlertWidgetLocalVideoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alert_signup_widget_container, "field 'mAlertSignUpWidgetContainer'");
    target.mAlertSignUpWidgetContainer = (LinearLayout) finder.castView(view, R.id.alert_signup_widget_container, "field 'mAlertSignUpWidgetContainer'");
  }

  @Override public void unbind(T target) {
    target.mAlertSignUpWidgetContainer = null;
  }
}
