package com.abc.abcnews.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Opens a URL outside the app (browser or the app that handles the link) with ACTION_VIEW.
 * Run it with {@code execute()}; the result is the URL that was opened.
 */
public class OpenExternalBrowserTask extends AsyncTask<String, Void, String> {

    private final Context mContext;
    private final String mUrl;

    public OpenExternalBrowserTask(Context context, String url) {
        mContext = context.getApplicationContext();
        mUrl = url;
    }

    /**
     * Throws ActivityNotFoundException when nothing on the device handles the URL.
     */
    @Override
    protected String doInBackground(String... params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return mUrl;
    }
}
