/*
 * Holds the request, the response and the success flag shared by all LoaderData implementations.
 * Subclasses provide the cache, parsing and query logic. clone uses Object.clone, a shallow copy,
 * so clones share the same Request and Response objects.
 */
package com.abc.abcnews.loaders;

import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseLoaderData implements LoaderData, Cloneable {

    private boolean success;
    private Request request;
    private Response response;

    @Override
    public LoaderData clone() {
        BaseLoaderData loadable = null;

        try {
            // Cannot throw here because the class implements Cloneable, so a copy is always
            // returned.
            loadable = (BaseLoaderData) super.clone();
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return loadable;
    }

    @Override
    public Request getHttpRequest() {
        return request;
    }

    @Override
    public Response getHttpResponse() {
        return response;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void reset() {
        // The request is kept, so the same data can be loaded again after a reset.
        setSuccess(false);
        setHttpResponse(null);
    }

    @Override
    public void setHttpRequest(final Request request) {
        this.request = request;
    }

    @Override
    public void setHttpResponse(final Response response) {
        this.response = response;
    }

    @Override
    public void setSuccess(final boolean success) {
        this.success = success;
    }

}
