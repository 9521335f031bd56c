package com.brivero.ws;

import com.brivero.utils.StrUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import java.io.IOException;

/**
 * The text of a web-service reply.
 */
public class TextHelper {

    /**
     * The reply's body as text; "" without a body.
     */
    public static String getText(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        return entity == null ? "" : StrUtils.getInputStreamAsString(entity.getContent());
    }
}
