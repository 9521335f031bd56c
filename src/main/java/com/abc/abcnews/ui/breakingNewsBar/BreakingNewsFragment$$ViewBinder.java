/*
 * Binds the fragment's five widget fields to views in the inflated breaking-news layout, and
 * clears them again. The fragment's onCreateView calls ButterKnife.bind with its inflated root,
 * which fills these fields. The fragment then reads them when it themes, fills and animates the
 * bar.
 */
package com.abc.abcnews.ui.breakingNewsBar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class BreakingNewsFragment$$ViewBinder<T extends BreakingNewsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by its resource id in source, then casts it to the field's declared type.
   * The quoted field name is passed along to describe a failed lookup or cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.breaking_news_item_container, "field 'mBreakingNewsMainContainer'");
    target.mBreakingNewsMainContainer = finder.castView(view, R.id.breaking_news_item_container, "field 'mBreakingNewsMainContainer'");
    view = finder.findRequiredView(source, R.id.breaking_news_text, "field 'mBreakingNewsTextView'");
    target.mBreakingNewsTextView = finder.castView(view, R.id.breaking_news_text, "field 'mBreakingNewsTextView'");
    view = finder.findRequiredView(source, R.id.breaking_news_label_layout, "field 'mBreakingNewsLabelLayout'");
    target.mBreakingNewsLabelLayout = finder.castView(view, R.id.breaking_news_label_layout, "field 'mBreakingNewsLabelLayout'");
    view = finder.findRequiredView(source, R.id.breaking_news_label_text, "field 'mBreakingNewsLabelTextView'");
    target.mBreakingNewsLabelTextView = finder.castView(view, R.id.breaking_news_label_text, "field 'mBreakingNewsLabelTextView'");
    view = finder.findRequiredView(source, R.id.breaking_news_label_live_icon, "field 'mWatchLiveIcon'");
    target.mWatchLiveIcon = finder.castView(view, R.id.breaking_news_label_live_icon, "field 'mWatchLiveIcon'");
  }

  /**
   * Nulls the same five fields that bind sets, so the fragment no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mBreakingNewsMainContainer = null;
    target.mBreakingNewsTextView = null;
    target.mBreakingNewsLabelLayout = null;
    target.mBreakingNewsLabelTextView = null;
    target.mWatchLiveIcon = null;
  }
}
