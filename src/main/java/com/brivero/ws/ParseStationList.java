/*
 * Groups stations under categories by order of appearance: each category element opens a new
 * StationCategory, and each later station element is added to the most recent one. getStationList
 * returns this same list.
 */
package com.brivero.ws;

import com.brivero.sdk.StationCategory;
import com.brivero.sdk.playable.Station;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of stations by category: &lt;category id= name=&gt;&lt;station id= name= type= art=
 * cachetoken= fave=/&gt;...&lt;/category&gt;.
 */
public class ParseStationList extends ParseResponse {
    private final List<StationCategory> categories = new ArrayList<StationCategory>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("category")) {
            categories.add(new StationCategory(a.getValue("id")));
        } else if (qName.equals("station") && !categories.isEmpty()) {
            Station station = new Station();
            station.setId(a.getValue("id"));
            station.setName(a.getValue("name"));
            station.type = a.getValue("type");
            station.art = a.getValue("art");
            station.fave = a.getValue("fave");
            station.setCacheToken(a.getValue("cachetoken"));
            categories.get(categories.size() - 1).add(station);
        }
    }

    public List<StationCategory> getStationList() {
        return categories;
    }
}
