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
		String mTag = tag;
		
		final WebView instagramView = new WebView(context);
		int color = AbcNewsUtil.isDarkThemeEnabled(context)?context.getResources().getColor(R.color.dark_theme_background):Color.WHITE;
		instagramView.setBackgroundColor(color);
		instagramView.setWebChromeClient(new VideoEnabledWebChromeClient());
		instagramView.setWebViewClient(new InstagramWebViewClient(context));

		instagramView.setTag(NewsItemParser.WEBVIEW_PARSER_TAGS.INSTAGRAM_TAG);
		WebSettings webSettings = instagramView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setPluginState(PluginState.ON);
		
		
		String srcUrl = "src=\"";
		String instagramUrl = "";
		int index = mTag.indexOf(srcUrl);
		if(index >= 0) {
			instagramUrl = mTag.substring(index+srcUrl.length(), mTag.length());
			if(!instagramUrl.startsWith("//instagram.com") && !instagramUrl.startsWith("http://instagram.com") && !instagramUrl.startsWith("https://instagram.com")) {
				//The instagram embed markup is not recognised, so the original markup is returned
				return mTag;
			} else {
				if(instagramUrl.startsWith("//instagram.com")) {
					index += srcUrl.length() + "//".length();
				} else if(instagramUrl.startsWith("http://")) {
					index += srcUrl.length() + "http://".length();
				} else if(instagramUrl.startsWith("https://instagram.com")) {
					index += srcUrl.length() + "https://".length();
				}
				String embedText = "/embed/\"";
				int endIndex = mTag.indexOf(embedText);
				if(endIndex >= 0) {
					String embedUrl = mTag.substring(index, endIndex + "/embed/".length());
					embedUrl = (instagramUrl.startsWith("https://") ? "https://" : "http://") + embedUrl;
					instagramView.loadUrl(embedUrl);
					return instagramView;
				} else {
					return mTag;
				}
			}
		}
		return mTag;
		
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
			return false;
		}

		@Override
		public boolean overrideUrl(String url) {
			if(url.contains("/embed")) {
				return false;
			} else {
				return true;
			}
		}
		
	}

}
