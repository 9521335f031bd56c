/*
 * Receives false when a network call starts and true when final data is ready.
 */
package com.abc.abcnews.loaders;

public interface CacheBaseLoaderNetworkCallListener {
    public void toggleNetworkCallComplete(boolean isLoadComplete);
}
