package com.torlator.share;

import android.os.AsyncTask;

/**
 * Hands the share target to onPostExecute once the URL is shortened. No shortening service is
 * named anywhere in the app, and no share list provider asks for a short URL, so the URL is not
 * shortened: the target is handed on as it is and the full URL is shared.
 */
public class URLShortenRequest extends AsyncTask<Object, Void, BRShareTarget> {

    private final BRShareTarget mTarget;

    public URLShortenRequest(BRShareTarget target, String url) {
        mTarget = target;
    }

    @Override
    protected BRShareTarget doInBackground(Object... params) {
        return mTarget;
    }
}
