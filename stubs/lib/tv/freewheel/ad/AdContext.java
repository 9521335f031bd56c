// Stand-in for the FreeWheel AdManager SDK (not served): one ad request. It keeps what the app sets
// and, on submitRequest, reports the request complete without any slot (no ad).
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

class AdContext implements IAdContext {
    private static final String TAG = "FreeWheel";

    private final String mServer;
    private final int mNetworkId;
    private final Map<String, List<IEventListener>> mListeners = new HashMap<>();
    private final Map<String, String> mKeyValues = new LinkedHashMap<>();
    private final List<String> mSlotIds = new ArrayList<>();
    private String mProfile;
    private String mSiteSectionId;
    private String mVideoAssetId;

    AdContext(String server, int networkId) {
        mServer = server;
        mNetworkId = networkId;
    }

    @Override
    public IConstants getConstants() {
        return Constants.INSTANCE;
    }

    @Override
    public void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile,
                           String defaultSiteSectionSlotProfile) {
        // Only the profile name is kept; the three default slot profiles, which the FreeWheel SDK
        // sends with the request, are dropped.
        mProfile = profile;
    }

    @Override
    public void setSiteSection(String customId, int randomNumber, int networkId, int idType, int fallbackId) {
        mSiteSectionId = customId;
    }

    @Override
    public void setVideoAsset(String customId, double duration, String location, boolean autoPlay, int randomNumber,
                              int networkId, int idType, int fallbackId) {
        mVideoAssetId = customId;
    }

    @Override
    public void addVideoPlayerNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                              boolean acceptCompanion, String acceptContentType,
                                              String acceptPrimaryContentType, int initialAdOption,
                                              String compatibleDimensions) {
        mSlotIds.add(customId);
    }

    @Override
    public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                              boolean acceptCompanion, String acceptContentType,
                                              String acceptPrimaryContentType, int initialAdOption,
                                              String compatibleDimensions) {
        mSlotIds.add(customId);
    }

    @Override
    public void addKeyValue(String key, String value) {
        if (key != null) {
            mKeyValues.put(key, value);
        }
    }

    /**
     * The activity is ignored here; the FreeWheel SDK uses it to show ads.
     */
    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = mListeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(eventType, list);
        }
        list.add(listener);
    }

    /**
     * Completes (on the main thread) with no ad: the FreeWheel server is not reachable from here.
     */
    @Override
    public void submitRequest(double timeoutSeconds) {
        Log.d(TAG, "request to " + mServer + " network " + mNetworkId + " profile " + mProfile + " section "
                + mSiteSectionId + " asset " + mVideoAssetId + " slots " + mSlotIds + " kv " + mKeyValues
                + ": no ad server, no ad");
        // The timeout is ignored; request complete is posted at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(Constants.INSTANCE.EVENT_REQUEST_COMPLETE());
            }
        });
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    private void dispatch(final String type) {
        List<IEventListener> list = mListeners.get(type);
        if (list == null) {
            return;
        }
        IEvent event = new IEvent() {
            @Override
            public String getType() {
                return type;
            }
        };
        for (IEventListener listener : new ArrayList<>(list)) {
            listener.run(event);
        }
    }
}
