/*
 * Gson model of a titled group of collection items, also carrying an alternate title, a label and
 * a data link.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Object representing a group of articles or featured stories.
 */
public class Collection implements Serializable {

    @SerializedName("altTitle")
    private String altTitle;

    /**
     * Starts as an empty list, so a collection whose JSON omits the key still returns a non-null
     * list from the getter.
     */
    @SerializedName("collectionItems")
    private List<CollectionItem> collectionItems = new ArrayList<>();

    @SerializedName("datalink")
    public String datalink;

    @SerializedName("label")
    public String label;

    @SerializedName("title")
    public String title;

    public Collection() {

    }

    public String getAltTitle() {
        return altTitle;
    }

    public List<CollectionItem> getCollectionItems() {
        return collectionItems;
    }

    public String getDatalink() {
        return datalink;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }
}
