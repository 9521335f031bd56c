/*
 * Fills the three view fields of a SuggestedTopicsCarouselItemViewHolder from the layout by
 * resource id: the item container, the image and the hashtag text. unbind sets them back to null.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class SuggestedTopicsCarouselItemViewHolder$$ViewBinder<T extends SuggestedTopicsCarouselItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. The quoted field name is what the error reports if the view is
    // missing or castView cannot convert it to the field's type, such as RelativeLayout here.
    view = finder.findRequiredView(source, R.id.suggested_topics_carousel_item, "field 'suggestedTopicCarouselItem'");
    target.suggestedTopicCarouselItem = finder.castView(view, R.id.suggested_topics_carousel_item, "field 'suggestedTopicCarouselItem'");
    view = finder.findRequiredView(source, R.id.suggested_topics_carousel_image, "field 'suggestedTopicCarouselImage'");
    target.suggestedTopicCarouselImage = finder.castView(view, R.id.suggested_topics_carousel_image, "field 'suggestedTopicCarouselImage'");
    view = finder.findRequiredView(source, R.id.suggested_topics_carousel_hashtag_textview, "field 'suggestedTopicsCarouselTextView'");
    target.suggestedTopicsCarouselTextView = finder.castView(view, R.id.suggested_topics_carousel_hashtag_textview, "field 'suggestedTopicsCarouselTextView'");
  }

  /**
   * Keep this in step with bind: every field assigned there is cleared here.
   */
  @Override public void unbind(T target) {
    target.suggestedTopicCarouselItem = null;
    target.suggestedTopicCarouselImage = null;
    target.suggestedTopicsCarouselTextView = null;
  }
}
