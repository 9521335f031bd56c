/*
 * Pages through slideshow images with a state-saving fragment pager, one SlideshowViewingFragment
 * per non-null ImageItem. A position past the list or holding a null item gets null from
 * getImageItem and a blank Fragment from getItem, so the pager still has a page there.
 */
package com.abc.abcnews.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.ui.SlideshowViewingFragment;

import java.util.ArrayList;

public class SlideshowViewingAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ImageItem> slideshowImageItems;

    public SlideshowViewingAdapter(FragmentManager fm, ArrayList<ImageItem> slideshowImageItems) {
        super(fm);
        this.slideshowImageItems = slideshowImageItems;
    }

    public ImageItem getImageItem(int position) {
        if (slideshowImageItems != null && position < slideshowImageItems.size() && slideshowImageItems.get(position) != null) {
            return slideshowImageItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (slideshowImageItems != null && position < slideshowImageItems.size() && slideshowImageItems.get(position) != null) {
            return SlideshowViewingFragment.getInstance(slideshowImageItems.get(position));
        } else {
            // The blank placeholder keeps the page count equal to the list size even when an entry
            // is null.
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        if (slideshowImageItems == null) {
            return 0;
        } else {
            return slideshowImageItems.size();
        }
    }

}
