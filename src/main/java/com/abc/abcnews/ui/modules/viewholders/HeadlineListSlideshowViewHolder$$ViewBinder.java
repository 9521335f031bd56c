/*
 * Resolves the eight views of the slideshow module row from the source view and assigns them to
 * the holder's fields, and on unbind clears the same eight fields. Every lookup is required, so if
 * a layout lacks any of these ids, bind fails with a message that names the field. The view's type
 * must also match the field's declared type, or the cast fails.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

public class HeadlineListSlideshowViewHolder$$ViewBinder<T extends HeadlineListSlideshowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts to the field's declared type, here a RecyclerView that later gets a
    // horizontal layout manager.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_recycler_view, "field 'headlineListSlideshowRecyclerView'");
    target.headlineListSlideshowRecyclerView = finder.castView(view, R.id.headline_list_slideshow_recycler_view, "field 'headlineListSlideshowRecyclerView'");
    // The headline, photo count and timestamp all bind to AbcTextView fields, so the layout must
    // use that view class for these ids.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_item_headline, "field 'headlineListSlideshowHeadline'");
    target.headlineListSlideshowHeadline = finder.castView(view, R.id.headline_list_slideshow_item_headline, "field 'headlineListSlideshowHeadline'");
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_item_photo_count, "field 'headlineListSlideshowPhotoCount'");
    target.headlineListSlideshowPhotoCount = finder.castView(view, R.id.headline_list_slideshow_item_photo_count, "field 'headlineListSlideshowPhotoCount'");
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_item_timestamp, "field 'headlineListSlideshowTimestamp'");
    target.headlineListSlideshowTimestamp = finder.castView(view, R.id.headline_list_slideshow_item_timestamp, "field 'headlineListSlideshowTimestamp'");
    // The save/follow bar's hashtag button id is bound into a text view field that the holder
    // fills with the slideshow's custom attribute.
    view = finder.findRequiredView(source, R.id.save_follow_bar_hashtag_button, "field 'saveFollowBarHashtagTextView'");
    target.saveFollowBarHashtagTextView = finder.castView(view, R.id.save_follow_bar_hashtag_button, "field 'saveFollowBarHashtagTextView'");
    // The text-field container is cast to RelativeLayout, so the layout element behind this id has
    // to be one.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_text_fields, "field 'headlineListSlideshowTextFieldContainer'");
    target.headlineListSlideshowTextFieldContainer = finder.castView(view, R.id.headline_list_slideshow_text_fields, "field 'headlineListSlideshowTextFieldContainer'");
    // The tap target is kept as a plain View because the holder only attaches a click listener to
    // it.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_on_click, "field 'headlineListSlideshowOnClick'");
    target.headlineListSlideshowOnClick = view;
    // The progress view is a RelativeLayout container whose visibility the holder toggles while it
    // waits for slideshow data.
    view = finder.findRequiredView(source, R.id.headline_list_slideshow_progress_view, "field 'slideshowProgressBar'");
    target.slideshowProgressBar = finder.castView(view, R.id.headline_list_slideshow_progress_view, "field 'slideshowProgressBar'");
  }

  /**
   * Nulling all eight fields drops the holder's references to the row's views after the holder is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.headlineListSlideshowRecyclerView = null;
    target.headlineListSlideshowHeadline = null;
    target.headlineListSlideshowPhotoCount = null;
    target.headlineListSlideshowTimestamp = null;
    target.saveFollowBarHashtagTextView = null;
    target.headlineListSlideshowTextFieldContainer = null;
    target.headlineListSlideshowOnClick = null;
    target.slideshowProgressBar = null;
  }
}
