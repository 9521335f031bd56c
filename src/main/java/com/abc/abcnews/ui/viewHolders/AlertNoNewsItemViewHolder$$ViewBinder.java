/*
 * Connects each view field of an AlertNoNewsItemViewHolder to its view in the row by id, and
 * clears the fields again. bind looks up each id with findRequiredView, which fails with a message
 * naming the quoted field if the view is missing, then castView converts it to the field's type.
 * unbind sets the same six fields to null. The subclass binder calls super.bind before adding its
 * own fields, so these lookups run for both alert holders.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class AlertNoNewsItemViewHolder$$ViewBinder<T extends AlertNoNewsItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only labels the field in an error message; it does not affect which
    // view is found.
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag_container, "field 'alertHashtagContainer'");
    target.alertHashtagContainer = finder.castView(view, R.id.base_article_list_item_hashtag_container, "field 'alertHashtagContainer'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_headline, "field 'alertItemHeadline'");
    target.alertItemHeadline = finder.castView(view, R.id.base_article_list_item_headline, "field 'alertItemHeadline'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag, "field 'alertCustomAttribute'");
    target.alertCustomAttribute = finder.castView(view, R.id.base_article_list_item_hashtag, "field 'alertCustomAttribute'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_timestamp, "field 'alertItemPublicationDate'");
    target.alertItemPublicationDate = finder.castView(view, R.id.base_article_list_item_timestamp, "field 'alertItemPublicationDate'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    target.kebabMenuButton = finder.castView(view, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag_bell_icon, "field 'isFollowingBellIcon'");
    target.isFollowingBellIcon = finder.castView(view, R.id.base_article_list_item_hashtag_bell_icon, "field 'isFollowingBellIcon'");
  }

  /**
   * Reached through ButterKnife.unbind in the holder's onDestroy. Nulling the fields drops the
   * holder's references to the row views.
   */
  @Override public void unbind(T target) {
    target.alertHashtagContainer = null;
    target.alertItemHeadline = null;
    target.alertCustomAttribute = null;
    target.alertItemPublicationDate = null;
    target.kebabMenuButton = null;
    target.isFollowingBellIcon = null;
  }
}
