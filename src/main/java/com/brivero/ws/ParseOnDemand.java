package com.brivero.ws;

import org.xml.sax.Attributes;

import com.brivero.sdk.playable.Track;
import com.brivero.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the on-demand media of one track, or of a track and the one after it:
 * &lt;media&gt;&lt;track tid= url= format= tlen= .../&gt;...&lt;/media&gt;. A track without a URL has no
 * media in the asked format.
 */
public class ParseOnDemand extends ParseResponse {
    private final List<Attributes> items = new ArrayList<Attributes>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("track")) {
            items.add(new org.xml.sax.helpers.AttributesImpl(a));
        }
    }

    /**
     * Fills the track from the first item, or from the second (the prefetched next track) when
     * next is true; a null track or a missing item changes nothing.
     */
    public void fillTrack(Track track, boolean next) {
        int index = next ? 1 : 0;
        if (track != null && index < items.size()) {
            ParseSongTracks.fill(track, items.get(index));
        }
    }

    public boolean hasMedia() {
        return !StrUtils.safeEmpty(getUrl(0));
    }

    public String getUrl(int index) {
        return index < items.size() ? items.get(index).getValue("url") : null;
    }
}
