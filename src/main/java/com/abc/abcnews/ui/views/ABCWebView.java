/*
 * A WebView subclass whose four constructors forward their arguments unchanged to WebView; its one
 * change in behavior is focus handling, where the superclass always receives a focus-gained
 * notification.
 */
package com.abc.abcnews.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ABCWebView extends WebView
{

	public ABCWebView(Context context) {
		super(context);
	}
	
	public ABCWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ABCWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ABCWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}
	
	/**
	 * Only the focused flag is replaced; direction and previouslyFocusedRect still pass through to
	 * WebView as given.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Always report the view as focused, whatever the actual focus state
		super.onFocusChanged(true, direction, previouslyFocusedRect);
	}
}
