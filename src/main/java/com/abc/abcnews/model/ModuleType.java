/*
 * Maps module titles to module types. getModuleType checks the constants in declaration order and
 * returns the first whose title equals the input, ignoring case, or UNKNOWN if none does.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.util.StringUtils;

public enum ModuleType {
    FEATURED_CONTENT("Featured Content"),
    HEADLINE_LIST("Headline List"),
    DAYPART_MORNING("Morning Edition"),
    DAYPART_THE_LATEST("The Latest"),
    DAYPART_WEEKEND_PLAYLIST("Weekend Playlist"),
    FEATURED_ORIGINAL("Featured Original"),
    CINEMATIC_ARTICLE("Cinematic Article"),
    LIVE_BLOG("Live Blog"),
    DAILY_REWIND("Daily Rewind"),
    BRITEVEX_AD("Britevex Ad"),
    /**
     * This title is read from the nested Constants holder instead of being written as a literal.
     */
    RECYCLER_SPACING(Constants.RECYCLER_SPACING_TITLE),
    TAKEOVER("Takeover"),
    ALERT_SIGNUP_WIDGET("Alert Signup Widget"),
    FILM_STRIP("FILM STRIP"),
    FILM_STRIP_FEATURED_CONTENT("FILM STRIP FEATURED CONTENT"),
    FILM_STRIP_HEADLINE("FILM STRIP HEADLINE"),
    /**
     * UNKNOWN's empty title never matches, because null or empty input fails the emptiness test
     * before any comparison is made.
     */
    UNKNOWN("");

    private String title;

    ModuleType(String title) {
        this.title = title;
    }

    public static ModuleType getModuleType(String moduleTitle) {
        for (ModuleType type : ModuleType.values()) {
            // The emptiness test sits inside the loop, so null or empty input still walks every
            // constant and ends at UNKNOWN. For "the latest", the loop stops at
            // DAYPART_THE_LATEST.
            if (!StringUtils.isEmptyOrNull(moduleTitle) && type.title.equalsIgnoreCase(moduleTitle)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getTitle() {
        return title;
    }

    public static class Constants {
        public static final String RECYCLER_SPACING_TITLE = "Recycler Spacing";
    }
}
