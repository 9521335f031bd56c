package com.brivero.sdk.playable;

import java.util.ArrayList;
import java.util.List;

/**
 * A track the radio plays: what it is, where its stream is, and what the server says may be done
 * with it.
 */
public class Track extends Playable {
    public String url;
    public String songLink;
    public String clickUrl;
    public String clickTrackUrl;
    public String upnext;
    public int upnextAlbumId;
    public int songId;
    public int perfId;
    public int fileId;
    public String copyright;
    public int rating;
    public int artistRating;
    public String type;
    public String songtype;
    public String format;
    public int skips;
    public boolean skip;
    public int lengthSecs;

    private String artistName;
    private int artistId;
    private String albumName;
    private int albumId;
    private int onDemandLicensed;
    private boolean canRateTrack;
    private boolean canRateArtist;
    private boolean unchecked;
    private final List<String> impUrls = new ArrayList<String>();
    private final List<String> altUrls = new ArrayList<String>();

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Non-zero when the track is licensed for play on demand.
     */
    public void setOnDemandLicensed(int onDemandLicensed) {
        this.onDemandLicensed = onDemandLicensed;
    }

    public boolean canPlayOnDemand() {
        return onDemandLicensed != 0;
    }

    public boolean canRateTrack() {
        return canRateTrack;
    }

    public void setCanRateTrack(boolean canRateTrack) {
        this.canRateTrack = canRateTrack;
    }

    public boolean canRateArtist() {
        return canRateArtist;
    }

    public void setCanRateArtist(boolean canRateArtist) {
        this.canRateArtist = canRateArtist;
    }

    /**
     * True when the listener took the track off a playlist.
     */
    public boolean isUnchecked() {
        return unchecked;
    }

    /**
     * The impression links to call when the track plays.
     */
    public List<String> getImpUrls() {
        return impUrls;
    }

    /**
     * Other stream URLs for the same track (from its playlist file).
     */
    public List<String> getAltUrls() {
        return altUrls;
    }

    public void fillWith(Track other) {
        fill(other);
    }
}
