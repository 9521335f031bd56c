package com.brivero.sdk.playable;

/**
 * A track the radio plays.
 */
public class Track extends Playable {
}
