package com.brivero.sdk;

/**
 * What the player is playing from: nothing, a station, or tracks picked on demand (which the
 * player shuffles when asked).
 */
public enum PlayMode {
    NONE,
    STATION,
    ONDEMAND
}
