package com.brivero.sdk.playable;

/**
 * An artist, whom a station can be built around.
 */
public class Artist extends Playable {
}
