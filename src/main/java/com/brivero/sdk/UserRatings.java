package com.brivero.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * All the ratings the listener gave.
 */
public class UserRatings {
    public List<Rating> mRatings = new ArrayList<Rating>();

    public void clear() {
        mRatings.clear();
    }
}
