package com.abc.abcnews.parsers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.ui.ABCMovementMethod;
import com.abc.abcnews.ui.views.LinkSpan;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StoryTagHandler;

import java.util.ArrayList;

/**
 * Runs article HTML through a fixed chain of ItemParsers, then turns the leftover markup strings
 * into TextViews. The result is a list of views and other objects in document order.
 */
public class NewsItemParser {
	
	private ArrayList<ItemParser> parsers = new ArrayList<ItemParser>();
	public enum WEBVIEW_PARSER_TAGS
	{
		YOUTUBE_TAG,
		TWITTER_TAG,
		INSTAGRAM_TAG,
		GOOGLE_MAP_TAG
	}

	
	public NewsItemParser()
	{
        // Order matters because each parser only sees the String entries that the parsers before
        // it left behind. ElectionsEmbedParser is left out of the chain on the Amazon market.
        if(!AbcNewsUtil.isAmazonMarket(AbcNewsApplication.getStaticApplicationContext())) {
            parsers.add(new ElectionsEmbedParser());
        }
		parsers.add(new WebViewEmbedParser());
		parsers.add(new InstagramParser2());
		parsers.add(new TwitterParser());
		parsers.add(new FacebookParser());
		parsers.add(new ImageWithCaptionParser());
		parsers.add(new ImageEmbedWithCaptionParser());
		parsers.add(new SlideshowEmbedWithCaptionParser());
		parsers.add(new AnchorLinkParser());
		parsers.add(new ImageParser());
		parsers.add(new PhotoCreditParser());
		parsers.add(new TableParser());
		parsers.add(new InvalidMarkupParser());
		parsers.add(new LanvalorParser());
		parsers.add(new PullQuoteParser());
	}

	/**
	 * Null gives "". A string of only whitespace gives an empty sequence, since i ends at -1. For
	 * example, "abc \n\n" gives "abc".
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence source) {
	    if(source == null)
	        return "";

	    int i = source.length();

	    // loop back to the first non-whitespace character
	    while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
	    }

	    return source.subSequence(0, i+1);
	}

	/**
	 * Joins each run of adjacent Strings into one HTML block and renders it as a single TextView.
	 * Non-String objects pass through in place.
	 */
	private static ArrayList<Object> convertStringsToTextViews(ArrayList<Object> objects, Context context)
	{
		ArrayList<Object> finalParsedArticleMarkup = new ArrayList<Object>();

		for(int i = 0; i < objects.size(); i++)
		{
			// Iterate in order through the list of objects. If we encounter any other type besides a String, then
			// just add that object to our final list.
			Object obj = objects.get(i);
			if(obj instanceof String)
			{
				String concatenatedTextBetweenTags = (String) obj;
				// Advancing i here makes the outer loop skip the Strings that were just merged.
				while(i < objects.size() - 1 && objects.get(i + 1) instanceof String) {
					concatenatedTextBetweenTags += objects.get(i+1);
					i++;
				}

				// Rewrite "http://abcnews" links to the "abcnews://abcnews" scheme so they can be told apart
				// from ordinary http links as in-app links.
				concatenatedTextBetweenTags = concatenatedTextBetweenTags.replaceAll("http://abcnews", "abcnews://abcnews");
				// Transform anchors without http schemes into ones that have one.
				concatenatedTextBetweenTags = concatenatedTextBetweenTags.replaceAll("href=\"www.", "href=\"http://www.");

				Spanned spanned = Html.fromHtml(concatenatedTextBetweenTags,null,new StoryTagHandler());

				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
				URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
				// Each URLSpan is swapped for a LinkSpan over the same range. getSpans returns an
				// array, so removing spans while looping does not disturb the iteration.
				for (URLSpan span : spans) {
					int start = spannableStringBuilder.getSpanStart(span);
					int end = spannableStringBuilder.getSpanEnd(span);
					spannableStringBuilder.setSpan(new LinkSpan(context,span), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableStringBuilder.removeSpan(span);
				}

				// Markup that renders to no text adds no view.
				if (spannableStringBuilder.length() > 0) {
					TextView text = new TextView(context);
					// The HTML parser may add trailing line breaks; trim them.
					text.setText(trimTrailingWhitespace(spannableStringBuilder));
					// The context must be an Activity, or this cast throws ClassCastException.
					if(AbcNewsUtil.isDarkThemeEnabled((Activity) context))
						text.setTextColor(Color.WHITE);
					else
						text.setTextColor(Color.BLACK);
					text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.otf"));
					text.setLinkTextColor(context.getResources().getColor(R.color.link_color));
					AbcNewsUtil.applyFontSize(context, text);
					text.setTextIsSelectable(true);
					text.setMovementMethod(new ABCMovementMethod());
					finalParsedArticleMarkup.add(text);
				}
			}
			else
			{
				finalParsedArticleMarkup.add(obj);
			}

		}
		return finalParsedArticleMarkup;
	}
	
	public ArrayList<Object> parseArticleMarkup(String articleMarkup, Context context, Story story)
	{
		ArrayList<Object> parsedObjects = new ArrayList<Object>();
		parsedObjects.add(articleMarkup); // Add the entire html document as a string to get started.

		
		
		// Call off to each parser to handle the HTML tags their interested in, then loop back around so they can parse the output of the parser before them.
		for(ItemParser parser : parsers)
		{
			// Each parser returns a new list that replaces the previous one.
			parsedObjects = parser.parse(parsedObjects, context, story);
		}
		
		
		
		// Replace anchor link tags with Html.fromHtml so we get the proper spans to make them clickable.
		parsedObjects = convertStringsToTextViews(parsedObjects, context);
		
		return parsedObjects;
	}

	

}
