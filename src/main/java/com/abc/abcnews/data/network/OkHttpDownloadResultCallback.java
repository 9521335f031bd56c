/*
 * Callback that reports only whether a web config call succeeded.
 */
package com.abc.abcnews.data.network;

public interface OkHttpDownloadResultCallback {
    void onWebConfigCallResult(boolean success);
}
