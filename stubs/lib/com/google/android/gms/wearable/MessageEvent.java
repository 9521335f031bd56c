// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
