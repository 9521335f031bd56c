/*
 * Fills and clears the four views of a custom-attribute list row: the hashtag label and the follow
 * button's container, icon and text. bind looks up each required view by id and casts it to the
 * field's declared type, so the layout must contain all four ids with matching view types. unbind
 * sets the same four fields to null. Unlike the alert image binder, it implements
 * ButterKnife.ViewBinder directly and has no parent binder to call.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class AlertsCustomAttributeListItemViewHolder$$ViewBinder<T extends AlertsCustomAttributeListItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.custom_attribute_list_item_hashtag_text_view, "field 'customAttributeListItemHashTagTextView'");
    target.customAttributeListItemHashTagTextView = finder.castView(view, R.id.custom_attribute_list_item_hashtag_text_view, "field 'customAttributeListItemHashTagTextView'");
    view = finder.findRequiredView(source, R.id.custom_attribute_list_item_follow_button_container, "field 'customAttributeFollowButton'");
    target.customAttributeFollowButton = finder.castView(view, R.id.custom_attribute_list_item_follow_button_container, "field 'customAttributeFollowButton'");
    view = finder.findRequiredView(source, R.id.custom_attribute_list_item_follow_button_icon, "field 'customAttributeFollowButtonIcon'");
    target.customAttributeFollowButtonIcon = finder.castView(view, R.id.custom_attribute_list_item_follow_button_icon, "field 'customAttributeFollowButtonIcon'");
    view = finder.findRequiredView(source, R.id.custom_attribute_list_item_follow_button_text_view, "field 'customAttributeFollowButtonTextView'");
    target.customAttributeFollowButtonTextView = finder.castView(view, R.id.custom_attribute_list_item_follow_button_text_view, "field 'customAttributeFollowButtonTextView'");
  }

  @Override public void unbind(T target) {
    target.customAttributeListItemHashTagTextView = null;
    target.customAttributeFollowButton = null;
    target.customAttributeFollowButtonIcon = null;
    target.customAttributeFollowButtonTextView = null;
  }
}
