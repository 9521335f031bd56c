package com.brivero.sdk.playable;

/**
 * An album of tracks.
 */
public class Album extends Playable {
}
