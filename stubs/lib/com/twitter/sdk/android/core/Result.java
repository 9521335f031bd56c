// Stand-in for Twitter Kit for Android (not served): tweets come from the Twitter API, which
// cannot be had here, so every tweet load fails.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
