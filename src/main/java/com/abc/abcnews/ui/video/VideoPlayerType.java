package com.abc.abcnews.ui.video;

/**
 * Selects how the video player is presented.
 */
public enum VideoPlayerType {
  /**
   * Animate player w/o playlist controls
   */
  ANIMATE_NO_PLAYLIST,
  PLAYLIST,
  LIVE_VIDEO,
  VIDEO_ONLY_STORY
}
