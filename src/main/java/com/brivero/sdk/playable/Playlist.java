package com.brivero.sdk.playable;

/**
 * A listener's playlist of tracks.
 */
public class Playlist extends Playable implements CachedObject {
}
