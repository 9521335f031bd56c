package com.brivero.ws;

import com.brivero.sdk.ActivityStationTree;

/**
 * Reads the stations for an activity, in the categories form ParseStationList reads.
 */
public class ParseActivityStationTree extends ParseStationList {

    public ActivityStationTree getActivityStationTree() {
        ActivityStationTree tree = new ActivityStationTree();
        tree.mCategories.addAll(getStationList());
        return tree;
    }
}
