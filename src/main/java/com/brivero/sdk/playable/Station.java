package com.brivero.sdk.playable;

/**
 * A radio station, known by an id of the form "stations/&lt;account id&gt;/&lt;station number&gt;".
 */
public class Station extends Playable implements CachedObject {

    /**
     * One of a station's tuning sliders.
     */
    public static class Slider {
    }
}
