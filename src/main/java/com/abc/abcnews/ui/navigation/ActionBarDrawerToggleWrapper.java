/*
 * Extends the support drawer toggle so it also carries the last clicked drawer position and a
 * selection listener. The listener is held weakly, so the toggle does not keep it reachable.
 */
package com.abc.abcnews.ui.navigation;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import java.lang.ref.WeakReference;

/**
 * ActionBarDrawerToggleWrapper
 * An extended {@link ActionBarDrawerToggle} class
 * that in addition to standard functions
 * stores the clicked drawer position
 * and a weakly held {@link DrawerSelectionInterface} listener.
 */
public class ActionBarDrawerToggleWrapper extends ActionBarDrawerToggle {

    /**
     * Value of the clicked position until setClickedPosition records a row.
     */
    public static final int DRAWER_INACTIVE = -1;

    private int mClickedPosition = DRAWER_INACTIVE;
    private WeakReference<DrawerSelectionInterface> mDrawerSelectionInterface;

    public ActionBarDrawerToggleWrapper(BaseNavigationDrawerActivity activity, DrawerLayout drawerLayout, int openDrawerContentDesc, int closeDrawerContentDesc) {
        // The toolbar is taken from the activity rather than passed as a separate argument.
        super(activity, drawerLayout, activity.getToolbar(), openDrawerContentDesc, closeDrawerContentDesc);
    }

    public int getClickedPosition() {
        return mClickedPosition;
    }

    /**
     * This is null until setListener runs, and get() can return null once the listener is
     * collected, so check both.
     */
    public WeakReference<DrawerSelectionInterface> getListener() {
        return mDrawerSelectionInterface;
    }

    public void setClickedPosition(int position) {
        mClickedPosition  = position;
    }

    public void setListener(DrawerSelectionInterface listener) {
        // Each call wraps a new weak reference. Only the caller's own references keep the listener
        // alive.
        mDrawerSelectionInterface = new WeakReference<>(listener);
    }

}
