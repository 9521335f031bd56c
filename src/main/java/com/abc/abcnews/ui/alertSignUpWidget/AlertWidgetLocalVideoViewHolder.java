package com.abc.abcnews.ui.alertSignUpWidget;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.LocalVideoViewItem;
import com.abc.abcnews.ui.viewHolders.LocalVideoViewHolder;

/**
 * View holder used to set up the Alert Widget shown in the local video list.
 *
 */

public class AlertWidgetLocalVideoViewHolder extends LocalVideoViewHolder {
    @Bind(R.id.alert_signup_widget_container)
    LinearLayout mAlertSignUpWidgetContainer;

    /**
     * Constructor.
     */
    public AlertWidgetLocalVideoViewHolder(View itemView) {
        super(itemView);
        // Binding comes after super so the container field is set before onBind runs.
        ButterKnife.bind(this, itemView);
    }

    /**
     * The item data is not read; the context is taken from the container view itself.
     */
    @Override
    public void onBind(LocalVideoViewItem data) {
        // Setup the alert widget
        AlertWidgetUtils.setupAlertWidget(mAlertSignUpWidgetContainer.getContext(), mAlertSignUpWidgetContainer);
    }
}
