/*
 * Replaces embedded tweet blockquotes in String items with LinearLayout wrappers that gain a
 * TweetView once the tweet loads. parse scans each string for the blockquote start and its
 * </blockquote>, emitting the text before each one as a String. setThemeInBlockquote adds a
 * dark-theme attribute when isDarkThemeEnabled is true. loadTweetView takes the id from the first
 * status URL and requests it through TweetUtils. An unclosed blockquote stays as raw text and ends
 * the scan of that string.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.util.AbcNewsUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterParser implements ItemParser {

    private static final String TAG = TwitterParser.class.getCanonicalName();
    private static final String TWITTER_EMBED_TYPE = "twitter-tweet";
    /**
     * The leading space separates the attribute from the quote that closes the class value.
     */
    private static final String TWITTER_DARK_THEME_TAG = " data-theme=dark";

    private void loadTweetView(final Context context, String tweetMarkup, final LinearLayout twitterWrapper) {
        // Group 1 captures the digits after a twitter.com status path segment; only the first
        // match in the markup is used.
        Pattern pattern = Pattern.compile("https:\\/\\/twitter.com\\/\\w*\\/status\\w*\\/(\\d*)");
        Matcher matcher = pattern.matcher(tweetMarkup);

        if (matcher.find()) {
            final long tweetId = Long.parseLong(matcher.group(1));

            try {
                // The wrapper is returned empty and filled later from this callback; on failure it
                // stays empty and only a debug log is written. The catch covers exceptions thrown
                // by the loadTweet call itself.
                TweetUtils.loadTweet(tweetId, new Callback<Tweet>() {
                    @Override
                    public void success(final Result<Tweet> tweetResult) {
                        TweetView tv = new TweetView(context, tweetResult.data);
                        twitterWrapper.setBackgroundResource(R.drawable.tweet_border_background);
                        twitterWrapper.addView(tv);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.d(TAG, "Loading tweet failed for id: " + tweetId);
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "Exception encountered when trying to load tweet with id = " + tweetId + ". " + e.getMessage());
            }
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private View parseTwitterBlockquoteTag(String twitterTag, Context context) {
        LinearLayout layout = new LinearLayout(context);
        loadTweetView(context, twitterTag, layout);
        return layout;
    }

    private String setThemeInBlockquote(String twitterTag, Context context) {
        if (AbcNewsUtil.isDarkThemeEnabled(context)) {
            // Inserts just past the character after the class name, normally its closing quote.
            // For <blockquote class="twitter-tweet" lang="en"> the name starts at 19, so
            // insertPoint is 33, giving class="twitter-tweet" data-theme=dark lang="en".
            int insertPoint = twitterTag.indexOf(TWITTER_EMBED_TYPE) + TWITTER_EMBED_TYPE.length() + 1;

            return twitterTag.substring(0, insertPoint)
                    + TWITTER_DARK_THEME_TAG
                    + twitterTag.substring(insertPoint, twitterTag.length());
        }
        else
            return twitterTag;
    }

    @Override
    public ArrayList<Object> parse(ArrayList<Object> objects, Context context, Story story) {
        ArrayList<Object> finalParsedArticleMarkup = new ArrayList<Object>();
        for (Object obj : objects) {
            if (obj instanceof String) {
                String str = (String) obj;

                int lastIndex = 0;
                while (lastIndex < str.length()) {
                    // The search text omits the closing quote, so any class that begins with
                    // twitter-tweet also matches.
                    int blockQuoteIndex = str.indexOf("<blockquote class=\"twitter-tweet", lastIndex);
                    if (blockQuoteIndex < 0)
                    {
                        // No more twitter links found in this extracted string, so just add the rest of the string.
                        finalParsedArticleMarkup.add(str.substring(lastIndex));
                        break;
                    }
                        // Substring up to the point before the start of the blockquote tag.
                    finalParsedArticleMarkup.add(str.substring(lastIndex, blockQuoteIndex));

                    // With no closing tag, indexOf returns -1 and lastIndex becomes 12, which is
                    // below blockQuoteIndex + 13 for any start. A found end at e gives e + 13,
                    // which passes.
                    lastIndex = str.indexOf("</blockquote>", blockQuoteIndex) + "</blockquote>".length();

                    // Make sure that there is a close tag for the blockquote.
                    if (lastIndex >= blockQuoteIndex + "</blockquote>".length())
                    {
                            Object currentObject = parseTwitterBlockquoteTag(setThemeInBlockquote(str.substring(blockQuoteIndex, lastIndex), context), context);
                            finalParsedArticleMarkup.add(currentObject);
                    } else {
                        finalParsedArticleMarkup.add(str.substring(blockQuoteIndex));
                        break;
                    }
                }
            } else {
                finalParsedArticleMarkup.add(obj);
            }
        }
        return finalParsedArticleMarkup;
    }
}
