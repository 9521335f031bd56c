package com.brivero.ws;

import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a web service's plain reply: the result code and message, given as attributes of the
 * root element (&lt;response code="200" message="ok"/&gt;) or as its &lt;code&gt; and &lt;message&gt;
 * children. A reply without a code is a success (200). Handlers of fuller replies extend it:
 * text() is the text of the element that just ended.
 */
public class ParseResponse extends DefaultHandler {
    private int code = 200;
    private String message;
    private boolean root = true;
    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (root) {
            root = false;
            code = StrUtils.safeParseInt(attributes.getValue("code"), code);
            message = StrUtils.safeStr(attributes.getValue("message"), message);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("code")) {
            code = StrUtils.safeParseInt(text(), code);
        } else if (qName.equals("message")) {
            message = text();
        }
    }

    protected String text() {
        return text.toString().trim();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
