// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * A data item about to be put in the data layer.
 */
public class PutDataRequest {
    private final Uri mUri;
    private final int mValueCount;

    PutDataRequest(Uri uri, int valueCount) {
        mUri = uri;
        mValueCount = valueCount;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return "PutDataRequest " + mUri + " (" + mValueCount + " values)";
    }
}
