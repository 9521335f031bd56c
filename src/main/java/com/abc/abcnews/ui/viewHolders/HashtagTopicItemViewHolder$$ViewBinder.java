/*
 * Fills the nine @Bind fields of a HashtagTopicItemViewHolder from a view tree and clears them
 * again. bind looks up each id in source and casts the view to the field's type. unbind sets every
 * field back to null so the holder no longer references the views. It has no parent binder, so all
 * fields are handled here.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class HashtagTopicItemViewHolder$$ViewBinder<T extends HashtagTopicItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // findRequiredView throws, with the quoted field name in its message, if an id is absent.
        // The layout must therefore contain all nine ids, including the kebab icon and the image
        // views, even for rows whose image container is later hidden.
        target.headlineView = finder.castView(finder.findRequiredView(source, R.id.headline_list_title, "field 'headlineView'"), R.id.headline_list_title, "field 'headlineView'");
        target.hashtagTextView = finder.castView(finder.findRequiredView(source, R.id.headline_list_hashtag_text, "field 'hashtagTextView'"), R.id.headline_list_hashtag_text, "field 'hashtagTextView'");
        target.publicationDateView = finder.castView(finder.findRequiredView(source, R.id.headline_list_pub_date, "field 'publicationDateView'"), R.id.headline_list_pub_date, "field 'publicationDateView'");
        target.isFollowingBellIcon = finder.castView(finder.findRequiredView(source, R.id.headline_list_hashtag_icon, "field 'isFollowingBellIcon'"), R.id.headline_list_hashtag_icon, "field 'isFollowingBellIcon'");
        target.listItemContainer = finder.castView(finder.findRequiredView(source, R.id.headline_list_parent_container, "field 'listItemContainer'"), R.id.headline_list_parent_container, "field 'listItemContainer'");
        target.kebabMenuButton = finder.castView(finder.findRequiredView(source, R.id.module_kebab_menu_main_icon, "field 'kebabMenuButton'"), R.id.module_kebab_menu_main_icon, "field 'kebabMenuButton'");
        target.imageContainer = finder.castView(finder.findRequiredView(source, R.id.headline_list_image_container, "field 'imageContainer'"), R.id.headline_list_image_container, "field 'imageContainer'");
        target.itemImageView = finder.castView(finder.findRequiredView(source, R.id.headline_list_image, "field 'itemImageView'"), R.id.headline_list_image, "field 'itemImageView'");
        target.imageIconOverlay = finder.castView(finder.findRequiredView(source, R.id.headline_list_image_overlay, "field 'imageIconOverlay'"), R.id.headline_list_image_overlay, "field 'imageIconOverlay'");

    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; click listeners already set on these views stay attached to
        // them.
        target.headlineView = null;
        target.hashtagTextView = null;
        target.publicationDateView = null;
        target.isFollowingBellIcon = null;
        target.listItemContainer = null;
        target.kebabMenuButton = null;
        target.imageContainer = null;
        target.itemImageView = null;
        target.imageIconOverlay = null;
    }
}
