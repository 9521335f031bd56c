/*
 * Renders each <table>…</table> block as a WebView that loads the table markup directly, with
 * JavaScript on and on-screen zoom controls hidden.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.abc.abcnews.data.table.Story;

public class TableParser extends BaseHtmlTagParser {

	private static final String TABLE_START_TAG = "<table";
	private static final String TABLE_END_TAG = "</table>";
	
	public TableParser()
	{
		super(TABLE_START_TAG, TABLE_END_TAG);
	}

	@Override
	protected Object parseTag(String tag, Context context, Story story) {
		WebView tableWebView = new WebView(context);
		WebViewClient webClient = new WebViewClient();
		tableWebView.setWebViewClient(webClient);
		WebSettings webSettings = tableWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Hide the on-screen zoom controls.
		webSettings.setDisplayZoomControls(false);
		// With a null base URL, relative links in the table resolve against about:blank.
		tableWebView.loadDataWithBaseURL(null, tag, "text/html", "UTF-8", null);
		
		return tableWebView;
	}

}
