/*
 * Base type for alert list rows. Subclasses bind an alert item through onBindViewHolder, given a
 * context and a data-change listener, and implement onDestroy for teardown, as the image alert
 * holder does with its ButterKnife unbind.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;

public abstract class AlertsViewHolderWrapper extends RecyclerView.ViewHolder {

    public AlertsViewHolderWrapper(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(Context context, AlertsListItemWrapperInterface alert,
                                          ViewHolderListItemDataChangeListener viewHolderListItemDataChangeListener);
    public abstract void onDestroy();
}
