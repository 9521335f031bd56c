/*
 * Maps one related-content JSON object onto fields through @SerializedName and returns each field
 * through a plain getter; no value is derived, and missing keys read as null.
 */
package com.abc.abcnews.data.gsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * RelatedDataModel
 */
public class RelatedDataModel implements Serializable {

    @SerializedName("abcn:contentType")
    private String contentType;

    @SerializedName("credit")
    public String credit;

    @SerializedName("id")
    private IdModel id;

    @SerializedName("image")
    public String imageUrl;

    /**
     * Keys ending in -attr (pubDate-attr, title-attr) are matched literally, so the title field is
     * filled from title-attr and never from a plain title key.
     */
    @SerializedName("pubDate-attr")
    private String pubDateAttr;

    @SerializedName("retina")
    public String retinaUrl;

    @SerializedName("title-attr")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("url-site")
    private String urlSite;

    public String getContentType() {
        return contentType;
    }

    public String getCredit() {
        return credit;
    }

    public IdModel getId() {
        return id;
    }

    /**
     * Getter names differ from field names here: getImage returns imageUrl and getRetinaImageUrl
     * returns retinaUrl.
     */
    public String getImage() {
        return imageUrl;
    }

    public String getPubDateAttr() {
        return pubDateAttr;
    }

    public String getRetinaImageUrl() {
        return retinaUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlSite() {
        return urlSite;
    }

}
