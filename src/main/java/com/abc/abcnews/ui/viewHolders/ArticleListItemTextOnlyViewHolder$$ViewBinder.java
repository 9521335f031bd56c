/*
 * Fills and clears the eight views of a text-only article row: container, headline, hashtag label,
 * timestamp, unread indicator, kebab menu button, bell icon and hashtag container. bind uses
 * findRequiredView for every id, so each one must exist in the inflated layout, and castView
 * converts it to the field type declared on the target. unbind nulls the same fields so the holder
 * drops its view references.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class ArticleListItemTextOnlyViewHolder$$ViewBinder<T extends ArticleListItemTextOnlyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container bound here is the view that receives the row's tap listener in the holder.
    view = finder.findRequiredView(source, R.id.base_article_list_item_container, "field 'listItemContainer'");
    target.listItemContainer = finder.castView(view, R.id.base_article_list_item_container, "field 'listItemContainer'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_headline, "field 'savedNewsItemHeadline'");
    target.savedNewsItemHeadline = finder.castView(view, R.id.base_article_list_item_headline, "field 'savedNewsItemHeadline'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag, "field 'savedNewsItemCustomAttribute'");
    target.savedNewsItemCustomAttribute = finder.castView(view, R.id.base_article_list_item_hashtag, "field 'savedNewsItemCustomAttribute'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_timestamp, "field 'savedNewsItemPublicationDate'");
    target.savedNewsItemPublicationDate = finder.castView(view, R.id.base_article_list_item_timestamp, "field 'savedNewsItemPublicationDate'");
    view = finder.findRequiredView(source, R.id.saved_articles_unread_indicator_image, "field 'unreadIndicatorImage'");
    target.unreadIndicatorImage = finder.castView(view, R.id.saved_articles_unread_indicator_image, "field 'unreadIndicatorImage'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    target.kebabMenuButton = finder.castView(view, R.id.base_article_list_item_kebab_menu_button, "field 'kebabMenuButton'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag_bell_icon, "field 'followingHashtagIndicatorBell'");
    target.followingHashtagIndicatorBell = finder.castView(view, R.id.base_article_list_item_hashtag_bell_icon, "field 'followingHashtagIndicatorBell'");
    view = finder.findRequiredView(source, R.id.base_article_list_item_hashtag_container, "field 'savedNewsItemHashtagContainer'");
    target.savedNewsItemHashtagContainer = finder.castView(view, R.id.base_article_list_item_hashtag_container, "field 'savedNewsItemHashtagContainer'");
  }

  /**
   * There is no parent binder to chain to, so only these eight fields are cleared.
   */
  @Override public void unbind(T target) {
    target.listItemContainer = null;
    target.savedNewsItemHeadline = null;
    target.savedNewsItemCustomAttribute = null;
    target.savedNewsItemPublicationDate = null;
    target.unreadIndicatorImage = null;
    target.kebabMenuButton = null;
    target.followingHashtagIndicatorBell = null;
    target.savedNewsItemHashtagContainer = null;
  }
}
