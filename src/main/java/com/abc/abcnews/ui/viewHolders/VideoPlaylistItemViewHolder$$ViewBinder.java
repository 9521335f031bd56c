/*
 * Wires VideoPlaylistItemViewHolder to its layout for ButterKnife. bind looks up ten required
 * views in the source, casts each into the matching holder field, and attaches debounced click
 * listeners to the follow icon, display name and share icon, which forward to the holder's
 * handlers. unbind clears the same ten fields, so the holder may touch them only between bind and
 * unbind.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.abc.abcnews.R;

public class VideoPlaylistItemViewHolder$$ViewBinder<T extends VideoPlaylistItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with a message built from the quoted text when the id is
   * absent, and castView converts the found view to the field's declared type. The text names a
   * handler as well whenever the view also gets a click listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.module_playlist_parent_container, "field 'mParentContainer'");
    target.mParentContainer = finder.castView(view, R.id.module_playlist_parent_container, "field 'mParentContainer'");
    view = finder.findRequiredView(source, R.id.module_playlist_video_padding, "field 'mVideoPadding'");
    target.mVideoPadding = finder.castView(view, R.id.module_playlist_video_padding, "field 'mVideoPadding'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.video_follow_icon, "field 'mFollowButton' and method 'onFollowButtonClick'");
    target.mFollowButton = finder.castView(view, R.id.video_follow_icon, "field 'mFollowButton'");
    // The listener goes on the same view just stored in mFollowButton; DebouncingOnClickListener
    // filters rapid repeat taps before doClick forwards to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.video_follow_display_name, "field 'mDisplayName' and method 'onCustomAttributeClicked'");
    target.mDisplayName = finder.castView(view, R.id.video_follow_display_name, "field 'mDisplayName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomAttributeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.video_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.video_date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.video_share_icon, "field 'mShareButton' and method 'onShareButtonClick'");
    target.mShareButton = finder.castView(view, R.id.video_share_icon, "field 'mShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.video_overlay, "field 'mVideoOverlay'");
    target.mVideoOverlay = finder.castView(view, R.id.video_overlay, "field 'mVideoOverlay'");
    view = finder.findRequiredView(source, R.id.description_overlay, "field 'mDescriptionOverlay'");
    target.mDescriptionOverlay = finder.castView(view, R.id.description_overlay, "field 'mDescriptionOverlay'");
    view = finder.findRequiredView(source, R.id.image, "field 'mPlaceholderImage'");
    target.mPlaceholderImage = finder.castView(view, R.id.image, "field 'mPlaceholderImage'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views and
   * still reference the target.
   */
  @Override public void unbind(T target) {
    target.mParentContainer = null;
    target.mVideoPadding = null;
    target.mTitle = null;
    target.mFollowButton = null;
    target.mDisplayName = null;
    target.mDate = null;
    target.mShareButton = null;
    target.mVideoOverlay = null;
    target.mDescriptionOverlay = null;
    target.mPlaceholderImage = null;
  }
}
