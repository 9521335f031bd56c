package com.abc.abcnews.brivero;

/**
 * Fixed identifiers passed to the player SDK. The station id is kept as a string, not a number.
 */
public class BriveroConstants {
    /**
     * The client id required by the Brivero SDK
     */
    public static final String BRIVERO_CLIENT_ID = "abcnw";

    /**
     * The default station id used for playback
     */
    public static final String BRIVERO_STATION_ID = "1974";
}
