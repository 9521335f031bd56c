/*
 * Layout types for takeover page sections, each tied to a lowercase layout string. getTakeoverType
 * returns the constant whose string equals the input, ignoring case, and returns UNKNOWN for null,
 * empty or unmatched input.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.util.StringUtils;

/**
 * TakeoverModule Takeover page module enum
 */
public enum TakeoverModuleType {
    METADATA("metadata"),
    LIVE_VIDEO("live_video"),
    MICRO_OBJECT("micro_object"),
    HEADLINE("headline"),
    /**
     * Its layout string is "liveblog" with no underscore, unlike the constant's name.
     */
    LIVE_BLOG("liveblog"),
    FEATURED_CONTENT("featured_content"),
    FEATURED_CONTENT_VIDEO("featured_content_video"),
    UNKNOWN("");

    private String layoutType;

    private TakeoverModuleType(final String layoutType) {
        this.layoutType = layoutType;
    }

    public static TakeoverModuleType getTakeoverType(final String layoutType) {
        for (final TakeoverModuleType type : TakeoverModuleType.values()) {

            if (!StringUtils.isEmptyOrNull(layoutType) && type.layoutType.equalsIgnoreCase(layoutType)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return layoutType;
    }
}
