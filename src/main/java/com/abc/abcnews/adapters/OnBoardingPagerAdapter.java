package com.abc.abcnews.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.abc.abcnews.ui.OnBoardingFragment;

/**
 * The four onboarding pages: welcome, daypart, live and personalize. Each page is an
 * OnBoardingFragment built for its position.
 */
public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

    private static final int NUMBER_OF_PAGES = 4;

    public OnBoardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return OnBoardingFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }
}
