// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
