/*
 * Binds and releases the eight view fields of ListenEpisodeFragment. bind looks up each one by id
 * under the given source, casts it to the field's type and stores it on the target, and unbind
 * sets every one of them back to null.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.views.AbcTextView;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class ListenEpisodeFragment$$ViewBinder<T extends ListenEpisodeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here instead of leaving a
   * field null. The quoted field name is the text used to describe the failing field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listen_player_button_play, "field 'mPlayButton'");
    // castView converts the found View to the type of mPlayButton, an ImageButton. A view of
    // another type under this id is reported as a failure naming this field.
    target.mPlayButton = finder.castView(view, R.id.listen_player_button_play, "field 'mPlayButton'");
    view = finder.findRequiredView(source, R.id.listen_player_thumbnail, "field 'mThumbnailImageView'");
    target.mThumbnailImageView = finder.castView(view, R.id.listen_player_thumbnail, "field 'mThumbnailImageView'");
    view = finder.findRequiredView(source, R.id.listen_episode_player_episode_name, "field 'mEpisodeNameTextView'");
    target.mEpisodeNameTextView = finder.castView(view, R.id.listen_episode_player_episode_name, "field 'mEpisodeNameTextView'");
    view = finder.findRequiredView(source, R.id.listen_player_button_rewind, "field 'mRewindButton'");
    target.mRewindButton = finder.castView(view, R.id.listen_player_button_rewind, "field 'mRewindButton'");
    view = finder.findRequiredView(source, R.id.listen_player_button_forward, "field 'mForwardButton'");
    target.mForwardButton = finder.castView(view, R.id.listen_player_button_forward, "field 'mForwardButton'");
    view = finder.findRequiredView(source, R.id.listen_player_seek_bar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.listen_player_seek_bar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.listen_player_position, "field 'mSeekBarPosition'");
    target.mSeekBarPosition = finder.castView(view, R.id.listen_player_position, "field 'mSeekBarPosition'");
    view = finder.findRequiredView(source, R.id.listen_player_duration, "field 'mSeekBarDuration'");
    target.mSeekBarDuration = finder.castView(view, R.id.listen_player_duration, "field 'mSeekBarDuration'");
  }

  /**
   * Drops the references so the fragment no longer holds the destroyed view tree. The fields stay
   * null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mPlayButton = null;
    target.mThumbnailImageView = null;
    target.mEpisodeNameTextView = null;
    target.mRewindButton = null;
    target.mForwardButton = null;
    target.mSeekBar = null;
    target.mSeekBarPosition = null;
    target.mSeekBarDuration = null;
  }
}
