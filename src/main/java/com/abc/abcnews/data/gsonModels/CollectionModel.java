/*
 * Flat Gson model of one collection entry: content type, credit, id, label, publication date,
 * image, title and url, each read from its JSON key.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is a collectionModel object.
 */
public class CollectionModel implements Serializable {

    /**
     * Keys with a colon or hyphen, such as "abcn:contentType" and "pubDate-attr", need
     * SerializedName because they are not valid Java identifiers.
     */
    @SerializedName("abcn:contentType")
    public String contentType;

    @SerializedName("credit")
    private String credit;

    @SerializedName("id")
    private IdModel id;

    @SerializedName("label")
    public String label;

    @SerializedName("pubDate-attr")
    private String pubDateAttr;

    /**
     * Filled from the JSON key "image", not "thumbnail".
     */
    @SerializedName("image")
    public String thumbnail;

    @SerializedName("title-attr")
    public String titleAttr;

    @SerializedName("url")
    private String url;

    public String getContentType() {
        return contentType;
    }

    public String getCredit() {
        return credit;
    }

    public IdModel getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getPubDateAttr() {
        return pubDateAttr;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitleAttr() {
        return titleAttr;
    }

    public String getUrl() {
        return url;
    }
}
