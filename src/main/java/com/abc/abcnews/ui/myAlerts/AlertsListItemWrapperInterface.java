package com.abc.abcnews.ui.myAlerts;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.model.MyAlertsItem;

/**
 * Interface which must be implemented by all alerts items that are part of {@link AlertsFragmentRecyclerViewAdapter} alert items list
 */
public interface AlertsListItemWrapperInterface {

    long getGuid();

    String getCustomAttribute();

    MyAlertsItem getAlertItem();

    NewsItem getNewsItem();

    String getTitle();

    long getTimestamp();

    String getDisplayName();

    String getType();

    boolean isRead();

    /**
     * This and getThumbnailUrl together choose the row layout in
     * AlertsFragmentRecyclerViewAdapter.
     */
    boolean hasAssociatedNewsItem();

    String getThumbnailUrl();
}
