package com.abc.abcnews.ui.navigation;

/**
 * Denotes the active Calvin tab
 */
public enum ActiveCalvinTab {
    /**
     * getTab values match declaration order, 0 and 1.
     */
    SECTIONS(0),
    ORIGINALS_SHOWS(1);

    private int mTab;
    ActiveCalvinTab(int tab) { mTab = tab; }
    public int getTab() { return mTab; }
}
