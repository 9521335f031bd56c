/*
 * Receives the loaded breaking news bar items, together with whether that load was a refresh.
 */
package com.abc.abcnews.ui.breakingNewsBar;

import com.abc.abcnews.data.table.BreakingNewsItem;

import java.util.ArrayList;

public interface BreakingNewsBarDataLoaderCallback {
    void onBreakingNewsBarDataLoaded(ArrayList<BreakingNewsItem> breakingNewsItems,
            boolean isRefresh);
}
