/*
 * Connects the three views of the inflated customer-support layout to the matching fields of
 * FullLengthCustomerSupportPreference and sends taps on the email view to its emailTextClicked
 * method. unbind clears those fields again.
 */
package com.abc.abcnews.ui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.abc.abcnews.R;

public class FullLengthCustomerSupportPreference$$ViewBinder<T extends FullLengthCustomerSupportPreference> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.prefs_customer_support, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.prefs_customer_support, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.prefs_customer_support_email, "field 'emailView' and method 'emailTextClicked'");
    target.emailView = finder.castView(view, R.id.prefs_customer_support_email, "field 'emailView'");
    // ButterKnife's DebouncingOnClickListener ignores a second tap that arrives straight after the
    // first, so a double tap starts only one email chooser.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.emailTextClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.prefs_customer_support_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.prefs_customer_support_phone, "field 'phoneView'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
    target.emailView = null;
    target.phoneView = null;
  }
}
