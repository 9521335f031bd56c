/*
 * Renders pull-quote blocks, delimited by a style-block start marker and the closing quote-mark
 * divs, as WebViews.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.abc.abcnews.data.table.Story;

public class PullQuoteParser extends BaseHtmlTagParser {

	
	
	private static final String PULL_QUOTE_START_TAG = "<style>.t_pullquote";
	/**
	 * The end marker is the pair of divs holding the opening and closing curly quotes, followed by
	 * the block's final </div>.
	 */
	private static final String PULL_QUOTE_END_TAG = "<div class=\"block_dbl_left\">\u201C</div><div class=\"block_dbl_right\">\u201D</div></div>";

	private static final String HTML_WRAPPER_TAGS_FORMATTER = "<html><head></head><body>%s</body></html>";
	
	public PullQuoteParser()
	{
		super(PULL_QUOTE_START_TAG, PULL_QUOTE_END_TAG);
	}

	@Override
	protected Object parseTag(String tag, Context context, Story story) {
		
		// Wraps the block in a minimal html/body document, which is loaded with JavaScript and DOM
		// storage enabled.
		String parsedTag = String.format(HTML_WRAPPER_TAGS_FORMATTER, tag);

		
		WebView pullQuoteWebView = new WebView(context);
		pullQuoteWebView.setWebChromeClient(new WebChromeClient());
		pullQuoteWebView.getSettings().setJavaScriptEnabled(true);
		pullQuoteWebView.getSettings().setDomStorageEnabled(true);
		// The data is loaded as UTF-8 HTML as is, so '#' and '%' are not read as URL syntax.
		pullQuoteWebView.loadDataWithBaseURL(null, parsedTag, "text/html", "UTF-8", null);
		return pullQuoteWebView;
	}

}
