/*
 * Listener whose single method signals a loader data error.
 */
package com.abc.abcnews.data.callbacks;

public interface LoaderDataErrorCallback {

    public void onLoaderDataError();
}
