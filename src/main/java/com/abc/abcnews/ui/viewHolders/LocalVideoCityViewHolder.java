/*
 * Shows a clickable city label whose selected state follows its LocalVideoCityRecyclerViewItem.
 * onBind records the item, hands it to the click listener and refreshes the view's selected flag.
 * switchCity changes the item's selection by name and then refreshes the flag again.
 */
package com.abc.abcnews.ui.viewHolders;

import android.support.v7.widget.RecyclerView;

import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;
import com.abc.abcnews.ui.sections.LocalVideoCityOnClickListener;
import com.abc.abcnews.ui.sections.LocalVideoCityRecyclerViewItem;
import com.abc.abcnews.views.AbcTextView;

public class LocalVideoCityViewHolder extends RecyclerView.ViewHolder {
    private AbcTextView mView;
    private LocalVideoCityRecyclerViewItem mCity;

    private LocalVideoCityOnClickListener mClickListener;

    public LocalVideoCityViewHolder(AbcTextView v, LocalVideoRecyclerViewAdapter adapter) {
        super(v);

        mView = v;
        // There is one listener per holder; each bind points it at the new item through setCity
        // instead of creating another listener.
        mClickListener = new LocalVideoCityOnClickListener(adapter);
        mView.setOnClickListener(mClickListener);
    }

    /**
     * With no item bound yet, the view counts as not selected.
     */
    private void applySelectedState() {
        if ((mCity != null) && (mCity.isSelected())) {
            mView.setSelected(true);
        }
        else {
            mView.setSelected(false);
        }
    }

    public void onBind(LocalVideoCityRecyclerViewItem item) {
        mView.setText(item.getCityName());
        mCity = item;
        mClickListener.setCity(item);

        applySelectedState();
    }

    /**
     * Matches by equals on the bound item's name: if the name equals city, the item is selected,
     * and any other string deselects it. Before the first bind, nothing happens.
     */
    public void switchCity(String city) {
        if (mCity != null) {
            if (mCity.getCityName().equals(city)) {
                mCity.select();
            }
            else {
                mCity.deselect();
            }

            applySelectedState();
        }
    }
}
