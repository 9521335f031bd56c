/*
 * Collects what the device keeps for offline play from a SAX parse, turning each item element into
 * a Playlist or a Station in document order. ParseResponse's code and message handling runs first
 * on every element.
 */
package com.brivero.ws;

import com.brivero.sdk.playable.CachedObject;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.Station;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the device keeps for offline play: &lt;item type="station|playlist" id= name= lmtime=/&gt;.
 */
public class ParseCachedItems extends ParseResponse {
    private final List<CachedObject> items = new ArrayList<CachedObject>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("item")) {
            // Only type="playlist" makes a Playlist. Any other type, or none at all, gives a
            // Station, so type="album" is read as a station.
            boolean playlist = "playlist".equals(a.getValue("type"));
            if (playlist) {
                Playlist p = new Playlist();
                p.setId(a.getValue("id"));
                p.setName(a.getValue("name"));
                p.setLastModifiedTime(a.getValue("lmtime"));
                items.add(p);
            } else {
                Station s = new Station();
                s.setId(a.getValue("id"));
                s.setName(a.getValue("name"));
                s.setLastModifiedTime(a.getValue("lmtime"));
                items.add(s);
            }
        }
    }

    /**
     * This is the list the parser fills, not a copy, so read it only after the parse ends.
     */
    public List<CachedObject> getCachedObjects() {
        return items;
    }
}
