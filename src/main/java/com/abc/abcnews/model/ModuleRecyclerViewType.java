/*
 * View types for feed module rows. Each carries an int code from 0 to 21 in declaration order, and
 * UNKNOWN carries -1. The code returned by getValue is separate from ordinal(), so UNKNOWN's
 * ordinal is 22 while its value is -1.
 */
package com.abc.abcnews.model;

public enum ModuleRecyclerViewType {
    FEATURED_CONTENT_ARTICLE(0),
    FEATURED_CONTENT_SLIDE_SHOW(1),
    FEATURED_CONTENT_VIDEO(2),
    CINEMATIC_ALL(3),
    HEADLINE_LIST_ARTICLE_VIDEO(4),
    HEADLINE_LIST_SLIDESHOW(5),
    DAYPART_MORNING_MAIN_ALL(6),
    DAYPART_MORNING_ITEM_ALL(7),
    DAYPART_THE_LATEST_MAIN_ALL(8),
    DAYPART_THE_LATEST_ITEM_ALL(9),
    DAYPART_WEEKEND_PLAYLIST_ALL(10),
    LIVE_BLOG(11),
    DAYPART_DAILY_REWIND_ALL(12),
    FEATURED_ORIGINAL_ALL(13),
    BRITEVEX_AD(14),
    MODULE_SPACING(15),
    TAKEOVER(16),
    ALERT_SIGNUP_WIDGET(17),
    FILM_STRIP(18),
    MODULE_OUTBRAIN(19),
    FILM_STRIP_FEATURED_CONTENT(20),
    FILM_STRIP_HEADLINE(21),
    UNKNOWN(-1);

    private int value;

    ModuleRecyclerViewType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
