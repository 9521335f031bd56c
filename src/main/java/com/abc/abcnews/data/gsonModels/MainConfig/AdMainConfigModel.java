/*
 * Holds the ad settings that Gson reads from the "ad" object of the main config. It keeps six
 * strings and exposes each through a read-only getter. Nothing is computed or validated here, so a
 * key missing from the JSON leaves its getter returning null.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class AdMainConfigModel {

    @SerializedName("displayFallbackID")
    private String displayFallbackID;

    @SerializedName("domainName")
    private String domainName;

    /**
     * The JSON key contains hyphens, which a Java identifier cannot, so the mapping has to be
     * named explicitly here rather than inferred from the field name.
     */
    @SerializedName("live-video-ad-csid")
    private String liveVideoAdCsid;

    @SerializedName("networkID")
    private String networkID;

    @SerializedName("playerProfile")
    private String playerProfile;

    @SerializedName("videoFallbackID")
    private String videoFallbackID;

    public String getDisplayFallbackID() {
        return displayFallbackID;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getLiveVideoAdCsid() {
        return liveVideoAdCsid;
    }

    public String getNetworkID() {
        return networkID;
    }

    public String getPlayerProfile() {
        return playerProfile;
    }

    public String getVideoFallbackID() {
        return videoFallbackID;
    }

}
