/*
 * Finds the ten views of a headline list row by id in the source view, casts each one to its
 * holder field's type and assigns it. On unbind it sets the same ten fields back to null. Every
 * lookup is required, so a layout missing any id, or using a view class that does not match a
 * field, makes bind fail. In that case the quoted field name is reported.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class HeadlineListViewHolder$$ViewBinder<T extends HeadlineListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The parent container receives the row's click listener and is made visible only once an item
    // has been populated.
    view = finder.findRequiredView(source, R.id.headline_list_parent_container, "field 'container'");
    target.container = finder.castView(view, R.id.headline_list_parent_container, "field 'container'");
    // The thumbnail and its overlay are both ImageViews; the overlay shows the play icon for video
    // items.
    view = finder.findRequiredView(source, R.id.headline_list_image, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.headline_list_image, "field 'thumbnailView'");
    // The image and text containers are RelativeLayouts because the holder changes their
    // visibility and gravity for rows with and without images.
    view = finder.findRequiredView(source, R.id.headline_list_image_container, "field 'imageContainer'");
    target.imageContainer = finder.castView(view, R.id.headline_list_image_container, "field 'imageContainer'");
    view = finder.findRequiredView(source, R.id.headline_list_image_overlay, "field 'thumbnailIconView'");
    target.thumbnailIconView = finder.castView(view, R.id.headline_list_image_overlay, "field 'thumbnailIconView'");
    view = finder.findRequiredView(source, R.id.headline_list_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.headline_list_title, "field 'titleView'");
    // The publish date view must sit inside a RelativeLayout, because the holder casts its layout
    // params to RelativeLayout.LayoutParams.
    view = finder.findRequiredView(source, R.id.headline_list_pub_date, "field 'publishView'");
    target.publishView = finder.castView(view, R.id.headline_list_pub_date, "field 'publishView'");
    // The hashtag container, label and bell icon together form the optional hashtag strip, shown
    // only when an item has both an attribute and a display name.
    view = finder.findRequiredView(source, R.id.headline_list_hashtag_container, "field 'hashtagContainer'");
    target.hashtagContainer = finder.castView(view, R.id.headline_list_hashtag_container, "field 'hashtagContainer'");
    view = finder.findRequiredView(source, R.id.headline_list_hashtag_text, "field 'hashtagView'");
    target.hashtagView = finder.castView(view, R.id.headline_list_hashtag_text, "field 'hashtagView'");
    view = finder.findRequiredView(source, R.id.headline_list_hashtag_icon, "field 'hashtagBellIcon'");
    target.hashtagBellIcon = finder.castView(view, R.id.headline_list_hashtag_icon, "field 'hashtagBellIcon'");
    view = finder.findRequiredView(source, R.id.headline_list_text_container, "field 'textContainer'");
    target.textContainer = finder.castView(view, R.id.headline_list_text_container, "field 'textContainer'");
  }

  /**
   * Clears all ten fields after unbinding so that the holder keeps no references to the row's
   * views.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.thumbnailView = null;
    target.imageContainer = null;
    target.thumbnailIconView = null;
    target.titleView = null;
    target.publishView = null;
    target.hashtagContainer = null;
    target.hashtagView = null;
    target.hashtagBellIcon = null;
    target.textContainer = null;
  }
}
