/*
 * Backs a ViewPager of originals and shows tabs, with one fragment per Section taken from the main
 * configuration's user-preferred list. getItem picks the fragment class by the section's runtime
 * type and ref. destroyItem stores each fragment's arguments by position, so a page recreated at
 * that position receives them again. The lookup helpers guard against out-of-range positions and
 * return an empty title, null or INVALID_POSITION instead of throwing. Asking for a title at a
 * position outside the list also starts a main-configuration fetch.
 */
package com.abc.abcnews.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Show;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.originalsAndShows.EmptyFragment;
import com.abc.abcnews.ui.originalsAndShows.OriginalsFragment;
import com.abc.abcnews.ui.originalsAndShows.ShowsFragment;
import com.abc.abcnews.ui.originalsAndShows.TopOriginalsFragment;

import java.util.ArrayList;

public class OriginalsShowsAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getPositionFromShowRef when no section matches.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Starts empty, so getCount is 0 until the configuration supplies a list; only
     * updateOriginalsAndShowsData replaces it.
     */
    private ArrayList<Section> originalsAndShowsList = new ArrayList<>();
    private Context mContext;
    /**
     * Maps page position to fragment arguments; destroyItem fills it and getItem reads it back.
     */
    private SparseArray<Bundle> mSavedBundles;
    private TopOriginalsFragment.TopOriginalsClickCallbackInterface mTopOriginalsClickCallbackInterface;

    public OriginalsShowsAdapter(FragmentManager fm,
                                 Context context,
                                 TopOriginalsFragment.TopOriginalsClickCallbackInterface topOriginalsClickCallbackInterface) {
        super(fm);
        mContext = context;
        mTopOriginalsClickCallbackInterface = topOriginalsClickCallbackInterface;
        mSavedBundles = new SparseArray<>();
        // Loads the initial tab list during construction, so mContext must already be set above
        // this call.
        updateOriginalsAndShowsData();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page fragment is cast to BaseFragment here. Its arguments are kept so getItem can
        // hand them to the next fragment created for this position.
        Bundle bundle = ((BaseFragment) object).getArguments();
        mSavedBundles.put(position, bundle);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return originalsAndShowsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
            // Indexed without a bounds check; the pager calls getItem only for positions below
            // getCount.
            Section section = originalsAndShowsList.get(position);
            if (section != null) {
                Bundle bundle = null;
                // A saved bundle is used when this position was destroyed before; otherwise null
                // is passed to newInstance.
                if(mSavedBundles.get(position) != null) {
                    bundle = mSavedBundles.get(position);
                }
                if (section instanceof Original) {
                    // An Original whose ref is showtab, ignoring case, gets the top-originals page
                    // together with the click callback; other originals get the plain originals
                    // page.
                    if (isTopOriginals(section)) {
                        fragment = TopOriginalsFragment.newInstance((Original) section, mTopOriginalsClickCallbackInterface, bundle);
                    } else {
                        fragment = OriginalsFragment.newInstance((Original) section, bundle);
                    }
                } else if (section instanceof Show) {
                    fragment = ShowsFragment.newInstance((Show) section, bundle);
                } else {
                    // Sections of any other type, and null entries, get an empty page, so every
                    // branch returns a fragment.
                    fragment = EmptyFragment.newInstance();
                }
            } else {

                fragment = EmptyFragment.newInstance();
            }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (originalsAndShowsList != null && position < originalsAndShowsList.size() && position >= 0) {
            Section section = originalsAndShowsList.get(position);
            return section != null ? section.getTitle() : "";
        } else {
            if (mContext != null) {
                // An out-of-range position also starts a main-configuration fetch while a context
                // is still held; the returned title is empty either way.
                WebConfigurationManager.getInstance().fetchMainConfig(mContext);
            }
            return "";
        }
    }

    private boolean isTopOriginals(Section section) {
        if (section != null && "showtab".equalsIgnoreCase(section.getRef())) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<Section> getOriginalsAndShowsList() {
        return originalsAndShowsList;
    }

    /**
     * Uses the same bounds handling and fetch side effect as getPageTitle, but returns the
     * section's short title.
     */
    public CharSequence getPageShortTitle(int position) {
        if (originalsAndShowsList != null && position < originalsAndShowsList.size() && position >= 0) {
            Section section = originalsAndShowsList.get(position);
            return section != null ? section.getShortTitle() : "";
        } else {
            if (mContext != null) {
                WebConfigurationManager.getInstance().fetchMainConfig(mContext);
            }
            return "";
        }
    }

    /**
     * Keeps the current list when the configuration or its preferred list is null; no change
     * notification is sent here.
     */
    public void updateOriginalsAndShowsData() {
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(mContext);
        if (mainConfig != null && mainConfig.getUserPreferredOriginalAndShowList(mContext) != null) {
            this.originalsAndShowsList = mainConfig.getUserPreferredOriginalAndShowList(mContext);
        }
    }

    public String getSectionRef(int position) {
        String ref = null;
        if (originalsAndShowsList != null && originalsAndShowsList.size() > 0 && position < originalsAndShowsList.size() && position >= 0) {
            Section section = originalsAndShowsList.get(position);
            if (section != null) {
                ref = section.getRef();
            }
        }
        return ref;
    }

    public Section getSection(int position) {
        Section section = null;
        if (originalsAndShowsList != null && originalsAndShowsList.size() > 0 && position < originalsAndShowsList.size() && position >= 0) {
            section = originalsAndShowsList.get(position);
        }

        return section;
    }

    /**
     * Returns the first index whose ref equals showRef ignoring case; for example, showRef SHOWTAB
     * matches a section with ref showtab at index 0. A null or empty showRef returns
     * INVALID_POSITION.
     */
    public int getPositionFromShowRef(String showRef) {
        if (!TextUtils.isEmpty(showRef) && originalsAndShowsList != null && !originalsAndShowsList.isEmpty()) {
            int index = 0;
            for (Section section : originalsAndShowsList) {
                if (section != null && showRef.equalsIgnoreCase(section.getRef())) {
                    return index;
                }
                index++;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Once the context is dropped, title lookups at a bad position skip the configuration fetch.
     */
    public void onDestroy() {
        mContext = null;
    }

    /**
     * Returns null for an out-of-range position or a null section.
     */
    public String getSectionCustomAttribute(int position) {
        if (originalsAndShowsList != null && originalsAndShowsList.size() > position && position >= 0 &&
                originalsAndShowsList.get(position) != null) {
            return originalsAndShowsList.get(position).getCustomAttribute();
        }
        return null;
    }
}
