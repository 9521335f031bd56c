// Stand-in for the FreeWheel AdManager SDK (not served): the ad server can't be had, so every
// request completes with no ad (no slots).
package tv.freewheel.ad;

import android.content.Context;
import android.location.Location;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    private static AdManager sInstance;

    private String mServer;
    private int mNetworkId;
    private Location mLocation;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    @Override
    public void setServer(String serverUrl) {
        mServer = serverUrl;
    }

    @Override
    public void setNetwork(int networkId) {
        mNetworkId = networkId;
    }

    @Override
    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(mServer, mNetworkId);
    }
}
