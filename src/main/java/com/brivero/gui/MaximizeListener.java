package com.brivero.gui;

/**
 * Listener for changes in the maximized state of a {@link BriveroContentView}.
 */
public interface MaximizeListener
{
	/**
	 * Notifies recipient that the view is changing size.
	 */
	public void onMaximizeChanging(BriveroContentView maximizeRegion, float oldHeightPx, float newHeightPx);
	/**
	 * Notifies recipient that the view has finished changing size.
	 */
	public void onMaximizeChanged(BriveroContentView maximizeRegion, boolean visible);
}
