package com.brivero.sdk.playable;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener's playlist of tracks.
 */
public class Playlist extends Playable implements CachedObject {

    /**
     * What a playlist was made from.
     */
    public enum PlaylistType {
        ALBUM, PLAYLIST
    }

    /**
     * The art's URL on the server.
     */
    public String artUrl;
    private PlaylistType playlistType = PlaylistType.PLAYLIST;
    private final List<Playable> tracks = new ArrayList<Playable>();

    public void setPlaylistType(PlaylistType playlistType) {
        this.playlistType = playlistType;
    }

    public List<Playable> getTracks() {
        return tracks;
    }

    /**
     * What the playlist holds, in order (its tracks).
     */
    public List<Playable> getObjects() {
        return tracks;
    }
}
