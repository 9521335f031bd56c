// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Shows a tweet's text.
 */
public class TweetView extends LinearLayout {
    public TweetView(Context context, Tweet tweet) {
        super(context);
        TextView text = new TextView(context);
        text.setText(tweet.text);
        addView(text);
    }
}
