/*
 * Contract between the loaders and their data. It carries the request and response and the success
 * flag. On a background thread, loaders check the cache, load cached data or parse the response,
 * and then query for results. Delivery happens on the main thread.
 */
package com.abc.abcnews.loaders;

import android.content.Context;
import android.net.Uri;

import okhttp3.Request;
import okhttp3.Response;

public interface LoaderData {

    /**
     * BaseLoader calls this on every delivery after the first.
     */
    LoaderData clone();

    Uri getContentUri();

    Request getHttpRequest();

    Response getHttpResponse();

    <D> D getResultData(final Class<D> dataClass);

    boolean isCacheOk(final Context context);

    boolean isSuccess();

    boolean loadCachedResultData(final Context context);

    void postDeliveryCleanup(final Context context);

    boolean processResponse(final Context context);

    boolean query(final Context context);

    void reset();

    void setHttpRequest(final Request request);

    void setHttpResponse(final Response response);

    void setSuccess(final boolean success);

    boolean shouldPreQuery();
}
