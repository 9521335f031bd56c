package com.brivero.sdk;

import com.brivero.sdk.playable.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of stations in the station list.
 */
public class StationCategory {
    private final String mId;
    private final String mName;
    private final List<Station> mStations = new ArrayList<Station>();

    public StationCategory(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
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
