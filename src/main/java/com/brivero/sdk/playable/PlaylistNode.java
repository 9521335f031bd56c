package com.brivero.sdk.playable;

/**
 * A playlist in the listener's list of playlists: its id, name and image URL.
 */
public class PlaylistNode {
    public String playlistId;
    public String name;
    public String image;
}
