/*
 * An AlertsViewHolderWrapper subclass whose bind and destroy callbacks do nothing, so the row
 * shows only the view given to its constructor.
 */
package com.abc.abcnews.ui.viewHolders;

import android.content.Context;
import android.view.View;

import com.abc.abcnews.ui.myAlerts.AlertsListItemWrapperInterface;
import com.abc.abcnews.ui.myAlerts.ViewHolderListItemDataChangeListener;

public class SuggestedTopicsCarouselViewHolder extends AlertsViewHolderWrapper{
    public SuggestedTopicsCarouselViewHolder(View view) {
        super(view);
    }

    /**
     * Ignores the alert and the listener, so nothing in the view changes between binds.
     */
    @Override
    public void onBindViewHolder(final Context context, AlertsListItemWrapperInterface alert, ViewHolderListItemDataChangeListener dataChangeListener) {

    }


    @Override
    public void onDestroy() {

    }
}
