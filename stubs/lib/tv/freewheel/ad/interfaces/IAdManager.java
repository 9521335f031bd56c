// Stand-in for the FreeWheel AdManager SDK (not served).
package tv.freewheel.ad.interfaces;

import android.location.Location;

public interface IAdManager {
    void setServer(String serverUrl);

    void setNetwork(int networkId);

    void setLocation(Location location);

    IAdContext newContext();
}
