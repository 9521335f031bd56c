package com.abc.abcnews.util;

/**
 * Values shared across screens.
 */
public class Constants {

    /**
     * Parts of site links that have no native screen, so a deep link containing one opens in the
     * web view (the same parts LinkSpan sends to the web view).
     */
    public static final String[] WEB_LINK_PATTERN_STRINGS = {"topics/", "thisweek"};
}
