/*
 * A Gson-mapped topic read from the JSON keys DisplayName, AlertTag and Items.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HashtagTopic {

    @SerializedName("DisplayName")
    private String               displayName;
    @SerializedName("AlertTag")
    private String               hashtagTopic;
    @SerializedName("Items")
    private List<HashtagTopicItem> hashtagTopicItemList;

    public HashtagTopic() {
    }

    public String getDisplayName() {
        // The name shown is worked out by AbcNewsUtil from the alert tag (passed first) and the
        // raw display name (passed second), not returned straight from the field.
        return AbcNewsUtil.getDisplayName(hashtagTopic, displayName);
    }

    public String getHashtagTopic() {
        return hashtagTopic;
    }

    public List<HashtagTopicItem> getHashtagTopicItemList() {
        return hashtagTopicItemList;
    }
}
