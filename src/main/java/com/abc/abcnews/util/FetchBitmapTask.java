package com.abc.abcnews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.torlator.tools.Log;

import java.io.IOException;

import okhttp3.Response;

/**
 * Downloads an image in the background and decodes it no larger than needed. Parameters of
 * execute: the URL (String), then the wanted width and height in pixels (Integer, 0 = any).
 * Subclasses show the result in onPostExecute; it is null when the image could not be read.
 */
public abstract class FetchBitmapTask extends AsyncTask<Object, Void, Bitmap> {

    private static final String TAG = FetchBitmapTask.class.getSimpleName();

    @Override
    protected Bitmap doInBackground(Object... params) {
        String url = (String) params[0];
        int width = params.length > 1 ? (Integer) params[1] : 0;
        int height = params.length > 2 ? (Integer) params[2] : 0;
        if (!AbcNewsUtil.isValidUrl(url)) {
            return null;
        }
        try {
            Response response = OkHttpRequestManager.enqueueRequest(OkHttpRequestManager.makeRequest(url));
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = 1;
                // halve while the image stays at least as large as wanted
                while ((width > 0 || height > 0)
                        && (width <= 0 || options.outWidth / (options.inSampleSize * 2) >= width)
                        && (height <= 0 || options.outHeight / (options.inSampleSize * 2) >= height)) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } finally {
                response.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to fetch image " + url, e);
            return null;
        }
    }
}
