/*
 * Keeps the number inside a time element; it stays 0 if no time element is parsed.
 */
package com.brivero.ws;

import com.brivero.utils.StrUtils;

/**
 * Reads the server's clock: &lt;time&gt;seconds since 1970&lt;/time&gt;.
 */
public class ParseServerTime extends ParseResponse {
    private long serverTime;

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        if (qName.equals("time")) {
            // The element's text is read at its end tag, after its character data has arrived;
            // with two time elements the last one wins.
            serverTime = StrUtils.safeParseLong(text(), 0);
        }
    }

    public long getServerTime() {
        return serverTime;
    }
}
