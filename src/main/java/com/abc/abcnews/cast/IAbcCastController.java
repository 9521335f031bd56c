/*
 * Extends the library's VideoCastController with the cast button toggle, playback start at a
 * position, and the local position that AbcCastManager uses.
 */
package com.abc.abcnews.cast;

import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController;

public interface IAbcCastController extends VideoCastController {
	
	public void updateCastButtonAvailability(boolean castPresent);
	
	public void playChromecast(int currentPosition);	
	
	/*
	 * Get Current Media Position
	 */
	public int getCurrentMediaPosition();
}
