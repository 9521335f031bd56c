package com.abc.abcnews.parsers;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import com.abc.abcnews.R;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.ExternalWebViewClient;
import com.abc.abcnews.util.OpenExternalBrowserTask;
import com.abc.abcnews.util.VideoEnabledWebChromeClient;

public class InstagramParser extends BaseIframeParser {

	@Override
	protected Object parseIframeTag(final String tag, final Context context) {
		
		final WebView instagramView = new WebView(context);
		int color = AbcNewsUtil.isDarkThemeEnabled(context)?context.getResources().getColor(R.color.dark_theme_background):Color.WHITE;
		instagramView.setBackgroundColor(color);
		instagramView.setWebChromeClient(new VideoEnabledWebChromeClient());
		instagramView.setWebViewClient(new InstagramWebViewClient(context));

		// Marks the view with NewsItemParser's Instagram tag constant.
		instagramView.setTag(NewsItemParser.WEBVIEW_PARSER_TAGS.INSTAGRAM_TAG);
		WebSettings webSettings = instagramView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setPluginState(PluginState.ON);
		
		
		String srcUrl = "src=\"";
		String instagramUrl = "";
		int index = tag.indexOf(srcUrl);
		if(index >= 0) {
			instagramUrl = tag.substring(index+srcUrl.length(), tag.length());
			if(!instagramUrl.startsWith("//instagram.com") && !instagramUrl.startsWith("http://instagram.com") && !instagramUrl.startsWith("https://instagram.com")) {
				//The instagram embed markup is not recognised, so the original markup is returned
				return tag;
			} else {
				if(instagramUrl.startsWith("//instagram.com")) {
					// index moves from the start of src=" past that prefix and the scheme, so it
					// points at instagram.com.
					index += srcUrl.length() + "//".length();
				} else if(instagramUrl.startsWith("http://")) {
					index += srcUrl.length() + "http://".length();
				} else if(instagramUrl.startsWith("https://instagram.com")) {
					index += srcUrl.length() + "https://".length();
				}
				String embedText = "/embed/\"";
				int endIndex = tag.indexOf(embedText);
				if(endIndex >= 0) {
					String embedUrl = tag.substring(index, endIndex + "/embed/".length());
					embedUrl = (instagramUrl.startsWith("https://") ? "https://" : "http://") + embedUrl;
					instagramView.loadUrl(embedUrl);
					return instagramView;
				} else {
					return tag;
				}
			}
		}
		return tag;
		
	}
	
	private class InstagramWebViewClient extends ExternalWebViewClient {

		public InstagramWebViewClient(Context context) {
			super(context);
		}

		@Override
		public OpenExternalBrowserTask getOpenExternalBrowswerTask(Context context, String url) {
			return new OpenExternalBrowserTask(context, url);
		}

		@Override
		public boolean interuptRequestAndOpenExternalLink(String url) {
			// Never interrupts a request to open it as an external link.
			return false;
		}

		@Override
		public boolean overrideUrl(String url) {
			// Answers false only for URLs containing /embed and true for every other URL.
			if(url.contains("/embed")) {
				return false;
			} else {
				return true;
			}
		}
		
	}

}
