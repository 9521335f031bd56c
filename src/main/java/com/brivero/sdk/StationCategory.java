/*
 * Holds the stations of one category in the order they were added. getStation reads them by
 * position and throws for an index outside 0 to size minus one.
 */
package com.brivero.sdk;

import com.brivero.sdk.playable.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of stations in the station list, known by its id.
 */
public class StationCategory {
    private final String mId;
    private final List<Station> mStations = new ArrayList<Station>();

    public StationCategory(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int size() {
        return mStations.size();
    }

    public Station getStation(int index) {
        return mStations.get(index);
    }

    public void add(Station station) {
        mStations.add(station);
    }
}
