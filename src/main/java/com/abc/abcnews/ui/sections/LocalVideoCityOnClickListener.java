/*
 * Filters the local video list by one city when its view is clicked. The city is set after
 * construction through setCity, so the same listener can be pointed at a different city.
 */
package com.abc.abcnews.ui.sections;

import android.view.View;

import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;

public class LocalVideoCityOnClickListener implements View.OnClickListener {
    private LocalVideoRecyclerViewAdapter mLocalVideoAdapter;
    private LocalVideoCityRecyclerViewItem mCity;

    public LocalVideoCityOnClickListener(LocalVideoRecyclerViewAdapter localVideoAdapter) {
        mLocalVideoAdapter = localVideoAdapter;
    }

    public void onClick(View view) {
        // With a null adapter the click does nothing.
        if(null != mLocalVideoAdapter) {
            mLocalVideoAdapter.filterByCity(mCity.getCityName());
        }
    }

    public void setCity(LocalVideoCityRecyclerViewItem city) {
        mCity = city;
    }
}
