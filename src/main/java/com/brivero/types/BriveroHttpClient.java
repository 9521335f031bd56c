package com.brivero.types;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client for one web-service URL, with the caller's time-outs; it follows redirects.
 */
public class BriveroHttpClient {
    private final DefaultHttpClient mClient;

    public BriveroHttpClient(String url, HttpParams params) {
        HttpClientParams.setRedirecting(params, true);
        mClient = newClient(params);
    }

    /**
     * A client on the platform's socket factories: plain for http, and for https the platform's
     * SSLSocketFactory (its trust store and host-name check), as the platform's HttpClient has them.
     */
    @SuppressWarnings("deprecation")
    public static DefaultHttpClient newClient(HttpParams params) {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new SingleClientConnManager(params, schemes), params);
    }

    public HttpClient getHttpClient() {
        return mClient;
    }
}
