// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The typed values of a data item.
 */
public class DataMap {
    private final HashMap<String, Object> mValues = new HashMap<>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        mValues.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public void clear() {
        mValues.clear();
    }

    public int size() {
        return mValues.size();
    }
}
