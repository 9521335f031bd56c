package com.abc.abcnews.ui;

import android.support.v4.app.Fragment;

/**
 * Abstracts a pager that can report its current fragment.
 */
public interface PagerParent {
    /**
     * returns the currently visible fragment in this pager
     */
    public Fragment getCurrentFragment();
}
