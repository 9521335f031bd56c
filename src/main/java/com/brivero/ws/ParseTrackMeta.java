/*
 * Fills a single TrackMeta from track elements but sets only songid; a later track element
 * overwrites an earlier one's value.
 */
package com.brivero.ws;

import com.brivero.sdk.ws.TrackMeta;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

/**
 * Reads a track's catalogue data: &lt;track songid=/&gt;.
 */
public class ParseTrackMeta extends ParseResponse {
    /**
     * Created with the handler, so getTrackMeta never returns null, even when no track element
     * appears.
     */
    private final TrackMeta meta = new TrackMeta();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("track")) {
            meta.songid = StrUtils.safeParseInt(a.getValue("songid"), 0);
        }
    }

    public TrackMeta getTrackMeta() {
        return meta;
    }
}
