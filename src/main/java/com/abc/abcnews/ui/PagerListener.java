package com.abc.abcnews.ui;

/**
 * Interface for UI components to be aware of page selections.
 */
public interface PagerListener {
    /**
     * Event generated when this component was paged away.
     */
    void onPagedAway();

    /**
     * Event generated when this piece of the pager was shown.
     */
    void onPagedTo(boolean isUserSwiping);
}
