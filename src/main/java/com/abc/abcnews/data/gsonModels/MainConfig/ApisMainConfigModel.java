/*
 * Carries the strings of the "apis" object of the main config, one field per JSON key, each mapped
 * by its @SerializedName annotation and returned unchanged by a getter. No getter builds, checks
 * or caches anything, so any key absent from the JSON yields null. MainConfigModel pre-creates an
 * empty instance, so getApis() returns an object whose getters all give null, not a null
 * reference, when the whole "apis" object is missing.
 */
package com.abc.abcnews.data.gsonModels.MainConfig;

import com.google.gson.annotations.SerializedName;

public class ApisMainConfigModel {

    @SerializedName("alertTagDisplayNameLookup")
    private String alertTagDisplayNameLookup;
    @SerializedName("feedsBuildDate")
    private String feedsBuildDate;
    @SerializedName("itemFullText")
    private String itemFullText;
    @SerializedName("multipleAlertTagDisplayNameLookup")
    private String multipleAlertTagDisplayNameLookup;
    @SerializedName("scribbleLive")
    private String scribbleLive;
    @SerializedName("search")
    private String search;
    @SerializedName("storyInlineLinkRule")
    private String storyInlineLinkRule;
    @SerializedName("topicSearchUrl")
    private String topicSearchUrl;

    public String getAlertTagDisplayNameLookup() {
        return alertTagDisplayNameLookup;
    }

    public String getFeedsBuildDate() {
        return feedsBuildDate;
    }

    public String getItemFullText() {
        return itemFullText;
    }

    public String getMultipleAlertTagDisplayNameLookup() {
        return multipleAlertTagDisplayNameLookup;
    }

    public String getScribbleLive() {
        return scribbleLive;
    }

    public String getSearch() {
        return search;
    }

    public String getStoryInlineLinkRule() {
        return storyInlineLinkRule;
    }

    public String getTopicSearchUrl() {
        return topicSearchUrl;
    }

}
