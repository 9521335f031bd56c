/*
 * Wraps one shared OkHttpClient, built once with a PacketZoomInterceptor added, so every request
 * made through this class goes through that interceptor and the same client. Each method takes the
 * class lock, so calls through this class run one at a time. A URL goes through makeRequest into a
 * Request, then either enqueueRequest with a Callback (async, returns the Call) or enqueueRequest
 * without one (sync, returns the Response).
 */
package com.abc.abcnews.data.network;

import com.packetzoom.okhttp3.PacketZoomInterceptor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequestManager {

    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient().newBuilder()
            .addInterceptor(new PacketZoomInterceptor())
            .build();

    /**
     * Builds a GET request for the URL and queues it; the lock is re-entrant, so taking it again
     * in the nested calls does not block.
     */
    public static Call enqueueRequest(final String url, final Callback callback) {
        synchronized (OkHttpRequestManager.class) {
            return enqueueRequest(makeRequest(url), callback);
        }
    }

    /**
     * Returns the Call so the caller can cancel it; the callback then runs later on an OkHttp
     * worker thread, not on the caller's thread.
     */
    public static Call enqueueRequest(final Request request, final Callback callback) {
        synchronized (OkHttpRequestManager.class) {
            final Call call = OK_HTTP_CLIENT.newCall(request);
            call.enqueue(callback);
            return call;
        }
    }

    /**
     * Despite its name, this runs the request on the calling thread and blocks until the response
     * arrives; the class lock is held for the whole round trip, so other callers wait. The caller
     * must close the returned Response.
     */
    public static Response enqueueRequest(final Request request) throws IOException {
        synchronized (OkHttpRequestManager.class) {
            return OK_HTTP_CLIENT.newCall(request).execute();
        }
    }

    /**
     * OkHttp's builder throws IllegalArgumentException for a URL it cannot parse; the method
     * builds a plain GET.
     */
    public static Request makeRequest(final String url) {
        synchronized (OkHttpRequestManager.class) {
            return new Request.Builder()
                    .url(url)
                    .build();
        }
    }
}
