/*
 * Receives inline video progress, start, stop and completion events, each keyed by video id.
 */
package com.abc.abcnews.ui.video;

public interface InlineVideoPlayerRecyclerViewProgressCallback {
  public void onVideoProgress(long videoId, int progress);

  public void onVideoStarted(long videoId);

  public void onVideoStop(long videoId);

  public void onVideoComplete(long videoId);
}
