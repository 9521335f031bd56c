package com.britevex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Fetches native ads for one placement and places them into {@link BasicAdView}s. The ads come
 * from the vendor's ad server, which can't be had here: every fetch ends with no ads to show.
 */
public class Britevex {
    private static final String TAG = "Britevex";

    public interface OnStatusChangeListener {
        void newAdsToShow();

        void noAdsToShow();
    }

    private final STRSdkConfig mConfig;
    private OnStatusChangeListener mListener;

    public Britevex(STRSdkConfig config) {
        mConfig = config;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    /**
     * Tells the listener, on the main thread, that no ads arrived.
     */
    public void fetchAds() {
        Log.d(TAG, "fetchAds for placement " + mConfig.placementKey + ": no ad server, no ads");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.noAdsToShow();
                }
            }
        });
    }

    /**
     * Shows the next fetched ad in the view; there is none, so the view is hidden.
     */
    public void putCreativeIntoAdView(BasicAdView adView) {
        adView.setVisibility(android.view.View.GONE);
    }
}
