/*
 * Connects the fifteen bottom-navigation views of a BaseNavigationActivity to its fields, and
 * disconnects them again. bind finds each view by id in the given source through the ButterKnife
 * Finder and casts it to the field's type. It binds five buttons, then five labels, then five
 * icons. unbind sets the same fifteen fields back to null, so any later access must cope with null
 * views.
 */
package com.abc.abcnews.ui.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class BaseNavigationActivity$$ViewBinder<T extends BaseNavigationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup before its cast.
    View view;
    // findRequiredView fails when the id is missing from the source, and the quoted field text
    // goes into that failure's message.
    view = finder.findRequiredView(source, R.id.main_navigation_abc_news_button, "field 'abcNewsNavButton'");
    // castView converts the found View to the field's declared type, LinearLayout for the buttons.
    // It passes the same id and description so a wrong type produces a clear failure.
    target.abcNewsNavButton = finder.castView(view, R.id.main_navigation_abc_news_button, "field 'abcNewsNavButton'");
    view = finder.findRequiredView(source, R.id.main_navigation_alerts_button, "field 'alertsNavButton'");
    target.alertsNavButton = finder.castView(view, R.id.main_navigation_alerts_button, "field 'alertsNavButton'");
    view = finder.findRequiredView(source, R.id.main_navigation_originals_button, "field 'originalsNavButton'");
    target.originalsNavButton = finder.castView(view, R.id.main_navigation_originals_button, "field 'originalsNavButton'");
    view = finder.findRequiredView(source, R.id.main_navigation_listen_button, "field 'listenNavButton'");
    target.listenNavButton = finder.castView(view, R.id.main_navigation_listen_button, "field 'listenNavButton'");
    view = finder.findRequiredView(source, R.id.main_navigation_live_button, "field 'liveNavButton'");
    target.liveNavButton = finder.castView(view, R.id.main_navigation_live_button, "field 'liveNavButton'");
    // Labels follow the buttons and are bound into TextView fields with the same find-then-cast
    // pair.
    view = finder.findRequiredView(source, R.id.main_navigation_abc_news_text, "field 'abcNewsNavText'");
    target.abcNewsNavText = finder.castView(view, R.id.main_navigation_abc_news_text, "field 'abcNewsNavText'");
    view = finder.findRequiredView(source, R.id.main_navigation_alerts_text, "field 'alertsNavText'");
    target.alertsNavText = finder.castView(view, R.id.main_navigation_alerts_text, "field 'alertsNavText'");
    view = finder.findRequiredView(source, R.id.main_navigation_originals_text, "field 'originalsNavText'");
    target.originalsNavText = finder.castView(view, R.id.main_navigation_originals_text, "field 'originalsNavText'");
    view = finder.findRequiredView(source, R.id.main_navigation_listen_text, "field 'listenNavText'");
    target.listenNavText = finder.castView(view, R.id.main_navigation_listen_text, "field 'listenNavText'");
    view = finder.findRequiredView(source, R.id.main_navigation_live_text, "field 'liveNavText'");
    target.liveNavText = finder.castView(view, R.id.main_navigation_live_text, "field 'liveNavText'");
    // Icons come last and are bound into ImageView fields. The order only matters for which
    // failure surfaces first.
    view = finder.findRequiredView(source, R.id.main_navigation_abc_news_image, "field 'abcNewsNavImageView'");
    target.abcNewsNavImageView = finder.castView(view, R.id.main_navigation_abc_news_image, "field 'abcNewsNavImageView'");
    view = finder.findRequiredView(source, R.id.main_navigation_alerts_image, "field 'alertsNavImageView'");
    target.alertsNavImageView = finder.castView(view, R.id.main_navigation_alerts_image, "field 'alertsNavImageView'");
    view = finder.findRequiredView(source, R.id.main_navigation_originals_image, "field 'originalsNavImageView'");
    target.originalsNavImageView = finder.castView(view, R.id.main_navigation_originals_image, "field 'originalsNavImageView'");
    view = finder.findRequiredView(source, R.id.main_navigation_listen_image, "field 'listenNavImageView'");
    target.listenNavImageView = finder.castView(view, R.id.main_navigation_listen_image, "field 'listenNavImageView'");
    view = finder.findRequiredView(source, R.id.main_navigation_live_image, "field 'liveNavImageView'");
    target.liveNavImageView = finder.castView(view, R.id.main_navigation_live_image, "field 'liveNavImageView'");
  }

  /**
   * Clears every field that bind set, so the activity holds no view references after unbinding.
   * The null checks in BaseNavigationActivity cover this state.
   */
  @Override public void unbind(T target) {
    target.abcNewsNavButton = null;
    target.alertsNavButton = null;
    target.originalsNavButton = null;
    target.listenNavButton = null;
    target.liveNavButton = null;
    target.abcNewsNavText = null;
    target.alertsNavText = null;
    target.originalsNavText = null;
    target.listenNavText = null;
    target.liveNavText = null;
    target.abcNewsNavImageView = null;
    target.alertsNavImageView = null;
    target.originalsNavImageView = null;
    target.listenNavImageView = null;
    target.liveNavImageView = null;
  }
}
