/*
 * Binds the playlist activity's fields to views from its layout and wires up two buttons. bind
 * looks up each required view by id, casts it to the field's type and stores it on the target. The
 * string passed with each lookup names the field or method, and appears in the error ButterKnife
 * raises when the view is absent. unbind clears the nine view fields but does not remove the click
 * listeners from the views.
 */
package com.abc.abcnews.ui.videoPlaylist;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.abc.abcnews.R;

public class VideoPlaylistActivity$$ViewBinder<T extends VideoPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_playlist_recycler_view, "field 'videoPlaylistRecyclerView'");
    target.videoPlaylistRecyclerView = finder.castView(view, R.id.video_playlist_recycler_view, "field 'videoPlaylistRecyclerView'");
    view = finder.findRequiredView(source, R.id.video_playlist_countdown_container, "field 'countdownContainer'");
    target.countdownContainer = finder.castView(view, R.id.video_playlist_countdown_container, "field 'countdownContainer'");
    view = finder.findRequiredView(source, R.id.video_playlist_progress_circle, "field 'progressCircleView'");
    target.progressCircleView = finder.castView(view, R.id.video_playlist_progress_circle, "field 'progressCircleView'");
    view = finder.findRequiredView(source, R.id.video_playlist_countdown, "field 'countdownTime'");
    target.countdownTime = finder.castView(view, R.id.video_playlist_countdown, "field 'countdownTime'");
    view = finder.findRequiredView(source, R.id.video_playlist_next, "field 'nextVideoTextView'");
    target.nextVideoTextView = finder.castView(view, R.id.video_playlist_next, "field 'nextVideoTextView'");
    view = finder.findRequiredView(source, R.id.video_playlist_background_image, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.video_playlist_background_image, "field 'backgroundImageView'");
    // customActionBar is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.custom_action_bar, "field 'customActionBar'");
    target.customActionBar = view;
    view = finder.findRequiredView(source, R.id.pager_container, "field 'parentContainer'");
    target.parentContainer = finder.castView(view, R.id.pager_container, "field 'parentContainer'");
    view = finder.findRequiredView(source, R.id.video_playlist_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.video_playlist_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.video_playlist_close_button, "method 'onCloseButtonClick'");
    // DebouncingOnClickListener ignores clicks that arrive before a click it has already accepted
    // is handled, so a fast double tap reaches onCloseButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onCloseButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.video_playlist_minimize_button, "method 'onMinimizeVideoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onMinimizeVideoClick();
      }
    });
  }

  /**
   * Only the fields are nulled; the two anonymous listeners still hold target until their views
   * are released.
   */
  @Override public void unbind(T target) {
    target.videoPlaylistRecyclerView = null;
    target.countdownContainer = null;
    target.progressCircleView = null;
    target.countdownTime = null;
    target.nextVideoTextView = null;
    target.backgroundImageView = null;
    target.customActionBar = null;
    target.parentContainer = null;
    target.mTitleTextView = null;
  }
}
