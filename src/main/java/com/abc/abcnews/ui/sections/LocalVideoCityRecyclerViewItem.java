/*
 * Holds one city name for the city row, plus a selected flag that starts false and changes only
 * through select and deselect.
 */
package com.abc.abcnews.ui.sections;

public class LocalVideoCityRecyclerViewItem {
    private String mCityName;
    private boolean mIsSelected;

    public LocalVideoCityRecyclerViewItem(String cityName) {
        mCityName = cityName;
        mIsSelected = false;
    }

    public void deselect() {
        mIsSelected = false;
    }

    public String getCityName() {
        return mCityName;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void select() {
        mIsSelected = true;
    }
}
