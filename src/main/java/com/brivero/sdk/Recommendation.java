package com.brivero.sdk;

import com.brivero.sdk.playable.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Stations the server recommends to the listener.
 */
public class Recommendation {
    public List<Station> mStations = new ArrayList<Station>();
}
