package com.brivero.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations suggested for an activity at a time of day, by category.
 */
public class ActivityStationTree {
    public List<StationCategory> mCategories = new ArrayList<StationCategory>();
}
