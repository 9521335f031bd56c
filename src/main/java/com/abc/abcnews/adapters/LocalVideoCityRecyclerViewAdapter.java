package com.abc.abcnews.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.ui.sections.LocalVideoCityRecyclerViewItem;
import com.abc.abcnews.ui.viewHolders.LocalVideoCityViewHolder;
import com.abc.abcnews.views.AbcTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of city names above the local videos, led by "All Cities". Tapping a city
 * filters the content adapter, which then calls switchCity here to move the selection.
 */
public class LocalVideoCityRecyclerViewAdapter extends RecyclerView.Adapter<LocalVideoCityViewHolder> {

    private LocalVideoRecyclerViewAdapter mContentAdapter;
    private List<LocalVideoCityRecyclerViewItem> mCities = new ArrayList<>();
    private String mSelectedCity = LocalVideoRecyclerViewAdapter.CITY_ALL_CITIES;

    /**
     * Registers itself with the content adapter, which filters nothing until a city adapter is
     * set.
     */
    public LocalVideoCityRecyclerViewAdapter(LocalVideoRecyclerViewAdapter contentAdapter) {
        mContentAdapter = contentAdapter;
        mContentAdapter.onSetCityViewAdapter(this);
    }

    @Override
    public int getItemCount() {
        return mCities.size();
    }

    @Override
    public void onBindViewHolder(LocalVideoCityViewHolder holder, int position) {
        holder.onBind(mCities.get(position));
    }

    @Override
    public LocalVideoCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbcTextView cityView = (AbcTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_video_city_item, parent, false);
        return new LocalVideoCityViewHolder(cityView, mContentAdapter);
    }

    /**
     * Replaces the strip with "All Cities" followed by the given cities, keeping the selected city
     * selected. Null or empty city names are left out.
     */
    public void setCities(List<LocalVideoCityRecyclerViewItem> cities) {
        mCities = new ArrayList<>();
        mCities.add(new LocalVideoCityRecyclerViewItem(LocalVideoRecyclerViewAdapter.CITY_ALL_CITIES));
        if (cities != null) {
            for (LocalVideoCityRecyclerViewItem city : cities) {
                if (city != null && city.getCityName() != null && !city.getCityName().isEmpty()) {
                    mCities.add(city);
                }
            }
        }
        switchCity(mSelectedCity);
    }

    /**
     * Selects the city whose name equals city and deselects the others.
     */
    public void switchCity(String city) {
        mSelectedCity = city;
        for (LocalVideoCityRecyclerViewItem item : mCities) {
            if (item.getCityName().equals(city)) {
                item.select();
            } else {
                item.deselect();
            }
        }
        notifyDataSetChanged();
    }
}
