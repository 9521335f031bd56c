package com.brivero.sdk.playable;

/**
 * Something the radio can keep on the device for offline play.
 */
public interface CachedObject {
}
