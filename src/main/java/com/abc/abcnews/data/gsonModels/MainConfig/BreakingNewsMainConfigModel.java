/*
 * Holds the "alerts" block of the main config, parsed by Gson into strings plus one numeric
 * refresh value. Getters return the fields as read, except that the refresh rate is scaled on the
 * way out.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class BreakingNewsMainConfigModel {

    @SerializedName("liveBar")
    private String liveBar;

    @SerializedName("live-video-ad-csid")
    private String liveVideoAdCsid;

    @SerializedName("akamai-live-url-append-latest-chunk")
    private String liveVideoAppend;

    @SerializedName("ref")
    private String ref;

    @SerializedName("refreshRate")
    private long refreshRate;

    @SerializedName("short-title")
    private String shortTitle;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    /**
     * Returns the "liveBar" key, while getLiveTabUrl returns the plain "url" key, so the getter
     * names do not follow the JSON names.
     */
    public String getLiveBarUrl() {
        return liveBar;
    }

    public String getLiveTabUrl() {
        return url;
    }

    public String getLiveVideoAppend() {
        return liveVideoAppend;
    }

    public String getRef() {
        return ref;
    }

    /**
     * Scales the stored value by 1000, so a JSON refreshRate of 30 is returned as 30000, and an
     * absent key gives 0.
     */
    public long getRefreshRate() {
        return refreshRate * 1000;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTitle() {
        return title;
    }

}
