/*
 * Host contract a video fragment calls for visibility, next video, close and lights-out.
 */
package com.abc.abcnews.ui.video;

public interface VideoFragParent {
  boolean isFragmentVisible();

  void onNextVideoPlaying(long guid);

  void onVideoClosed();

  void goLightsOut();
}
