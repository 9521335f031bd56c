// Stand-in for the Cast Companion Library (CCL, not served): the cast session manager base. The
// cast receiver is a device; this stand-in finds none, so it never connects and every remote
// operation fails with NoConnectionException.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

public abstract class BaseCastManager {
    protected final Context mContext;
    protected final String mApplicationId;
    protected int mCapabilities;
    protected boolean mStopOnDisconnect = true;
    /** The route (device) the user selected; none can be selected here. */
    protected String mDeviceName;
    private int mVisibilityCounter;

    protected BaseCastManager(Context context, String applicationId) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
    }

    /** True when Google Play services are available on this device. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
                == ConnectionResult.SUCCESS;
    }

    public void enableFeatures(int capabilities) {
        mCapabilities = capabilities;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    /** Connected once a session with a selected device is up; no device is ever found here. */
    public boolean isConnected() {
        return mDeviceName != null;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /** Counts the visible screens that show cast controls. */
    public synchronized void incrementUiCounter() {
        mVisibilityCounter++;
    }

    public synchronized void decrementUiCounter() {
        if (mVisibilityCounter > 0) {
            mVisibilityCounter--;
        }
    }

    /** The button lists the routes found; there are none, so it stays hidden. */
    public void addMediaRouterButton(MediaRouteButton button) {
        button.setVisibility(android.view.View.GONE);
    }

    protected void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }
}
