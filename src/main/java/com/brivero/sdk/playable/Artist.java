package com.brivero.sdk.playable;

import java.util.ArrayList;
import java.util.List;

/**
 * An artist, whom a station can be built around.
 */
public class Artist extends Playable {
    private boolean core;
    private boolean unchecked;
    private final List<Album> albums = new ArrayList<Album>();
    private final List<Artist> relatedArtists = new ArrayList<Artist>();
    private final List<Track> tracks = new ArrayList<Track>();

    /**
     * True for an artist the station was built on, false for one added to it.
     */
    public boolean isCore() {
        return core;
    }

    public void setCore(boolean core) {
        this.core = core;
    }

    /**
     * True when the listener took the artist off the station.
     */
    public boolean isUnchecked() {
        return unchecked;
    }

    public void setUnchecked(boolean unchecked) {
        this.unchecked = unchecked;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<Artist> getRelatedArtists() {
        return relatedArtists;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void fillWith(Artist other) {
        fill(other);
    }
}
