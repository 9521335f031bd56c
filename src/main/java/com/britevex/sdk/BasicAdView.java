package com.britevex.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * The view a native ad is placed into: the app's layout, and the ids of the views in it that get
 * the ad's parts (-1 for a part the layout lacks).
 */
public class BasicAdView extends FrameLayout {
    int titleId = -1;
    int bodyId = -1;
    int advertiserId = -1;
    int thumbnailId = -1;
    int optOutIconId = -1;
    int brandLogoId = -1;
    int ctaId = -1;

    public BasicAdView(Context context) {
        super(context);
    }

    public void prepareWithResourceIds(int layoutId, int titleId, int bodyId, int advertiserId, int thumbnailId,
                                       int optOutIconId, int brandLogoId, int ctaId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.advertiserId = advertiserId;
        this.thumbnailId = thumbnailId;
        this.optOutIconId = optOutIconId;
        this.brandLogoId = brandLogoId;
        this.ctaId = ctaId;
    }
}
