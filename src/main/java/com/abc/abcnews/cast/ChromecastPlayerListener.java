package com.abc.abcnews.cast;

import android.os.Bundle;

public interface ChromecastPlayerListener {
	
	void onChromecastConnectionChanged(boolean isConnected);
	
	/**
	 * Fired before the subscriber starts playback; the bundle can be null.
	 */
	void onChromecastVideoStarted(Bundle mediaBundle);
	
	/*
	 * Fired when the current video finished or could not be loaded,
	 * before moving on to the next one.
	 */
	void onChromecastVideoFinished(Bundle mediaBundle);
	
	void onChromecastPlaylistFinished();
}
