package com.brivero.sdk;

/**
 * One rating of a track or artist on a station, sent with others in one request.
 */
public class Rating {
    /**
     * 1: an artist rating, 4: a track rating.
     */
    public int type;
    public int artistId;
    public int trackId;
    public int perfId;
    public String stationId;
    public int rating;
}
