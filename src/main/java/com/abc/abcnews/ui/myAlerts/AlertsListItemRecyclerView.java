/*
 * Lets the suggested-topics carousel sit in the alerts adapter's item list as if it were an alert.
 * Every interface getter returns 0, null or false, and the adapter tells the carousel apart by its
 * type. The setAdapter and setLayoutManager calls are forwarded to a separate inflated
 * RecyclerView supplied through setRecyclerView, so that setter must run before either of them.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.model.MyAlertsItem;

/**
 * Wrapper class for Suggested Topics RecyclerView to implement {@link AlertsListItemWrapperInterface} and treat it as an Alert item
 */
public class AlertsListItemRecyclerView extends RecyclerView implements AlertsListItemWrapperInterface {

    /**
     * Receives the forwarded adapter and layout manager; it is null until setRecyclerView is
     * called.
     */
    private RecyclerView mRecyclerView;

    public AlertsListItemRecyclerView(Context context) {
        super(context);
    }

    @Override
    public long getGuid() {
        return 0;
    }

    @Override
    public String getCustomAttribute() {
        return null;
    }

    @Override
    public MyAlertsItem getAlertItem() {
        return null;
    }

    @Override
    public NewsItem getNewsItem() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    /**
     * Returning false keeps getAlertViewType from treating the carousel as a news alert.
     */
    @Override
    public boolean hasAssociatedNewsItem() {
        return false;
    }

    @Override
    public String getThumbnailUrl() {
        return null;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }
}
