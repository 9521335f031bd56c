package com.abc.abcnews.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose page can tell the app, through a JavaScript bridge, that its video ended; the
 * full-screen video of its VideoEnabledWebChromeClient is then closed.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Name under which the page reaches the bridge, e.g. _VideoEnabledWebView.notifyVideoEnd().
     */
    private static final String JS_BRIDGE_NAME = "_VideoEnabledWebView";

    VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        addJavascriptBridge();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptBridge();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addJavascriptBridge();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void addJavascriptBridge() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new VideoEnabledWebViewJsBridge(this), JS_BRIDGE_NAME);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        videoEnabledWebChromeClient = client instanceof VideoEnabledWebChromeClient
                ? (VideoEnabledWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }
}
