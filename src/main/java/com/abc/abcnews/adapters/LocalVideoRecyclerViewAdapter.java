/*
 * Builds the flat row list for a local-video RecyclerView from a full set of wrapped videos,
 * either for one city or for all cities grouped under headers. setLocalVideoItems copies the input
 * and filterByCity reuses that copy. Both go through updateCurrentItems, which rebuilds the
 * visible rows and a parallel list of only the playable videos, then notifies the view. Nothing is
 * shown until onSetCityViewAdapter has supplied the city adapter, because updateCurrentItems
 * returns early without it. Tapping a video row opens LocalVideoItemActivity with the parallel
 * list and the tapped video's index in it.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.LocalVideoCity;
import com.abc.abcnews.data.LocalVideoDivider;
import com.abc.abcnews.data.LocalVideoItemWrapper;
import com.abc.abcnews.data.LocalVideoViewItem;
import com.abc.abcnews.data.table.LocalVideoItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.alertSignUpWidget.AlertWidgetLocalVideoViewHolder;
import com.abc.abcnews.ui.alertSignUpWidget.AlertWidgetUtils;
import com.abc.abcnews.ui.viewHolders.LocalVideoCityHeaderViewHolder;
import com.abc.abcnews.ui.viewHolders.LocalVideoDividerViewHolder;
import com.abc.abcnews.ui.viewHolders.LocalVideoModuleViewHolder;
import com.abc.abcnews.ui.viewHolders.LocalVideoViewHolder;
import com.abc.abcnews.ui.views.LocalVideoItemActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoRecyclerViewAdapter extends RecyclerView.Adapter<LocalVideoViewHolder> {

    /**
     * Sentinel city name that selects the grouped view; any other string is matched exactly
     * against each wrapper's city name.
     */
    public static final String CITY_ALL_CITIES = "All Cities";
    /**
     * Returned for rows of no listed kind, such as LocalVideoDivider; onCreateViewHolder's default
     * branch turns these into divider holders.
     */
    private final static int ITEM_TYPE_UNKNOWN = -1;
    private final static int ITEM_TYPE_LOCAL_VIDEO = 0;
    private final static int ITEM_TYPE_CITY_HEADER = 1;
    private final static int ITEM_TYPE_ALERT_WIDGET = 2;
    
    /**
     * This cap applies only to the grouped view; a single-city filter shows every matching video.
     * With 5 videos for one city, the first 2 in input order are kept.
     */
    private final static int MAX_VIDEOS_PER_CITY = 2;

    private Section  mSection;
    private Context  mContext;
    /**
     * Holds a copy of the last list given to setLocalVideoItems and is the source for every
     * rebuild.
     */
    private List<LocalVideoItemWrapper> mAllVideoItems = new ArrayList<>();
    /**
     * Holds the rows currently displayed, mixing headers, videos, dividers and the optional alert
     * widget; indexes here are adapter positions.
     */
    private List<LocalVideoViewItem> mCurrentViewItems = new ArrayList<>();
    /**
     * Holds only the videos among the current rows, in the same order, and is passed to the player
     * activity so it pages through exactly what is visible.
     */
    private List<LocalVideoItem> mLocalVideoItems =  new ArrayList<>();
    private LocalVideoCityRecyclerViewAdapter mCityAdapter;
    
    
    public LocalVideoRecyclerViewAdapter( Context context,  Section section) {
        mContext = context;
        mSection = section;
    }

    /**
     * Must be called before any items show, because updateCurrentItems does nothing while this is
     * null.
     */
    void onSetCityViewAdapter(LocalVideoCityRecyclerViewAdapter cityAdapter) {
        mCityAdapter = cityAdapter;
    }
    
    public void filterByCity(String city) {
        updateCurrentItems(city);
    }
    
    /**
     * Both lists are cleared before being refilled so the row list and the video list stay in
     * step; a null city leaves the previous rows untouched.
     */
    private void updateCurrentItems(String city) {
        if (city == null || mCityAdapter == null) {
            return;
        }
        mCurrentViewItems.clear();
        mLocalVideoItems.clear();
        // The city adapter is told which city is selected before the rows are rebuilt.
        mCityAdapter.switchCity(city);
        if (city.equals(CITY_ALL_CITIES)){
            // Group videos by city, keeping at most MAX_VIDEOS_PER_CITY videos per city
            Map<String, List<LocalVideoItemWrapper>> videoCityMap = new HashMap<>();
            for (LocalVideoItemWrapper wrapper : mAllVideoItems) {
                String cityName = wrapper.getCityName();
                if (videoCityMap.get(cityName) == null) {
                    videoCityMap.put(cityName, new ArrayList<LocalVideoItemWrapper>());
                }
                List<LocalVideoItemWrapper> wrappers = videoCityMap.get(cityName);
                if (wrappers.size() < MAX_VIDEOS_PER_CITY) {
                    wrappers.add(wrapper);
                }
            }
            // When shown, the alert sign-up row is the first row of the grouped view; single-city
            // mode never adds it.
            if(AlertWidgetUtils.shouldShowAlertWidget(mContext , mSection)){
                mCurrentViewItems.add(new AlertWidgetLocalVideoWrapper());
            }
            // City order follows HashMap iteration, not input order, while videos within a city
            // keep input order. Each city yields a header, its kept videos, then a divider. For
            // example, two cities with 3 and 1 videos give 2 headers, 2 + 1 = 3 kept videos and 2
            // dividers, 7 rows in all.
            for (String cityName : videoCityMap.keySet()) {
                mCurrentViewItems.add(new LocalVideoCity(cityName));
                List<LocalVideoItemWrapper> cityWrappers = videoCityMap.get(cityName);
                for (LocalVideoItemWrapper wrapper : cityWrappers) {
                    mCurrentViewItems.add(wrapper);
                    mLocalVideoItems.add(wrapper.getLocalVideoItem());
                }
                mCurrentViewItems.add(new LocalVideoDivider());
            }
        } else {
            for (LocalVideoItemWrapper wrapper : mAllVideoItems) {
                // Matching is exact and case-sensitive, and the per-city cap does not apply here.
                if (wrapper.getCityName().equals(city)) {
                    mCurrentViewItems.add(wrapper);
                    mLocalVideoItems.add(wrapper.getLocalVideoItem());
                }
            }
        }
        // A full rebind is used rather than per-item notifications, since the whole row list has
        // been replaced.
        notifyDataSetChanged();
       
    }
    
    @Override
    public int getItemCount() {
        return mCurrentViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind is chosen by runtime type; anything not matched, including
        // LocalVideoDivider, falls through to ITEM_TYPE_UNKNOWN.
        LocalVideoViewItem item = mCurrentViewItems.get(position);
        if (item instanceof LocalVideoItemWrapper) {
            return ITEM_TYPE_LOCAL_VIDEO;
        } else if (item instanceof LocalVideoCity) {
            return ITEM_TYPE_CITY_HEADER;
        }else if(item instanceof AlertWidgetLocalVideoWrapper)
        {
        	return ITEM_TYPE_ALERT_WIDGET;
        }
        return ITEM_TYPE_UNKNOWN;
    }

    @Override
    public void onBindViewHolder(LocalVideoViewHolder holder, int position) {
        holder.onBind(mCurrentViewItems.get(position));
    }

    @Override
    public LocalVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	
        switch (viewType) {
            case ITEM_TYPE_LOCAL_VIDEO:
                    final LocalVideoViewHolder viewHolder = new LocalVideoModuleViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.module_headline_list_item, parent, false), false);
                    ((LocalVideoModuleViewHolder) viewHolder).setItemOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time rather than captured at creation,
                            // because this holder is recycled across rows; NO_POSITION means the
                            // row is no longer in the adapter's current data.
                            int adapterPosition = viewHolder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            OmnitureTracking.fireLocalVideoStart();
                            Intent intent = new Intent(v.getContext(), LocalVideoItemActivity.class);
                            // The cast holds because mLocalVideoItems is created as an ArrayList
                            // at declaration and is only cleared, never reassigned.
                            intent.putExtra("com.abc.abcnews.ui.views.videoItemActivity.video_items", (ArrayList<LocalVideoItem>)mLocalVideoItems);
                            // The index comes from looking up the tapped row's video in the
                            // parallel list; adapterPosition itself cannot serve as the index
                            // because headers, dividers and the alert row sit between videos.
                            // indexOf uses equals, so among equal items the first one is chosen.
                            intent.putExtra("com.abc.abcnews.ui.views.videoItemActivity.video_position", mLocalVideoItems.indexOf(((LocalVideoItemWrapper) mCurrentViewItems.get(adapterPosition)).getLocalVideoItem()));
                            v.getContext().startActivity(intent);
                        }
                    });
                    return viewHolder;
            case ITEM_TYPE_CITY_HEADER:
                return new LocalVideoCityHeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.local_video_city_header, parent, false));
            case ITEM_TYPE_ALERT_WIDGET:
                return new AlertWidgetLocalVideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_signup_widget, parent, false));
            default:
                return new LocalVideoDividerViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.local_video_divider, parent, false));
        }
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the list is copied, so later
     * changes to the caller's list do not reach this adapter.
     */
    public void setLocalVideoItems(List<LocalVideoItemWrapper> items, String cityName) {
        if (items != null) {
            mAllVideoItems = new ArrayList<>(items);
            updateCurrentItems(cityName);
        }
    }


}
