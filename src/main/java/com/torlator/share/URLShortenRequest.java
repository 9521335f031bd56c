package com.torlator.share;

import android.os.AsyncTask;

import com.torlator.tools.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens a URL in the background with the is.gd shortening service and hands the share target,
 * now carrying the short URL ({@link BRShareTarget#getShortenedUrl()}), to onPostExecute. When
 * shortening fails the target is handed on without a short URL, so the full one is shared.
 */
public class URLShortenRequest extends AsyncTask<Object, Void, BRShareTarget> {

    private static final String TAG = "URLShortenRequest";
    private static final String SERVICE_URL = "https://is.gd/create.php?format=simple&url=";
    private static final int TIMEOUT_MS = 10000;

    private final BRShareTarget mTarget;
    private final String mUrl;

    public URLShortenRequest(BRShareTarget target, String url) {
        mTarget = target;
        mUrl = url;
    }

    @Override
    protected BRShareTarget doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SERVICE_URL + URLEncoder.encode(mUrl, "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String shortUrl = reader.readLine();
                    if (shortUrl != null && shortUrl.trim().startsWith("http")) {
                        mTarget.setShortenedUrl(shortUrl.trim());
                    }
                } finally {
                    reader.close();
                }
            } else {
                Log.w(TAG, "could not shorten " + mUrl + ": HTTP " + connection.getResponseCode());
            }
        } catch (IOException e) {
            Log.w(TAG, "could not shorten " + mUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return mTarget;
    }
}
