// Stand-in for the Appboy Android SDK 1.x (not served): the properties of a custom event.
package com.appboy.models.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class AppboyProperties {
    private final JSONObject mProperties = new JSONObject();

    public AppboyProperties addProperty(String key, String value) {
        try {
            mProperties.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public JSONObject forJsonPut() {
        return mProperties;
    }
}
