package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads a short alias of a URL: &lt;url id="1" alias="http://..."/&gt;.
 */
public class ParseTinyUrl extends ParseResponse {
    private String tinyUrl;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("url") && tinyUrl == null) {
            tinyUrl = a.getValue("alias");
        }
    }

    public String getTinyUrl() {
        return tinyUrl;
    }
}
