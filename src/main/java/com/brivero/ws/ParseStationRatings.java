/*
 * Makes one Rating per ArtistRating or TrackRating element, in document order; both kinds go
 * through the same code and differ only in the type value.
 */
package com.brivero.ws;

import com.brivero.sdk.Rating;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a station's ratings: &lt;ArtistRating artistid= sid= rating=/&gt; and &lt;TrackRating tid=
 * pid= sid= rating=/&gt;, the elements the ratings are posted with.
 */
public class ParseStationRatings extends ParseResponse {
    private final List<Rating> ratings = new ArrayList<Rating>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        boolean artist = qName.equals("ArtistRating");
        if (artist || qName.equals("TrackRating")) {
            Rating r = new Rating();
            // ArtistRating gives type 1 and TrackRating gives 4; element names match
            // case-sensitively and any other element is ignored.
            r.type = artist ? 1 : 4;
            // All five attributes are read for either kind, so an ArtistRating gets trackId and
            // perfId from safeParseInt(null, 0), and a TrackRating gets artistId the same way.
            r.artistId = StrUtils.safeParseInt(a.getValue("artistid"), 0);
            r.trackId = StrUtils.safeParseInt(a.getValue("tid"), 0);
            r.perfId = StrUtils.safeParseInt(a.getValue("pid"), 0);
            r.stationId = a.getValue("sid");
            r.rating = StrUtils.safeParseInt(a.getValue("rating"), 0);
            ratings.add(r);
        }
    }

    public List<Rating> getRatings() {
        return ratings;
    }
}
