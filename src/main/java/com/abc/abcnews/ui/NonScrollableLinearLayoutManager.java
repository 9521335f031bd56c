package com.abc.abcnews.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off, e.g. while a video in the
 * list is full screen.
 */
public class NonScrollableLinearLayoutManager extends LinearLayoutManager {

    private boolean mIsScrollable = true;

    public NonScrollableLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollable(boolean isScrollable) {
        mIsScrollable = isScrollable;
    }

    @Override
    public boolean canScrollVertically() {
        return mIsScrollable && super.canScrollVertically();
    }
}
