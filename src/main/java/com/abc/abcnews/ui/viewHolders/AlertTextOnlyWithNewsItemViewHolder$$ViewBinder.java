/*
 * Extends the base alert binder for the article-linked row: super.bind fills the six shared fields
 * first, then four more are bound. The kebab button and timestamp ids are looked up again because
 * the subclass has its own fields for them, kebabMenuButton and timestampView, which point to the
 * same views the parent fields hold.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class AlertTextOnlyWithNewsItemViewHolder$$ViewBinder<T extends AlertTextOnlyWithNewsItemViewHolder> extends AlertNoNewsItemViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.base_article_list_item_container, "field 'listItemContainer'");
    target.listItemContainer = finder.castView(view, R.id.base_article_list_item_container, "field 'listItemContainer'");
    view = finder.findRequiredView(source, R.id.saved_articles_unread_indicator_image, "field 'unreadIndicatorImage'");
    target.unreadIndicatorImage = finder.castView(view, R.id.saved_articles_unread_indicator_image, "field 'unreadIndicatorImage'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    target.kebabMenuButton = finder.castView(view, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_timestamp, "field 'timestampView'");
    target.timestampView = finder.castView(view, R.id.base_article_list_item_timestamp, "field 'timestampView'");
  }

  /**
   * super.unbind runs first, so the parent's six fields and these four are all nulled.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.listItemContainer = null;
    target.unreadIndicatorImage = null;
    target.kebabMenuButton = null;
    target.timestampView = null;
  }
}
