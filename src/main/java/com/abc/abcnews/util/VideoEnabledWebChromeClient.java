package com.abc.abcnews.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that lets HTML5 video in a WebView go full screen: the video view the page
 * hands over is laid over the whole Activity window until the page (or the user) leaves full
 * screen. Without an Activity to show it in, full screen is refused.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;

    public VideoEnabledWebChromeClient() {
        this(null);
    }

    public VideoEnabledWebChromeClient(Context context) {
        mActivity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mActivity == null || mFullscreenContainer != null) {
            // nowhere to show it, or already full screen
            callback.onCustomViewHidden();
            return;
        }
        mCustomViewCallback = callback;
        mFullscreenContainer = new FrameLayout(mActivity);
        mFullscreenContainer.setBackgroundColor(Color.BLACK);
        mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(mFullscreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (mFullscreenContainer == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer.removeAllViews();
        mFullscreenContainer = null;
        CustomViewCallback callback = mCustomViewCallback;
        mCustomViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }
}
