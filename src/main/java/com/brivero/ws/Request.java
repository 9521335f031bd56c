package com.brivero.ws;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * One HTTP request to run on a client, with an optional context.
 */
public class Request {
    private final HttpClient mClient;
    private final HttpUriRequest mRequest;
    private final HttpContext mContext;

    public Request(HttpClient client, HttpUriRequest request, HttpContext context) {
        mClient = client;
        mRequest = request;
        mContext = context;
    }

    public HttpResponse execute() throws Exception {
        return mClient.execute(mRequest, mContext);
    }

    /**
     * Aborts the request (after a time-out).
     */
    public void abort() {
        mRequest.abort();
    }
}
