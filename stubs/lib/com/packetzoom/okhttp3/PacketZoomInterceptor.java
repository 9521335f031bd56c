/*
 * Stand-in for PacketZoom's OkHttp 3 interceptor (not served): the real one routes requests
 * through PacketZoom's network; this one passes every request on unchanged.
 */
package com.packetzoom.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class PacketZoomInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
