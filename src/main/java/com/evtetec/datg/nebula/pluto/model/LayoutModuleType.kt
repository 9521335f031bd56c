package com.evtetec.datg.nebula.pluto.model

import java.util.Locale

/**
 * Kind of a layout module; [value] is the "type" string of the module JSON.
 */
enum class LayoutModuleType(val value: String) {
    TILE_GROUP("tilegroup"),
    SEARCH_LIST("searchlist"),
    FAVORITE_LIST("favoritelist"),
    SEARCH_ELEMENTS("searchelements"),
    MENU("menu"),
    SCHEDULE("schedule"),
    SEARCH_TERMS("searchterms"),
    HISTORY_LIST("historylist"),
    PROFILE_LIST("profilelist"),
    GROUP("group"),
    ABOUT("about"),
    FEEDBACK("feedback"),
    HELP("help"),
    ACTIVATE("activate"),
    SLIDE_SHOW("slideshow"),
    FREE_TEXT("freetext"),
    IMAGE_LIST("imagelist"),
    AD_MARKER("admarker"),
    VIDEO_PLAYER("videoplayer"),
    GAME_PLAYER("gameplayer");

    companion object {
        /**
         * Case and "_" / "-" are ignored ("tileGroup", "tile_group"); an unknown or missing type
         * gives null.
         */
        @JvmStatic
        fun fromString(type: String?): LayoutModuleType? {
            val normalized = type?.lowercase(Locale.US)?.replace("_", "")?.replace("-", "") ?: return null
            return values().firstOrNull { it.value == normalized }
        }
    }
}
