// Stand-in for the Outbrain Android SDK (not served): recommendations for a page, for one widget.
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {
    private final String mUrl;
    private final String mWidgetId;

    public OBRequest(String url, String widgetId) {
        mUrl = url;
        mWidgetId = widgetId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getWidgetId() {
        return mWidgetId;
    }
}
