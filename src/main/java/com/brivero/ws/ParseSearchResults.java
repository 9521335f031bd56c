/*
 * Collects one SearchResult per result element, in document order, holding its type and a copy of
 * every attribute keyed by qualified name; getSearchResults returns this same list.
 */
package com.brivero.ws;

import com.brivero.sdk.playable.SearchResult;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads search hits: &lt;result type="artist" id= name= .../&gt;, every attribute kept.
 */
public class ParseSearchResults extends ParseResponse {
    private final List<SearchResult> results = new ArrayList<SearchResult>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("result")) {
            SearchResult r = new SearchResult();
            r.type = a.getValue("type");
            for (int i = 0; i < a.getLength(); i++) {
                // The type attribute goes into the map too, so it appears both here and in r.type.
                r.attributes.put(a.getQName(i), a.getValue(i));
            }
            results.add(r);
        }
    }

    public List<SearchResult> getSearchResults() {
        return results;
    }
}
