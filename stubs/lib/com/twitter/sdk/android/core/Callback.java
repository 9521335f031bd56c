// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
