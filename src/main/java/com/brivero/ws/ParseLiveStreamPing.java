/*
 * Fills one PingResponse from the ping element of a live stream's reply, on top of ParseResponse's
 * code and message handling.
 */
package com.brivero.ws;

import com.brivero.sdk.ws.PingResponse;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

/**
 * Reads the reply to a live stream's ping: &lt;ping status= blackout="true|false"/&gt;.
 */
public class ParseLiveStreamPing extends ParseResponse {
    private final PingResponse ping = new PingResponse();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("ping")) {
            // A missing or non-numeric status reads as 0.
            ping.status = StrUtils.safeParseInt(a.getValue("status"), 0);
            ping.blackout = StrUtils.parseBoolean(a.getValue("blackout"));
        }
    }

    public PingResponse getPingResponse() {
        return ping;
    }
}
