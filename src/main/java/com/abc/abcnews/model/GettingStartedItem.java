/*
 * Pairs a custom attribute string with a followed flag that starts false and can only be switched
 * to true by this class, never back.
 */
package com.abc.abcnews.model;

public class GettingStartedItem {
    private String  customAttribute;
    private boolean hasBeenFollowed = false;

    public String getCustomAttribute() {
        return customAttribute;
    }

    public boolean hasItemBeenFollowed() {
        return hasBeenFollowed;
    }

    public void setCustomAttribute(final String customAttribute) {
        this.customAttribute = customAttribute;
    }

    /**
     * A one-way switch, so repeated calls leave the flag true.
     */
    public void setHasBeenFollowedToTrue() {
        this.hasBeenFollowed = true;
    }

    @Override
    public String toString() {
        return "Custom Attribute=" + customAttribute + ", hasBeenFollowed=" + hasBeenFollowed;
    }
}
