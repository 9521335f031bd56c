// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a tracking event sent to the
// delegate's sendTrackingData together with its data list.
package com.adobe.adobepass.accessenabler.models;

public class Event {
    /** Authorization result; data: [0] "true"/"false", [1] MVPD id, [2] user id. */
    public static final int EVENT_TYPE_AUTHORIZATION = 1;

    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
