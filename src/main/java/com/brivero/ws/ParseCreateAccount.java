package com.brivero.ws;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the store's reply to an account creation: &lt;response code="0" message="..."&gt;
 * &lt;thankyou&gt;text for the new listener&lt;/thankyou&gt;&lt;/response&gt;. The code is kept as the
 * server wrote it.
 */
public class ParseCreateAccount extends DefaultHandler {
    private String code;
    private String message;
    private String thankYou;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (code == null) {
            code = attributes.getValue("code");
            message = attributes.getValue("message");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("thankyou")) {
            thankYou = text.toString().trim();
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getThankYou() {
        return thankYou;
    }
}
