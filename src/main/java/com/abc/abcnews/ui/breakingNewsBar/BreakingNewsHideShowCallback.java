package com.abc.abcnews.ui.breakingNewsBar;

/**
 * Implemented by the host to hide or show the bar.
 */
public interface BreakingNewsHideShowCallback {
    // Hides the Breaking news bar
    void hideBreakingNewsBar();
    // Shows the breaking news bar
    void showBreakingNewsBar();
}
