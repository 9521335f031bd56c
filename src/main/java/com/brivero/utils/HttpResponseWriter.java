/*
 * Formats an HttpResponse for the log: canWrite selects it by type, and write appends its status
 * line and as many headers as fit, then cuts the builder to maxlength.
 */
package com.brivero.utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Writes an HTTP response into a log line as its status line and headers.
 */
public class HttpResponseWriter implements ObjectWriter {

    @Override
    public boolean canWrite(Object object) {
        return object instanceof HttpResponse;
    }

    @Override
    public void write(StringBuilder sb, Object object, int maxlength) {
        HttpResponse response = (HttpResponse) object;
        sb.append("HttpResponse{").append(response.getStatusLine());
        for (Header header : response.getAllHeaders()) {
            // The limit is checked only before each header, so the last one may overrun; maxlength
            // counts sb's whole length, including text already in it.
            if (sb.length() >= maxlength) {
                break;
            }
            sb.append(", ").append(header.getName()).append(": ").append(header.getValue());
        }
        sb.append('}');
        // The cut can drop the closing brace: a status line taking sb to 120 with maxlength 100
        // ends at 100.
        if (sb.length() > maxlength) {
            sb.setLength(maxlength);
        }
    }
}
