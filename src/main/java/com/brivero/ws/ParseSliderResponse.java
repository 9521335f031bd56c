/*
 * Takes status and nag from any element that has a status attribute, not only response; if several
 * do, the last one wins.
 */
package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads the reply to a slider change: &lt;response status="ok|fail" message= nag=/&gt;.
 */
public class ParseSliderResponse extends ParseResponse {
    /**
     * Starts as "" and is replaced only by a non-null attribute value, so getStatus never returns
     * null.
     */
    private String status = "";
    private String nag;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (a.getValue("status") != null) {
            status = a.getValue("status");
            // nag is replaced together with status, so an element with a status but no nag resets
            // an earlier nag to null.
            nag = a.getValue("nag");
        }
    }

    public String getStatus() {
        return status;
    }

    public String getNag() {
        return nag;
    }
}
