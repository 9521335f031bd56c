package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads the id of the station the server built or found: &lt;station id="stations/123/4"/&gt;.
 */
public class ParseStationBuilder extends ParseResponse {
    private String stationId;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if (qName.equals("station") && stationId == null) {
            stationId = attributes.getValue("id");
        }
    }

    public String getStationId() {
        return stationId;
    }
}
