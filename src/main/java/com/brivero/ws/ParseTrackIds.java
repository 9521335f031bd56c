/*
 * Builds one WebServices.MusicId per song element, in document order, from its artistid and
 * songid, each parsed as an int with 0 as the default argument.
 */
package com.brivero.ws;

import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads songs of an artist: &lt;song artistid= songid=/&gt;.
 */
public class ParseTrackIds extends ParseResponse {
    /**
     * Filled during parsing and returned as is by getMusicIds.
     */
    private final List<WebServices.MusicId> ids = new ArrayList<WebServices.MusicId>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("song")) {
            WebServices.MusicId id = new WebServices.MusicId();
            id.artistId = StrUtils.safeParseInt(a.getValue("artistid"), 0);
            id.songId = StrUtils.safeParseInt(a.getValue("songid"), 0);
            ids.add(id);
        }
    }

    public List<WebServices.MusicId> getMusicIds() {
        return ids;
    }
}
