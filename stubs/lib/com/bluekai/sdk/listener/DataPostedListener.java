// Stand-in for the BlueKai Android SDK (not served): told whether a batch of data reached BlueKai.
package com.bluekai.sdk.listener;

public interface DataPostedListener {
    void onDataPosted(boolean success, String message);
}
