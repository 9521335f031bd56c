package com.abc.abcnews.data.loader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the ad-server answer for a video: the one-time stream URL (element "unicornOnce") and the
 * length of the ads in seconds (element "duration"). Element names are matched without prefix and
 * case. Parse errors are left to the caller (the default handler throws on fatal ones).
 */
public class UnicornAdXmlHandler extends DefaultHandler {

    public String unicornOnce;
    public int duration;

    private final StringBuilder mText = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        mText.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        int colon = name.indexOf(':');
        if (colon != -1) {
            name = name.substring(colon + 1);
        }
        String text = mText.toString().trim();
        if ("unicornOnce".equalsIgnoreCase(name)) {
            unicornOnce = text;
        } else if ("duration".equalsIgnoreCase(name) && text.length() > 0) {
            try {
                duration = (int) Math.round(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                // not a number: the duration stays as it was
            }
        }
        mText.setLength(0);
    }
}
