package com.brivero.sdk.ws;

/**
 * A station on one of the device's preset buttons.
 */
public class Preset {
    public int index;
    public String stationName;
    public String stationId;
    public String lmtime;
}
