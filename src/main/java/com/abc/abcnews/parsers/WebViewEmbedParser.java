package com.abc.abcnews.parsers;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes YouTube and Instagram iframes to their own parsers. Any other iframe loads its src URL in
 * a CustomWebView.
 */
public class WebViewEmbedParser extends BaseIframeParser
{

	// Captures the src URL of an iframe tag.
 	private static final Pattern EMBEDDED_IFRAME_PATTERN = Pattern.compile("^<iframe .*src=\"(.+?)\".*><\\/iframe>$");
	
	private static final String youtubeUrl = "youtube.com";
	private static final String instagramUrl = "instagram.com";
	
	
	public WebViewEmbedParser()
	{
	}
	
	
	

	@Override
	protected Object parseIframeTag(String tag, Context context) {
				
		Matcher urlMatcher = EMBEDDED_IFRAME_PATTERN.matcher(tag);
		// A tag that does not match the pattern has no src URL to load, so it is returned as is.
		if (!urlMatcher.matches())
		{
			return tag;
		}
		String urlString = urlMatcher.group(1); 
		// If a third party iFrame is championed, like Youtube, we may
		// have a special way of handling it.
		if(urlString.contains(youtubeUrl))
		{
			 return new YouTubeParser().parseIframeTag(tag, context);
		}
		else if(urlString.contains(instagramUrl))
		{
			return new InstagramParser().parseIframeTag(tag, context);
		}
		else
		{ 
			WebView wv = new CustomWebView(context);
			wv.setWebViewClient(new WebViewClient());
			wv.setTag("iframe");
			wv.getSettings().setJavaScriptEnabled(true);	
			WebSettings settings = wv.getSettings();
			settings.setDomStorageEnabled(true);
			
			// Hide the on-screen zoom controls.
			settings.setDisplayZoomControls(false);
			
			// Loads the src URL itself rather than the iframe markup.
			wv.loadUrl(urlString);
			
			return wv;
		}

	}
}
