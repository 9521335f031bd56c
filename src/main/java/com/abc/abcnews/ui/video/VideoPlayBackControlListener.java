package com.abc.abcnews.ui.video;

/**
 * Callback for inline video play back control hit
 */
public interface VideoPlayBackControlListener {
  /**
   * Fired after the save or follow control is tapped, but not after share or hashtag.
   */
  void onVideoPlayBackControlHit();
}
