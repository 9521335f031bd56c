/*
 * Pages through a list of news items, creating one fragment per page whose class depends on the
 * item's type string. Live fragments are kept by position in mFragments for getFragment. When the
 * pager destroys a page, that fragment's arguments are kept by position in mSavedBundles. If the
 * page is rebuilt, those arguments go to the slideshow or default fragment.
 */
package com.abc.abcnews.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;

import java.util.ArrayList;

/**
 * News Item Adapter
 * Provides views that used inside of the view page.
 */

@SuppressLint("Recycle")
class NewsItemAdapter extends FragmentStatePagerAdapter
{

    private ArrayList<NewsItem> mNewsItems;
    private Section mSection;
    /**
     * Both maps are keyed by page position, not by item, so an entry applies to whatever item sits
     * at that index.
     */
    SparseArray<Fragment>  mFragments;
    SparseArray<Bundle>    mSavedBundles;

    /**
     * Constructor
     */
    public NewsItemAdapter(FragmentManager supportFragmentManager, ArrayList<NewsItem> newsItems
            , Section section) {

        super(supportFragmentManager);
        mNewsItems = newsItems;
        mSavedBundles = new SparseArray<Bundle>();
        mFragments = new SparseArray<Fragment>();
        mSection = section;
    }

    /**
     * Method to clean resources in fragment adapter.
     *
     */
    public void clean() {

        // Empties both maps; the item list and the section are kept.
        if (mFragments != null) {

            mFragments.clear();
        }

        if (mSavedBundles != null) {

            mSavedBundles.clear();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        /* get Bundle from fragment and save it here,
        *  then remove this Fragment from the list "mFragments" */
        Bundle args = ((BaseFragment) object).getArguments();
        // The object must be a BaseFragment or the cast throws. The Bundle stored is the
        // fragment's own arguments object.
        mSavedBundles.put(position, args);
        mFragments.remove(position);

        super.destroyItem(container, position, object);

        Log.d("NewsItemPagerAdapter", "destroyItem: NewsItemPagerAdapter: " + mFragments.size());

    }

    @Override
    public int getCount() {
        return mNewsItems.size();
    }

    /**
     * Returns fragment by postion.
     *
     * @param position Postion of the object.
     *
     * @return Fragment if fragment is in hash map, otherwise null.
     */
    public Fragment getFragment(int position) {

        // Returns null for positions never created or already destroyed.
        Fragment fragment = null;

        if (mFragments != null) {

            fragment = mFragments.get(position);
        }

        return fragment;
    }

    /**
     * Types are matched ignoring case. "video", "slideshow" and "collection" get dedicated
     * fragments, and any other type, including null, gets WatchAndReadStoryFragment. Only the
     * slideshow and default fragments receive the saved bundle.
     */
    @Override
    public Fragment getItem(int position) {

        Bundle savedBundle = null;
        if (mSavedBundles.get(position) != null) {
            savedBundle = mSavedBundles.get(position);
        }

        Fragment fragment = null;
        NewsItem newsItem = mNewsItems.get(position);
        
        if ("video".equalsIgnoreCase(newsItem.type)) {
            fragment = VideoStoryFragment.newInstance(newsItem, position, mSection);
        }
        else if ("slideshow".equalsIgnoreCase(newsItem.type)) {
            fragment = SlideshowLandingFragment.newInstance(newsItem, savedBundle, mSection);
        }
        else if ("collection".equalsIgnoreCase(newsItem.type)) {
            fragment = BigStoryCollectionFragment.newInstance(newsItem, position);
            // Copies the existing arguments into a new Bundle and adds the item's story collection
            // items under "StoryCollectionItems".
            Bundle args = new Bundle();
            args.putAll(fragment.getArguments());
            args.putSerializable("StoryCollectionItems", 
                    newsItem.storyCollectionItems);
            
            fragment.setArguments(args);
        }
        else {
            fragment = WatchAndReadStoryFragment.newInstance(newsItem, position, mSection, 
                    savedBundle);
        }

        mFragments.put(position, fragment);
        return fragment;

    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt through getItem.
        return POSITION_NONE;
    }

    /**
     * Returns null instead of throwing for a position outside the list, including any negative
     * position.
     */
    public NewsItem getNewsItem(int currentPosition) {
        NewsItem newsItem = null;
        if (currentPosition >= 0 && currentPosition < mNewsItems.size()) {
            newsItem = mNewsItems.get(currentPosition);
        }
        return newsItem;
    }

}
