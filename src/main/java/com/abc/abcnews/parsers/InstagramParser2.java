/*
 * Finds Instagram blockquote embeds in the string items and replaces each with a WebView that
 * renders the blockquote markup together with Instagram's embeds.js script. A match runs from
 * '<blockquote class="instagram-media' to the next </script>. The text before it stays a string,
 * the original script is dropped, and only the blockquote up to its closing tag is loaded.
 * Non-string items pass through. The instagramView field is overwritten for each embed, so it
 * refers to the last WebView built.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.ExternalWebViewClient;
import com.abc.abcnews.util.OpenExternalBrowserTask;
import com.abc.abcnews.util.VideoEnabledWebChromeClient;

import java.util.ArrayList;

public class InstagramParser2 implements ItemParser {

	protected WebView instagramView;
	private static final String INSTAGRAM_EMBED_TYPE = "instagram-media";

	@Override
	public ArrayList<Object> parse(ArrayList<Object> itemList, Context context, Story story) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		for (Object item : itemList) {
			if (!(item instanceof String)) {
				resultList.add(item);
				continue;
			}
			String content = (String) item;
			int lastIndex = 0;
			int i = 0;
			while (i < content.length()) {
				int currentIndex = content.indexOf("<blockquote class=\""+INSTAGRAM_EMBED_TYPE, i);
				if (currentIndex < 0) {
					// Next instagram embed not found
					resultList.add(content.substring(lastIndex));
					break;
				}

				resultList.add(content.substring(lastIndex, currentIndex));
				String endTag = "</script>";
				// When no </script> follows, indexOf returns -1 and lastIndex becomes 8, which the
				// check below catches.
				i = content.indexOf(endTag, currentIndex) + endTag.length();
				lastIndex = i;
				// The search for </blockquote> starts 13 characters past the opening. The
				// blockquote must close before the end of the script to be accepted.
				int blockquoteEndIndex = content.indexOf("</blockquote>", currentIndex + "</blockquote>".length());

				if (lastIndex < currentIndex + endTag.length()) {
					// No closing script tag: the rest stays markup
					resultList.add(content.substring(currentIndex));
					break;
				}

				// If the blockquote close is missing or falls after the script, nothing is emitted
				// for this span and scanning resumes after </script>.
				if (lastIndex <= 0 || lastIndex <= currentIndex || blockquoteEndIndex <= 0 || blockquoteEndIndex <= currentIndex || blockquoteEndIndex >= lastIndex)
					continue;

				// The slice stops before </blockquote>, so the closing tag is not part of the
				// loaded markup.
				String desiredTag = content.substring(currentIndex, blockquoteEndIndex);
				resultList.add(parseInstagramEmbed(desiredTag, context));
			}
		}
		
		return resultList;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View parseInstagramEmbed(final String tag, final Context context) {
		instagramView = new WebView(context);
		int color = AbcNewsUtil.isDarkThemeEnabled(context)?context.getResources().getColor(R.color.dark_theme_background):Color.WHITE;
		instagramView.setBackgroundColor(color);
		instagramView.setTag(NewsItemParser.WEBVIEW_PARSER_TAGS.INSTAGRAM_TAG);
		
		instagramView.setWebChromeClient(new VideoEnabledWebChromeClient());
		instagramView.setWebViewClient(new InstagramExternalWebViewClient(context));

		WebSettings webSettings = instagramView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setPluginState(PluginState.ON);
		
		// The script tag is appended after the blockquote so it loads once that markup exists.
		instagramView.loadDataWithBaseURL("http://", tag + "<script src=\"http://platform.instagram.com/en_US/embeds.js\"></script>", "text/html", "UTF-8", "");

		return instagramView;
	}

	private class InstagramExternalWebViewClient extends ExternalWebViewClient {

		public InstagramExternalWebViewClient(Context context) {
			super(context);
		}

		@Override
		public OpenExternalBrowserTask getOpenExternalBrowswerTask(Context context, String url) {
			return new OpenExternalBrowserTask(context, url) {

				// An ActivityNotFoundException in the background step yields null instead of
				// propagating.
				@Override
				protected String doInBackground(String... params) {
					try {
						return super.doInBackground(params);
					} catch (ActivityNotFoundException e) {
						return null;
					}
				}

			};
		}

		@Override
		public boolean interuptRequestAndOpenExternalLink(String url) {
			return url.startsWith("instagram://");
		}

		@Override
		public boolean overrideUrl(String url) {
			return true;
		}
	}
}
