/*
 * Fills the seven view fields of a LocalVideoModuleViewHolder from its layout, pairing each
 * resource id with one field. unbind sets all seven back to null so the holder drops its view
 * references.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class LocalVideoModuleViewHolder$$ViewBinder<T extends LocalVideoModuleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. castView converts the found View to the field's declared type, for
    // example ImageView for mThumbnailView. A missing id or a mismatched type stops binding with
    // an error that names the quoted field.
    view = finder.findRequiredView(source, R.id.headline_list_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.headline_list_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.headline_list_image, "field 'mThumbnailView'");
    target.mThumbnailView = finder.castView(view, R.id.headline_list_image, "field 'mThumbnailView'");
    view = finder.findRequiredView(source, R.id.headline_list_pub_date, "field 'mPublishView'");
    target.mPublishView = finder.castView(view, R.id.headline_list_pub_date, "field 'mPublishView'");
    view = finder.findRequiredView(source, R.id.headline_list_image_overlay, "field 'mThumbnailIconView'");
    target.mThumbnailIconView = finder.castView(view, R.id.headline_list_image_overlay, "field 'mThumbnailIconView'");
    view = finder.findRequiredView(source, R.id.headline_list_hashtag_container, "field 'mHashtagContainer'");
    target.mHashtagContainer = finder.castView(view, R.id.headline_list_hashtag_container, "field 'mHashtagContainer'");
    // mKebabMenuButton is bound as an ImageButton; LocalVideoModuleViewHolder hides it on every
    // bind that finds a video item.
    view = finder.findRequiredView(source, R.id.module_kebab_menu_main_icon, "field 'mKebabMenuButton'");
    target.mKebabMenuButton = finder.castView(view, R.id.module_kebab_menu_main_icon, "field 'mKebabMenuButton'");
    view = finder.findRequiredView(source, R.id.video_up_button, "field 'mVideoUpButton'");
    target.mVideoUpButton = finder.castView(view, R.id.video_up_button, "field 'mVideoUpButton'");
  }

  /**
   * Clears exactly the fields that bind sets; any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mThumbnailView = null;
    target.mPublishView = null;
    target.mThumbnailIconView = null;
    target.mHashtagContainer = null;
    target.mKebabMenuButton = null;
    target.mVideoUpButton = null;
  }
}
