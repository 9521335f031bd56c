/*
 * Wraps an Image read from the "abcn:image" key and forwards every dimension and text getter to
 * it.
 */
package com.abc.abcnews.data.gsonModels;

import com.abc.abcnews.data.table.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This is an images object. This is primarily used as a wrapper for an Image object.
 */
public class ImagesModel implements Serializable {

    /**
     * Initialised here so the forwarding getters have an Image to call when the JSON lacks the
     * key.
     */
    @SerializedName("abcn:image")
    private Image image = new Image();

    public ImagesModel() {

    }

    public int getHeight() {
        return image.getHeight();
    }

    public Image getImage() {
        return image;
    }

    public String getImageCaption() {
        return image.getImageCaption();
    }

    public String getImageCredit() {
        return image.getImageCredit();
    }

    public String getType() {
        return image.getType();
    }

    public String getUrl() {
        return image.getUrl();
    }

    public int getWidth() {
        return image.getWidth();
    }
}
