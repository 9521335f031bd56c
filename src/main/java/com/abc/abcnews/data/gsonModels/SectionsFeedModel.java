/*
 * Reads a sections feed's analytics list, channels and lastBuildDate from JSON and serves them
 * through BaseFeedModel; analytics is handed out as a string built by AbcNewsUtil.toJson.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SectionsFeedModel for parsing base response of passed JSON string
 */
public class SectionsFeedModel implements BaseFeedModel, Serializable {

    @SerializedName("abcn:analytics")
    private List<Object> analytics;

    @SerializedName("channels")
    private List<ChannelModel> channels = new ArrayList<>();

    @SerializedName("lastBuildDate")
    private String lastBuildDate;

    @Override
    public String getAnalytics() {
        // When AbcNewsUtil.isNotEmpty rejects the analytics list, the result is null instead of an
        // encoded empty list.
        if (AbcNewsUtil.isNotEmpty(analytics)) {
            return AbcNewsUtil.toJson(analytics);
        } else {
            return null;
        }
    }

    @Override
    public List<ChannelModel> getChannels() {
        return channels;
    }

    @Override
    public String getLastBuildDate() {
        return lastBuildDate;
    }
}
