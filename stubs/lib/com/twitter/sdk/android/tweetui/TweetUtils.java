// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public class TweetUtils {
    /**
     * Reports to the callback on the main thread.
     */
    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.failure(new TwitterException("tweet " + tweetId + " not loaded: the Twitter API is not reachable"));
                }
            }
        });
    }
}
