/*
 * Fills six strings: type and reportingId from the lyrics start tag, and lyrics, credit, writers
 * and publishers from the text of their own elements when each one closes. Each getter returns
 * null until its element has been parsed, and a repeated element replaces the earlier value.
 */
package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads a track's lyrics: &lt;lyrics type= reportingid=&gt;&lt;text&gt;...&lt;/text&gt;&lt;credit&gt;...
 * &lt;/credit&gt;&lt;writers&gt;...&lt;/writers&gt;&lt;publishers&gt;...&lt;/publishers&gt;&lt;/lyrics&gt;.
 */
public class ParseTrackLyrics extends ParseResponse {
    private String type;
    private String reportingId;
    private String lyrics;
    private String credit;
    private String writers;
    private String publishers;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("lyrics")) {
            type = a.getValue("type");
            reportingId = a.getValue("reportingid");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        // Matched by name alone, so a text, credit, writers or publishers element anywhere in the
        // reply is taken, not only one inside lyrics.
        if (qName.equals("text")) {
            // The text element is the one that fills the lyrics field.
            lyrics = text();
        } else if (qName.equals("credit")) {
            credit = text();
        } else if (qName.equals("writers")) {
            writers = text();
        } else if (qName.equals("publishers")) {
            publishers = text();
        }
    }

    public String getType() {
        return type;
    }

    public String getReportingId() {
        return reportingId;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getCredit() {
        return credit;
    }

    public String getWriters() {
        return writers;
    }

    public String getPublishers() {
        return publishers;
    }
}
