/*
 * Names the kinds of list row, each carrying a fixed integer code from 0 through 6, returned by
 * getValue.
 */
package com.abc.abcnews.ui.enums;

public enum ListItemType {
    NO_IMAGE(0),
    IMAGE(1),
    NO_NEWS_ITEM_ALERT(2),
    NO_CUSTOM_ATTRIBUTE_ALERT(3),
    CAROUSEL(4),
    CAROUSEL_FOLLOWED(5),
    CAROUSEL_NOT_FOLLOWED(6);

    public int value;

    ListItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
