/*
 * Takes the challenge id from the start tag and the challenge's text from its end tag; each stays
 * null if no challenge element is seen.
 */
package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads the server's registration challenge: &lt;challenge id=&gt;data to answer&lt;/challenge&gt;.
 */
public class ParseVerify extends ParseResponse {
    private String id;
    private String data;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("challenge")) {
            id = a.getValue("id");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        if (qName.equals("challenge")) {
            // Read at the end tag, after the element's character data has arrived; a second
            // challenge element would replace both id and data.
            data = text();
        }
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
