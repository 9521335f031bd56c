package com.abc.abcnews.util;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Provides a JavaScript bridge containing functions that can be called from JavaScript code. This allows
 * us to communicate from the javascript video player in the web view to native android.
 */
class VideoEnabledWebViewJsBridge {

    /**
     * This field is read on the main thread inside the posted runnable, never on the JavaScript
     * thread.
     */
    final VideoEnabledWebView webView;

    VideoEnabledWebViewJsBridge(VideoEnabledWebView webView) {
        this.webView = webView;
    }

    /**
     * Notifies the native Android layer when the video has ended through the video player in the web view
     */
    @JavascriptInterface
    public void notifyVideoEnd() {
        // This code is not executed in the UI thread, so we must force that to happen
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the runnable runs. If no client is set by then, the
                // video-end notification is dropped.
                if (webView.videoEnabledWebChromeClient != null)
                    webView.videoEnabledWebChromeClient.onHideCustomView();
            }
        });
    }
}
