/*
 * Shows the alert sign-up widget as a module row: the constructor hands its arguments to
 * BaseModuleViewHolder and then binds mAlertSignUpWidgetContainer from rootView. Each onBind
 * passes that container and mContext to AlertWidgetUtils.setupAlertWidget, which fills it from the
 * main config. onDestroy clears mContext and unbinds the views.
 */
package com.abc.abcnews.ui.alertSignUpWidget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.modules.viewholders.BaseModuleViewHolder;

import java.util.List;

public class AlertSignUpWidgetTopStoriesViewHolder extends BaseModuleViewHolder {
    @Bind(R.id.alert_signup_widget_container)
    LinearLayout mAlertSignUpWidgetContainer;

    /**
     * Initializes the ViewHolder's Views.
     */
    public AlertSignUpWidgetTopStoriesViewHolder(Context context, View rootView,
            List trackingImpressions, Section section) {
        super(context, rootView, trackingImpressions, section);
        ButterKnife.bind(this, rootView);
    }

    /**
     * The module argument is not read, so every bind rebuilds the same widget from the current
     * config.
     */
    @Override
    public void onBind(Module module) {
        // Setup the Alert Signup Widget
        AlertWidgetUtils.setupAlertWidget(mContext, mAlertSignUpWidgetContainer);
    }

    @Override
    public void onDestroy() {
        mContext = null;
        ButterKnife.unbind(this);
    }
}
