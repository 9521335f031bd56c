package com.abc.abcnews.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for embedded web content that sends some links out of the app. For each link
 * the page navigates to, a subclass decides whether to open it externally or load it in place.
 */
public abstract class ExternalWebViewClient extends WebViewClient {

    private final Context mContext;

    public ExternalWebViewClient(Context context) {
        mContext = context;
    }

    /**
     * The task that opens the URL outside the app.
     */
    public abstract OpenExternalBrowserTask getOpenExternalBrowswerTask(Context context, String url);

    /**
     * True to stop the request and hand the link to the app that handles it (e.g. a custom
     * scheme the WebView cannot load).
     */
    public abstract boolean interuptRequestAndOpenExternalLink(String url);

    /**
     * True to open the URL in the external browser instead of this WebView.
     */
    public abstract boolean overrideUrl(String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interuptRequestAndOpenExternalLink(url)) {
            view.stopLoading();
            getOpenExternalBrowswerTask(mContext, url).execute(url);
            return true;
        }
        if (overrideUrl(url)) {
            getOpenExternalBrowswerTask(mContext, url).execute(url);
            return true;
        }
        return false;
    }
}
