/*
 * Wraps a Britevex ad source as a feed module. The constructor stores the owner's listener, then
 * creates the SDK instance and starts an ad fetch right away. When the SDK reports new ads, the
 * listener is handed this module so the owner can show it. The owner then builds views with
 * getBasicAdView, and calls onDestroy to stop getting callbacks.
 */
package com.abc.abcnews.ui.modules;

import android.content.Context;

import com.abc.abcnews.R;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.ui.modules.viewholders.BritevexAdModuleAvailableListener;
import com.britevex.sdk.BasicAdView;
import com.britevex.sdk.STRSdkConfig;
import com.britevex.sdk.Britevex;

public class BritevexAdModule extends Module {

    /**
     * Passed to prepareWithResourceIds for ad parts that the britevex_ad layout has no view for.
     */
    private static final int BRITEVEX_IGNORE_VIEW = -1;

    private String mBritevexKey;
    private Britevex mBritevex;
    private BritevexAdModuleAvailableListener mBritevexAdModuleListener;

    public BritevexAdModule(Context context, String britevexKey,
            BritevexAdModuleAvailableListener britevexAdModuleListener) {
        mBritevexKey = britevexKey;
        // A null listener leaves the field null; the status callback checks for null before using
        // it.
        if (britevexAdModuleListener != null) {
            mBritevexAdModuleListener = britevexAdModuleListener;
        }
        // The listener is assigned first because initializeBritevex starts fetching at once, and
        // the status callback reads the field when it fires.
        initializeBritevex(context, mBritevexKey);
    }

    /**
     * Inside the anonymous listener below, "this" would mean the listener, so the callback calls
     * this to pass the enclosing module.
     */
    private Module getModule() {
        return this;
    }

    private void initializeBritevex(Context context, final String britevexKey) {
        mBritevex = new Britevex(new STRSdkConfig(
                context,
                britevexKey));
        // Only newAdsToShow reaches the owner. noAdsToShow does nothing, so the owner hears
        // nothing when no ads are found.
        mBritevex.setOnStatusChangeListener(new Britevex.OnStatusChangeListener() {
            @Override
            public void newAdsToShow() {
                if (mBritevexAdModuleListener != null) {
                    mBritevexAdModuleListener.onBritevexAdModuleAvailable(getModule());
                }

            }

            @Override
            public void noAdsToShow() {
            }
        });
        // The status listener is set before the fetch starts, so the fetch's result can reach it.
        mBritevex.fetchAds();
    }


    /**
     * Builds a new view from the britevex_ad layout on every call. Only the title, advertiser,
     * thumbnail, opt-out icon and slug views are wired.
     */
    public BasicAdView getBasicAdView(Context context) {
        BasicAdView adView = new BasicAdView(context);
        adView.prepareWithResourceIds(R.layout.britevex_ad,
                R.id.britevex_title,                            /* titleId */
                BRITEVEX_IGNORE_VIEW,                           /* bodyId (no body in our layout) */
                R.id.britevex_advertiser,                       /* advertiserId */
                R.id.britevex_thumbnail,                        /* thumbnailId */
                R.id.britevex_optout_icon,                      /* optOutIconId */
                BRITEVEX_IGNORE_VIEW,                           /* brandLogoId */
                R.id.britevex_slug);                            /* ctaId */

        return adView;
    }

    @Override
    public ModuleRecyclerViewType getModuleRecyclerViewType() {
        return ModuleRecyclerViewType.BRITEVEX_AD;
    }

    public Britevex getBritevex() {
        return mBritevex;
    }

    @Override
    public ModuleType getType() {
        return ModuleType.BRITEVEX_AD;
    }

    /**
     * Detaches the owner so later ad callbacks no longer reach it. The Britevex instance stays
     * in place.
     */
    public void onDestroy() {
        mBritevexAdModuleListener = null;
    }
}
