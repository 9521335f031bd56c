/*
 * Gson model of one image with caption, credit, type, url and dimensions stored untyped.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.util.AbcNewsUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is an image object. Height and width may arrive as numbers or strings.
 */
public class ImageModel implements Serializable {

    @SerializedName("imagecaption")
    public String caption;

    @SerializedName("imagecredit")
    public String credit;

    /**
     * Typed as Object so either a JSON number or a JSON string is accepted.
     */
    @SerializedName("height")
    public Object height;

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("width")
    public Object width;

    /**
     * A missing height gives 0; otherwise its string form goes to AbcNewsUtil.stringDoubleToInt,
     * so a JSON number 480, which Gson keeps as a Double, arrives as "480.0".
     */
    public int getHeight() {
        return height != null ? AbcNewsUtil.stringDoubleToInt(height.toString()) : 0;
    }

    public String getImageCaption() {
        return caption;
    }

    public String getImageCredit() {
        return credit;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width != null ? AbcNewsUtil.stringDoubleToInt(width.toString()) : 0;
    }

}
