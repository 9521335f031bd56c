/*
 * Turns each track element into a Track appended in document order. newTrack and fill are static
 * so other handlers build tracks from the same attributes, as the album and artist readers in
 * WebServicesCache do through newTrack. Numeric attributes are parsed with 0 as the default
 * argument.
 */
package com.brivero.ws;

import com.brivero.sdk.playable.Track;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of tracks: &lt;track tid= songid= pid= fid= title= artist= artistid= album= albumid=
 * url= format= tlen= olicensed=/&gt;.
 */
public class ParseSongTracks extends ParseResponse {
    private final List<Track> tracks = new ArrayList<Track>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        if (qName.equals("track")) {
            tracks.add(newTrack(a));
        }
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * A track from the attributes of a &lt;track&gt; element.
     */
    static Track newTrack(Attributes a) {
        Track t = new Track();
        fill(t, a);
        return t;
    }

    /**
     * Writes onto an existing Track, overwriting all thirteen mapped fields from this one
     * element's attributes, whether or not each attribute is present.
     */
    static void fill(Track t, Attributes a) {
        // Some values go through setters and others straight into fields, as Track exposes them;
        // e.g. a missing tlen sets lengthSecs to safeParseInt(null, 0).
        t.setIntId(StrUtils.safeParseInt(a.getValue("tid"), 0));
        t.songId = StrUtils.safeParseInt(a.getValue("songid"), 0);
        t.perfId = StrUtils.safeParseInt(a.getValue("pid"), 0);
        t.fileId = StrUtils.safeParseInt(a.getValue("fid"), 0);
        t.setName(a.getValue("title"));
        t.setArtistName(a.getValue("artist"));
        t.setArtistId(StrUtils.safeParseInt(a.getValue("artistid"), 0));
        t.setAlbumName(a.getValue("album"));
        t.setAlbumId(StrUtils.safeParseInt(a.getValue("albumid"), 0));
        t.url = a.getValue("url");
        t.format = a.getValue("format");
        t.lengthSecs = StrUtils.safeParseInt(a.getValue("tlen"), 0);
        // olicensed is read as a number, not a boolean, and handed to setOnDemandLicensed as is.
        t.setOnDemandLicensed(StrUtils.safeParseInt(a.getValue("olicensed"), 0));
    }
}
