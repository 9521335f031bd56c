/*
 * Counts down outstanding slideshow requests under a lock and calls slideshowsOnLoadFinished only
 * on the call that brings the count to zero.
 */
package com.abc.abcnews.data.loader;

import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;

public class SlideshowHttpCallbackRunner {
	private int mCount;
	private SlideshowLoaderCallback mCallback;

	public SlideshowHttpCallbackRunner(int count, SlideshowLoaderCallback callback) {
		mCount = count;
		mCallback = callback;
	}

	public synchronized void tryToRun() {
		if (--mCount == 0 && mCallback != null) {
			mCallback.slideshowsOnLoadFinished();
		}
	}
}
