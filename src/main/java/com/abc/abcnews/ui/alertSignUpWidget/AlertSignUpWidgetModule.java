/*
 * Marks a module as the alert sign-up widget by returning ALERT_SIGNUP_WIDGET as both its recycler
 * view type and its module type, so module lists can recognize it and pick the matching row
 * layout.
 */
package com.abc.abcnews.ui.alertSignUpWidget;

import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;

/**
 * Model class representing an Alert Sign Up Widget Module.
 */
public class AlertSignUpWidgetModule extends Module {
    @Override
    public ModuleRecyclerViewType getModuleRecyclerViewType() {
        return ModuleRecyclerViewType.ALERT_SIGNUP_WIDGET;
    }

    @Override
    public ModuleType getType() {
        return ModuleType.ALERT_SIGNUP_WIDGET;
    }
}
