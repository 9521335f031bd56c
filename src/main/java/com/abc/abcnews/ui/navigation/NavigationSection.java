package com.abc.abcnews.ui.navigation;

/**
 * Top-level navigation section that the current activity belongs to.
 */
public enum NavigationSection {
    /**
     * Set as the current section by OriginalsShowsPagerActivity.initSection.
     */
    ABC_NEWS_SECTION,
    ALERTS_SECTION,
    ORIGINALS_SECTION,
    LISTEN_SECTION,
    LIVE_SECTION
}
