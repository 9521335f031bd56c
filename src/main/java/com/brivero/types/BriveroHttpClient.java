package com.brivero.types;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client for one web-service URL, with the caller's time-outs; it follows redirects.
 */
public class BriveroHttpClient {
    private final DefaultHttpClient mClient;

    public BriveroHttpClient(String url, HttpParams params) {
        HttpClientParams.setRedirecting(params, true);
        mClient = new DefaultHttpClient(params);
    }

    public HttpClient getHttpClient() {
        return mClient;
    }
}
