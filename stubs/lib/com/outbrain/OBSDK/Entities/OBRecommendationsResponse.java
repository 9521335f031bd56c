// Stand-in for the Outbrain Android SDK (not served): the recommendations of one fetch.
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;

public class OBRecommendationsResponse {
    private final ArrayList<OBRecommendation> mAll;

    public OBRecommendationsResponse(ArrayList<OBRecommendation> all) {
        mAll = all;
    }

    public ArrayList<OBRecommendation> getAll() {
        return mAll;
    }
}
