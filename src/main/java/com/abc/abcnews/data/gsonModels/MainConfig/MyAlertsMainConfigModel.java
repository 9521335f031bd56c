/*
 * Holds the "myAlerts" block: a maximum alert count and a URL string. An absent count reads as 0
 * and an absent URL as null.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class MyAlertsMainConfigModel {

    @SerializedName("maxAlertCount")
    private int maxAlertCount;

    @SerializedName("suggestedAlertsUrl")
    private String suggestedAlertsUrl;

    public int getMaxAlertCount() {
        return maxAlertCount;
    }

    public String getSuggestedAlertsUrl() {
        return suggestedAlertsUrl;
    }

}
