/*
 * Wires the image-row views into an ArticleListItemWithImageViewHolder by resource id and releases
 * them again. bind first lets the text-only binder fill the inherited fields, then looks up the
 * five image-row views in source. unbind first clears the parent's fields and then nulls these
 * five, so the holder stops referencing the views.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class ArticleListItemWithImageViewHolder$$ViewBinder<T extends ArticleListItemWithImageViewHolder> extends ArticleListItemTextOnlyViewHolder$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        // findRequiredView throws, naming the quoted field, if the id is missing from source, and
        // castView casts to the field's type. Each of these five ids must therefore exist in every
        // layout this holder is bound to, with a view of the matching type.
        target.savedNewsItemImage = finder.castView(finder.findRequiredView(source, R.id.base_article_list_item_thumbail_image, "field 'savedNewsItemImage'"), R.id.base_article_list_item_thumbail_image, "field 'savedNewsItemImage'");
        target.imageVideoOverlay = finder.castView(finder.findRequiredView(source, R.id.base_article_list_item_thumbnail_video_overlay, "field 'imageVideoOverlay'"), R.id.base_article_list_item_thumbnail_video_overlay, "field 'imageVideoOverlay'");
        target.imageSlideshowOverlay = finder.castView(finder.findRequiredView(source, R.id.base_article_list_item_thumbnail_slideshow_overlay, "field 'imageSlideshowOverlay'"), R.id.base_article_list_item_thumbnail_slideshow_overlay, "field 'imageSlideshowOverlay'");
        target.textContainer = finder.castView(finder.findRequiredView(source, R.id.base_article_text_layout, "field 'textContainer'"), R.id.base_article_text_layout, "field 'textContainer'");
        target.timestampView = finder.castView(finder.findRequiredView(source, R.id.base_article_list_item_timestamp, "field 'timestampView'"), R.id.base_article_list_item_timestamp, "field 'timestampView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the field references are cleared; the views themselves and any listeners set on
        // them are left as they are.
        target.savedNewsItemImage = null;
        target.imageVideoOverlay = null;
        target.imageSlideshowOverlay = null;
        target.textContainer = null;
        target.timestampView = null;
    }
}
