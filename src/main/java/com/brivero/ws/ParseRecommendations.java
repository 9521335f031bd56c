/*
 * Collects recommended stations into one Recommendation, one Station per station element, and can
 * run the whole SAX parse itself.
 */
package com.brivero.ws;

import com.brivero.sdk.Recommendation;
import com.brivero.sdk.playable.Station;

import org.xml.sax.Attributes;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the recommended stations: &lt;station id= name= type= art=/&gt;.
 */
public class ParseRecommendations extends ParseResponse {
    private final Recommendation recommendation = new Recommendation();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("station")) {
            Station s = new Station();
            s.setId(a.getValue("id"));
            s.setName(a.getValue("name"));
            s.type = a.getValue("type");
            s.art = a.getValue("art");
            recommendation.mStations.add(s);
        }
    }

    /**
     * Parses the stream and gives the Recommendation.
     */
    public Object parse(InputStream input) throws Exception {
        // Each call makes a new parser with this object as the handler, and parse or I/O errors
        // propagate. Stations accumulate in the same Recommendation across calls on one instance.
        SAXParserFactory.newInstance().newSAXParser().parse(input, this);
        // The result is returned as Object, so callers cast it to Recommendation.
        return recommendation;
    }
}
