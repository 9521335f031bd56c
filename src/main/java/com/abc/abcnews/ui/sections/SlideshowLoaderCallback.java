/*
 * Single no-argument callback, named for the end of slideshow loading.
 */
package com.abc.abcnews.ui.sections;

public interface SlideshowLoaderCallback {
  void slideshowsOnLoadFinished();
}
