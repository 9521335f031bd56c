// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

/**
 * Binary data (an image...) sent with a data item.
 */
public class Asset {
    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(data);
    }

    public byte[] getData() {
        return mData;
    }
}
