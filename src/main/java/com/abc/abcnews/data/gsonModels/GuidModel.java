/*
 * Gson model of a guid with a permalink flag kept as a string and an integer value.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a Guidmodel object.
 */
public class GuidModel implements Serializable {

    @SerializedName("isPermalink")
    private String isPermalink;

    @SerializedName("pcdata")
    private int pcData;

    public GuidModel() {

    }

    public String getIsPermalink() {
        return isPermalink;
    }

    /**
     * Boxes the primitive, so it is never null; an absent key yields 0.
     */
    public Integer getPcData() {
        return pcData;
    }
}
