// Stand-in for the Optimizely Android SDK (legacy, not served): the values this device has for
// the project's segments, by segment API name.
package com.optimizely.Core;

import java.util.HashMap;
import java.util.Map;

public class OptimizelySegmentsManager {
    private final Map<String, String> mValues = new HashMap<>();

    /**
     * @return the value of the segment, or null when this device has none.
     */
    public synchronized String getSegmentValue(String apiName) {
        return mValues.get(apiName);
    }

    public synchronized void setSegmentValue(String apiName, String value) {
        mValues.put(apiName, value);
    }
}
