/*
 * Connects each view field of a LiveBlogViewHolder to the view with the matching id, and clears
 * those fields again. bind looks up eighteen views under the given source in a fixed order and
 * casts each to the field's declared type. unbind sets the same eighteen fields back to null.
 * ButterKnife.bind in the holder's constructor runs bind, and ButterKnife.unbind in the holder's
 * onDestroy runs unbind, so the views are reachable through these fields only between those two
 * calls.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

/**
 * The fields it assigns are package-private in LiveBlogViewHolder, which is why this class sits in
 * the same package and can write them directly; the type parameter lets it serve subclasses of
 * that holder too.
 */
public class LiveBlogViewHolder$$ViewBinder<T extends LiveBlogViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * finder decides how a view is found inside source, which here is the holder's item view. Each
   * lookup passes a description of the target field that appears in the error message when the
   * view is missing or has the wrong type. A failure stops binding part-way, so fields assigned
   * before it stay set and later ones stay null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws rather than returning null when no view carries the id, so every
    // field is non-null once bind completes without error.
    view = finder.findRequiredView(source, R.id.live_blog_module_title, "field 'liveBlogTitleTextView'");
    // castView converts the found View to the field's declared type, AbcTextView here; a layout
    // that uses another widget class under this id makes it throw.
    target.liveBlogTitleTextView = finder.castView(view, R.id.live_blog_module_title, "field 'liveBlogTitleTextView'");
    view = finder.findRequiredView(source, R.id.live_blog_content_title, "field 'liveBlogContentTitleTextView'");
    target.liveBlogContentTitleTextView = finder.castView(view, R.id.live_blog_content_title, "field 'liveBlogContentTitleTextView'");
    view = finder.findRequiredView(source, R.id.live_blog_dismiss_button, "field 'liveBlogDismissButtonImageView'");
    target.liveBlogDismissButtonImageView = finder.castView(view, R.id.live_blog_dismiss_button, "field 'liveBlogDismissButtonImageView'");
    view = finder.findRequiredView(source, R.id.live_blog_footer_selector, "field 'liveBlogFooterSelectorView'");
    // No cast is needed here because liveBlogFooterSelectorView is declared as a plain View.
    target.liveBlogFooterSelectorView = view;
    view = finder.findRequiredView(source, R.id.live_blog_footer_text, "field 'liveBlogFooterText'");
    target.liveBlogFooterText = finder.castView(view, R.id.live_blog_footer_text, "field 'liveBlogFooterText'");
    view = finder.findRequiredView(source, R.id.live_blog_footer_icon, "field 'liveBlogFooterIcon'");
    target.liveBlogFooterIcon = finder.castView(view, R.id.live_blog_footer_icon, "field 'liveBlogFooterIcon'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_container_one, "field 'liveBlogEntryContainerOne'");
    target.liveBlogEntryContainerOne = finder.castView(view, R.id.live_blog_entry_container_one, "field 'liveBlogEntryContainerOne'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_container_two, "field 'liveBlogEntryContainerTwo'");
    target.liveBlogEntryContainerTwo = finder.castView(view, R.id.live_blog_entry_container_two, "field 'liveBlogEntryContainerTwo'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_container_three, "field 'liveBlogEntryContainerThree'");
    target.liveBlogEntryContainerThree = finder.castView(view, R.id.live_blog_entry_container_three, "field 'liveBlogEntryContainerThree'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_text_view_one, "field 'liveBlogEntryTextOne'");
    target.liveBlogEntryTextOne = finder.castView(view, R.id.live_blog_entry_text_view_one, "field 'liveBlogEntryTextOne'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_text_view_two, "field 'liveBlogEntryTextTwo'");
    target.liveBlogEntryTextTwo = finder.castView(view, R.id.live_blog_entry_text_view_two, "field 'liveBlogEntryTextTwo'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_text_view_three, "field 'liveBlogEntryTextThree'");
    target.liveBlogEntryTextThree = finder.castView(view, R.id.live_blog_entry_text_view_three, "field 'liveBlogEntryTextThree'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_time_stamp_one, "field 'liveBlogTimeStampOne'");
    target.liveBlogTimeStampOne = finder.castView(view, R.id.live_blog_entry_time_stamp_one, "field 'liveBlogTimeStampOne'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_time_stamp_two, "field 'liveBlogTimeStampTwo'");
    target.liveBlogTimeStampTwo = finder.castView(view, R.id.live_blog_entry_time_stamp_two, "field 'liveBlogTimeStampTwo'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_time_stamp_three, "field 'liveBlogTimeStampThree'");
    target.liveBlogTimeStampThree = finder.castView(view, R.id.live_blog_entry_time_stamp_three, "field 'liveBlogTimeStampThree'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_divider_one_and_two, "field 'dividerOne'");
    target.dividerOne = finder.castView(view, R.id.live_blog_entry_divider_one_and_two, "field 'dividerOne'");
    view = finder.findRequiredView(source, R.id.live_blog_entry_divider_two_and_three, "field 'dividerTwo'");
    target.dividerTwo = finder.castView(view, R.id.live_blog_entry_divider_two_and_three, "field 'dividerTwo'");
    // The list container is bound last; the holder attaches the click that opens the live blog to
    // it.
    view = finder.findRequiredView(source, R.id.live_blog_item_list, "field 'liveBlogEntriesListContainer'");
    target.liveBlogEntriesListContainer = finder.castView(view, R.id.live_blog_item_list, "field 'liveBlogEntriesListContainer'");
  }

  /**
   * Nulling every field drops the holder's references to the layout's views; any later read of
   * these fields from the holder sees null.
   */
  @Override public void unbind(T target) {
    target.liveBlogTitleTextView = null;
    target.liveBlogContentTitleTextView = null;
    target.liveBlogDismissButtonImageView = null;
    target.liveBlogFooterSelectorView = null;
    target.liveBlogFooterText = null;
    target.liveBlogFooterIcon = null;
    target.liveBlogEntryContainerOne = null;
    target.liveBlogEntryContainerTwo = null;
    target.liveBlogEntryContainerThree = null;
    target.liveBlogEntryTextOne = null;
    target.liveBlogEntryTextTwo = null;
    target.liveBlogEntryTextThree = null;
    target.liveBlogTimeStampOne = null;
    target.liveBlogTimeStampTwo = null;
    target.liveBlogTimeStampThree = null;
    target.dividerOne = null;
    target.dividerTwo = null;
    target.liveBlogEntriesListContainer = null;
  }
}
