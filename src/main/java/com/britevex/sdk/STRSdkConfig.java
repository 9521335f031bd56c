package com.britevex.sdk;

import android.content.Context;

/**
 * The settings of one native ad placement: the app context and the placement key.
 */
public class STRSdkConfig {
    final Context context;
    final String placementKey;

    public STRSdkConfig(Context context, String placementKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.placementKey = placementKey;
    }
}
