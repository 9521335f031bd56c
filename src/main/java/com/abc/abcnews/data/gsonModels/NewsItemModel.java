/*
 * Reads only the channels list from a feed JSON object and serves it through BaseFeedModel;
 * analytics and the last build date are never parsed, so both of those getters always return null.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * NewsItemModel for parsing base response of passed JSON string
 */
public class NewsItemModel implements BaseFeedModel, Serializable {
    /**
     * Starts empty, so a feed without a channels key yields an empty list instead of null.
     */
    @SerializedName("channels")
    private List<ChannelModel> channels = new ArrayList<>();

    /**
     * not implemented
     */
    @Override
    public String getAnalytics() {
        return null;
    }

    @Override
    public List<ChannelModel> getChannels() {
        return channels;
    }

    /**
     * not implemented
     */
    @Override
    public String getLastBuildDate() {
        return null;
    }
}
