/*
 * Fetches one URL without a cache and returns its raw body text in a string map. The constructor
 * records the URL under KEY_URL and builds the request. processResponse later adds the body under
 * KEY_RESPONSE_DATA, and getResultData hands the map only to callers that ask for HashMap.
 */
package com.abc.abcnews.data.loader;

import android.content.Context;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.loaders.BasePojoLoaderData;
import com.abc.abcnews.util.AbcNewsUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Loader that fetches the raw response for a local news video url
 */
public class LocalNewsVideosLoader extends BasePojoLoaderData {

    private static final String TAG = LocalNewsVideosLoader.class.getCanonicalName();

    public static final String KEY_URL = "key_url";
    public static final String KEY_RESPONSE_DATA = "key_responsedata";

    /**
     * This map is filled by the constructor and by processResponse. It always holds KEY_URL, and
     * it holds KEY_RESPONSE_DATA only after a body was read.
     */
    private HashMap<String, String> mData = new HashMap<>();

    public LocalNewsVideosLoader(String secondaryURL) {

        // Keep the requested url with the result data
        mData.put(KEY_URL, secondaryURL);

        // An invalid URL sets no request, but KEY_URL has already been recorded above.
        if(AbcNewsUtil.isValidUrl(secondaryURL))
            setHttpRequest(OkHttpRequestManager.makeRequest(secondaryURL));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <D> D getResultData(Class<D> dataClass) {
        // The check matches only the exact HashMap class, so a caller asking for Map.class gets
        // null.
        return (dataClass.equals(HashMap.class) && mData != null) ? dataClass.cast(mData) : null;
    }

    @Override
    public boolean isCacheOk(Context context) {
        return false; // No cache is used
    }

    @Override
    public boolean loadCachedResultData(Context context) {
        return false;
    }

    @Override
    public void postDeliveryCleanup(Context context) {

    }

    @Override
    public boolean processResponse(Context context) {

        // Obtain the response
        Response response = getHttpResponse();

        // Check if the response is valid
        if(response == null)
            return true;

        try {

            // Put the response
            String responseBody = response.body().string();

            mData.put(KEY_RESPONSE_DATA, responseBody);

            return true;

        } catch(IOException io) {
            io.printStackTrace();
            // A failed read still reports true, as a null response does, so the map then holds
            // only KEY_URL.
            return true;
        }
    }

}
