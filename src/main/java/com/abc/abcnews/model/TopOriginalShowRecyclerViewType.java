/*
 * Row types SHOW (0) and ORIGINAL (1), plus UNKNOWN (-1), exposed through getValue.
 */
package com.abc.abcnews.model;

public enum TopOriginalShowRecyclerViewType {
    SHOW(0),
    ORIGINAL(1),
    UNKNOWN(-1);

    private int value;

    TopOriginalShowRecyclerViewType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
