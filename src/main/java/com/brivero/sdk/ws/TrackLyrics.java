package com.brivero.sdk.ws;

/**
 * A track's lyrics with their credits.
 */
public class TrackLyrics {
    public String type;
    public String lyrics;
    public String credit;
    public String writers;
    public String publishers;
    public String reportingId;
}
