/*
 * Keeps the uri and name of the first station element that carries a uri; both getters return null
 * until such an element is parsed.
 */
package com.brivero.ws;

import org.xml.sax.Attributes;

/**
 * Reads the station a search-engine name stands for: &lt;station uri="stations/0/12" name=/&gt;.
 */
public class ParseSEOStation extends ParseResponse {
    private String stationName;
    private String stationUri;

    public ParseSEOStation(WebServices webServices) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        // The guard tests only the uri, so a station without one is passed over and a later
        // station sets both fields.
        if (qName.equals("station") && stationUri == null) {
            stationUri = a.getValue("uri");
            stationName = a.getValue("name");
        }
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationURI() {
        return stationUri;
    }
}
