/*
 * Declares a one-method listener whose onDatabaseReady takes no arguments.
 */
package com.abc.abcnews.data.loader;

public interface SlideshowDatabaseCallback {
	public void onDatabaseReady();
}
