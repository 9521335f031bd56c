// Stand-in for the Optimizely Android SDK (legacy, not served): a segment (audience dimension)
// parsed from the project's datafile.
package com.optimizely.JSON;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptimizelySegment {
    @Expose
    @SerializedName("api_name")
    private String apiName;

    @Expose
    @SerializedName("segment_id")
    private String segmentId;

    public String getApiName() {
        return apiName;
    }

    public String getSegmentId() {
        return segmentId;
    }
}
