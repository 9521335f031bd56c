/*
 * Holds a list of tag strings, stored by reference through setTags.
 */
package com.abc.abcnews.model;

import java.util.List;

public class DisplayNameLookup {

    private List<String> tags;

    public void setTags(final List<String> tags) {
        this.tags = tags;
    }
}
