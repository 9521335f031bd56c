// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
