package com.brivero.sdk;

/**
 * Where the player stands. IDLE until a station is tuned, BUFFERING while a track is fetched,
 * PLAYING or PAUSED once it runs, ERROR after a track could not start.
 */
public enum PlayStatus {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    ERROR
}
