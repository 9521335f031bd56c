/*
 * Video fragment contract: report or close the shown video, receive visibility changes.
 */
package com.abc.abcnews.ui.video;

public interface VideoFragI {
  boolean isVideoShowing();
  void closeVideo();
  void onFragmentNotVisible();
  void onFragmentVisible();
}
