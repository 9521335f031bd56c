package com.brivero.sdk.ws;

/**
 * A track's catalogue data: the song it is a recording of.
 */
public class TrackMeta {
    public int songid;
}
