/*
 * A mutable topic suggestion holding a custom attribute, a raw display name, an image URL and
 * image dimensions, all filled through setters. getDisplayName does not return the stored name
 * directly. Instead it works out the name through AbcNewsUtil from the custom attribute and the
 * raw display name.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.util.AbcNewsUtil;

public class SuggestedTopic {
    private String customAttribute;
    private String displayName;
    private String imageUrl;
    /**
     * Height and width are 0 until they are set.
     */
    private int    height;
    private int    width;

    public SuggestedTopic() {
    }

    public String getCustomAttribute() {
        return customAttribute;
    }

    public String getDisplayName() {
        return AbcNewsUtil.getDisplayName(customAttribute, displayName);
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setCustomAttribute(final String customAttribute) {
        this.customAttribute = customAttribute;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setImageUrl(final String url) {
        this.imageUrl = url;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // The output includes neither the display name nor the raw name.
        return "Custom Attribute= " + customAttribute + ", imageUrl=" + imageUrl + ", height=" + height + ", width=" + width;
    }
}
