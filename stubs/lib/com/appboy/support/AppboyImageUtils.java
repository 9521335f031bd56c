// Stand-in for the Appboy Android SDK 1.x (not served): loads an image for a notification. It
// blocks, so callers run it off the main thread.
package com.appboy.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppboyImageUtils {
    /**
     * @return the decoded image, or null when it can't be loaded.
     */
    public static Bitmap getBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w("AppboyImageUtils", "could not load " + uri, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
