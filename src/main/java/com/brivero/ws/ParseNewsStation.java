/*
 * Builds one Station from a SAX parse. The first station element creates it, and any element
 * before it is ignored. Sliders, artists, related artists and ratings are appended to the
 * station's lists as they appear. A depth counter decides whether a category is top-level or goes
 * under the current top-level category. The description is set from ParseResponse.text() when its
 * element ends.
 */
package com.brivero.ws;

import com.brivero.sdk.Rating;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.Station;
import com.brivero.utils.StrUtils;

import org.xml.sax.Attributes;

/**
 * Reads a station as the server describes it:
 * &lt;station id= name= type= art= cachetoken= fave=&gt; with &lt;description&gt;text&lt;/description&gt;,
 * &lt;slider id= name= type= weight= value=/&gt;, news &lt;category id= key= name= rank=&gt; (holding
 * its subcategories), &lt;artist id= name= core= unchecked=/&gt;, &lt;related id= name=/&gt; and
 * &lt;rating type= artistid= tid= pid= rating=/&gt;.
 */
public class ParseNewsStation extends ParseResponse {
    private Station station;
    private Station.NewsCategory category;
    /**
     * Counts the category elements now open; 0 means the next category is top-level.
     */
    private int categoryDepth;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        // A second station element matches none of the later branches and is ignored, so only the
        // first station is read.
        if (qName.equals("station") && station == null) {
            station = new Station();
            station.setId(a.getValue("id"));
            station.setName(a.getValue("name"));
            station.type = a.getValue("type");
            station.art = a.getValue("art");
            station.fave = a.getValue("fave");
            station.setCacheToken(a.getValue("cachetoken"));
        } else if (station == null) {
            return;
        } else if (qName.equals("slider")) {
            Station.Slider slider = new Station.Slider();
            slider.sliderId = a.getValue("id");
            slider.name = a.getValue("name");
            slider.type = a.getValue("type");
            slider.weight = StrUtils.safeParseInt(a.getValue("weight"), 0);
            slider.value = StrUtils.safeParseInt(a.getValue("value"), 0);
            station.getSliders().add(slider);
        } else if (qName.equals("category")) {
            Station.NewsCategory c = new Station.NewsCategory();
            c.id = a.getValue("id");
            c.key = a.getValue("key");
            c.name = a.getValue("name");
            c.rank = StrUtils.safeParseInt(a.getValue("rank"), 0);
            // The post-increment tests the depth before this category opens. At depth 0 the
            // category becomes the current top-level one. Any deeper category goes into that
            // top-level category's subcategories, which flattens a third level into the second.
            // For example, A holding B holding C puts both B and C in A.subcategories.
            if (categoryDepth++ == 0) {
                station.getNewsCategories().add(c);
                category = c;
            } else {
                category.subcategories.add(c);
            }
        } else if (qName.equals("artist") || qName.equals("related")) {
            Artist artist = new Artist();
            // A missing or non-numeric artist id becomes 0.
            artist.setIntId(StrUtils.safeParseInt(a.getValue("id"), 0));
            artist.setName(a.getValue("name"));
            artist.setCore(StrUtils.parseBoolean(a.getValue("core")));
            artist.setUnchecked(StrUtils.parseBoolean(a.getValue("unchecked")));
            (qName.equals("artist") ? station.getArtists() : station.getRelatedArtists()).add(artist);
        } else if (qName.equals("rating")) {
            Rating r = new Rating();
            r.type = StrUtils.safeParseInt(a.getValue("type"), 0);
            r.artistId = StrUtils.safeParseInt(a.getValue("artistid"), 0);
            r.trackId = StrUtils.safeParseInt(a.getValue("tid"), 0);
            r.perfId = StrUtils.safeParseInt(a.getValue("pid"), 0);
            r.rating = StrUtils.safeParseInt(a.getValue("rating"), 0);
            // Each rating is tagged with the id of the station read so far.
            r.stationId = station.getId();
            station.getRatings().add(r);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The parent handles the code and message children first. text() still holds this
        // element's text, because only startElement clears it.
        super.endElement(uri, localName, qName);
        if (station == null) {
            return;
        }
        if (qName.equals("description")) {
            station.setDescription(text());
        } else if (qName.equals("category")) {
            // Closing any category, whether top-level or nested, lowers the depth, so the next
            // category at depth 0 starts a new top-level entry.
            categoryDepth--;
        }
    }

    /**
     * Null when the reply held no station element.
     */
    public Station getStation() {
        return station;
    }
}
