package com.brivero.sdk.playable;

import com.brivero.sdk.Rating;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio station, known by an id of the form "stations/&lt;account id&gt;/&lt;station number&gt;".
 */
public class Station extends Playable implements CachedObject {

    /**
     * One of a station's tuning sliders.
     */
    public static class Slider {
        public String sliderId;
        public String name;
        public String type;
        public int weight;
        public int value;
    }

    /**
     * A news category of a custom news station, with its subcategories.
     */
    public static class NewsCategory {
        public String id;
        public String key;
        public String name;
        public int rank;
        public List<NewsCategory> subcategories = new ArrayList<NewsCategory>();
    }

    /**
     * The kind of station ("stream" for a live stream, "EspnSports", "EspnTalk", news types...).
     */
    public String type;
    /**
     * The art's URL on the server.
     */
    public String art;
    /**
     * The station's place in the listener's favourites, as the server gives it.
     */
    public String fave;

    private final List<Slider> sliders = new ArrayList<Slider>();
    private final List<NewsCategory> newsCategories = new ArrayList<NewsCategory>();
    private final List<Artist> artists = new ArrayList<Artist>();
    private final List<Artist> relatedArtists = new ArrayList<Artist>();
    private final List<Rating> ratings = new ArrayList<Rating>();

    public List<Slider> getSliders() {
        return sliders;
    }

    public List<NewsCategory> getNewsCategories() {
        return newsCategories;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public List<Artist> getRelatedArtists() {
        return relatedArtists;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    public void fillWith(Station other) {
        fill(other);
    }
}
