/*
 * Gson model of an id: a permalink flag as a string plus an integer pcdata value.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a IdModel object.
 */
public class IdModel implements Serializable {

    @SerializedName("isPermalink")
    private String isPermaLink;

    @SerializedName("pcdata")
    private int pcData;

    public String getIsPermaLink() {
        return isPermaLink;
    }

    /**
     * Returns 0 when the JSON has no pcdata.
     */
    public int getPcData() {
        return pcData;
    }
}
