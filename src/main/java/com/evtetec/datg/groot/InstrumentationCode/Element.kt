/*
 * Gives each instrumented operation a fixed code string: every constant overrides toString, so
 * printing or concatenating a constant yields its code rather than its name. Codes fall into
 * blocks by their first two digits, and within a block the last two digits count up from 00 in
 * declaration order, for example 0300 to 0321. The block prefixes 01 to 07 and 09 to 16 match the
 * last two digits of Component codes, such as 06 here and NEBULA_GEO "006". All codes are distinct
 * strings.
 */
package com.evtetec.datg.groot.InstrumentationCode

/**
 * Only toString is replaced; name and valueOf still work on identifiers, so valueOf("0701") throws
 * IllegalArgumentException and a code cannot be turned back into a constant this way.
 */
enum class Element {
    DEFAULT  {
        override fun toString(): String {
            // DEFAULT returns a three-character string, while every other constant in this enum
            // returns four characters, so code that splits or pads codes by width sees a different
            // length here.
            return "000"
        }
    },

    APP  {
        override fun toString(): String {
            // Each block's first code ends in 00; APP alone fills the 01 block and
            // CONFIG_INITIALIZATION alone fills the 02 block.
            return "0100"
        }
    },
    CONFIG_INITIALIZATION  {
        override fun toString(): String {
            return "0200"
        }
    },
    /**
     * The 03 block is the largest, with twenty-two codes from 0300 to 0321 ending at
     * AD_MARKER_REQUEST; a new code in it would take 0322.
     */
    LAYOUT_PARAMS  {
        override fun toString(): String {
            return "0300"
        }
    },
    MODULE_PARAMS  {
        override fun toString(): String {
            return "0301"
        }
    },
    LAYOUT_REQUEST {
        override fun toString(): String {
            return "0302"
        }
    },
    DEFAULT_MODULE_REQUEST  {
        override fun toString(): String {
            return "0303"
        }
    },
    ABOUT_REQUEST  {
        override fun toString(): String {
            return "0304"
        }
    },
    ACTIVATE_REQUEST {
        override fun toString(): String {
            return "0305"
        }
    },
    FEEDBACK_REQUEST  {
        override fun toString(): String {
            return "0306"
        }
    },
    FEEDBACK_SUBMISSION  {
        override fun toString(): String {
            return "0307"
        }
    },
    FREE_TEXT_REQUEST  {
        override fun toString(): String {
            return "0308"
        }
    },
    HELP_REQUEST  {
        override fun toString(): String {
            return "0309"
        }
    },
    MENU_REQUEST {
        override fun toString(): String {
            return "0310"
        }
    },
    PROFILE_LIST_REQUEST {
        override fun toString(): String {
            return "0311"
        }
    },
    HISTORY_LIST_REQUEST {
        override fun toString(): String {
            return "0312"
        }
    },
    SCHEDULE_REQUEST {
        override fun toString(): String {
            return "0313"
        }
    },
    SLIDESHOW_REQUEST {
        override fun toString(): String {
            return "0314"
        }
    },
    TILEGROUP_REQUEST {
        override fun toString(): String {
            return "0315"
        }
    },
    VIDEOPLAYER_REQUEST {
        override fun toString(): String {
            return "0316"
        }
    },
    GAMEPLAYER_REQUEST {
        override fun toString(): String {
            return "0317"
        }
    },
    IMAGE_LIST_REQUEST {
        override fun toString(): String {
            return "0318"
        }
    },
    SEARCH_TERMS_REQUEST {
        override fun toString(): String {
            return "0319"
        }
    },
    SEARCH_ELEMENTS_REQUEST {
        override fun toString(): String {
            return "0320"
        }
    },
    AD_MARKER_REQUEST {
        override fun toString(): String {
            return "0321"
        }
    },
    /**
     * The 04 block runs from 0400 to 0417, eighteen codes for profile, history, favorites,
     * watchlist and search history operations.
     */
    ANONYMOUS_BIND  {
        override fun toString(): String {
            return "0400"
        }
    },
    HISTORY_REQUEST  {
        override fun toString(): String {
            return "0401"
        }
    },
    CLEAR_HISTORY  {
        override fun toString(): String {
            return "0402"
        }
    },
    ADD_VIDEO_TO_HISTORY  {
        override fun toString(): String {
            return "0403"
        }
    },
    DELETE_VIDEO_FROM_HISTORY  {
        override fun toString(): String {
            return "0404"
        }
    },
    VIDEO_HISTORY_REQUEST  {
        override fun toString(): String {
            return "0405"
        }
    },
    ADD_FAVORITE_SHOW  {
        override fun toString(): String {
            return "0406"
        }
    },
    DELETE_FAVORITE_SHOW  {
        override fun toString(): String {
            return "0407"
        }
    },
    FAVORITES_REQUEST  {
        override fun toString(): String {
            return "0408"
        }
    },
    ADD_VIDEO_TO_WATCHLIST {
        override fun toString(): String {
            return "0409"
        }
    },
    DELETE_VIDEO_FROM_WATCHLIST {
        override fun toString(): String {
            return "0410"
        }
    },
    /**
     * Favorites and watchlist codes each follow an add, delete, request pattern: 0406 to 0408 and
     * 0409 to 0411.
     */
    WATCHLIST_REQUEST {
        override fun toString(): String {
            return "0411"
        }
    },
    CREATE_PROFILE {
        override fun toString(): String {
            return "0412"
        }
    },
    GET_PROFILES {
        override fun toString(): String {
            return "0413"
        }
    },
    EDIT_PROFILE {
        override fun toString(): String {
            return "0414"
        }
    },
    DELETE_PROFILE {
        override fun toString(): String {
            return "0415"
        }
    },
    ADD_TO_SEARCH_HISTORY {
        override fun toString(): String {
            return "0416"
        }
    },
    DELETE_SEARCH_HISTORY {
        override fun toString(): String {
            return "0417"
        }
    },
    /**
     * The 05 block holds two codes, 0500 and 0501.
     */
    DISTRIBUTORS_REQUEST  {
        override fun toString(): String {
            return "0500"
        }
    },
    MVPD_PICKER_REQUEST  {
        override fun toString(): String {
            return "0501"
        }
    },
    GEO_REQUEST  {
        override fun toString(): String {
            return "0600"
        }
    },
    /**
     * Block 07 holds PLAY_MANIFEST_REQUEST and AUTHORIZE; the next block used after it is 09, so
     * ADS_REQUEST is 0900.
     */
    PLAY_MANIFEST_REQUEST  {
        override fun toString(): String {
            return "0700"
        }
    },
    AUTHORIZE  {
        override fun toString(): String {
            return "0701"
        }
    },
    ADS_REQUEST  {
        override fun toString(): String {
            return "0900"
        }
    },
    /**
     * The 10 block has six codes, 1000 to 1005, each prefixed STARTUP_; by prefix they line up
     * with NOVA_CORPS_STARTUP "010".
     */
    STARTUP_UPDATE_AVAILABLE  {
        override fun toString(): String {
            return "1000"
        }
    },
    STARTUP_MESSAGES  {
        override fun toString(): String {
            return "1001"
        }
    },
    STARTUP_TIME_CHECK  {
        override fun toString(): String {
            return "1002"
        }
    },
    STARTUP_PROFILE_CHECK  {
        override fun toString(): String {
            return "1003"
        }
    },
    STARTUP_GEO_CHECK  {
        override fun toString(): String {
            return "1004"
        }
    },
    STARTUP_CONFIG_INITIALIZE  {
        override fun toString(): String {
            return "1005"
        }
    },
    /**
     * HARDWARE_GEO_CHECK and NON_HARDWARE_GEO_CHECK make up block 11, numbered 1100 and 1101.
     */
    HARDWARE_GEO_CHECK  {
        override fun toString(): String {
            return "1100"
        }
    },
    NON_HARDWARE_GEO_CHECK  {
        override fun toString(): String {
            return "1101"
        }
    },
    /**
     * Block 12 runs from 1200 to 1211: five ACCESS_ENABLER_ codes, then five CLIENTLESS_ codes for
     * the same operations in the same order, then PREAUTHORIZE_RESOURCES and
     * CONCURRENCY_MONITORING.
     */
    ACCESS_ENABLER_AUTHN  {
        override fun toString(): String {
            return "1200"
        }
    },
    ACCESS_ENABLER_AUTHZ  {
        override fun toString(): String {
            return "1201"
        }
    },
    ACCESS_ENABLER_LOGOUT  {
        override fun toString(): String {
            return "1202"
        }
    },
    ACCESS_ENABLER_RETRIEVE_METADATA {
        override fun toString(): String {
            return "1203"
        }
    },
    ACCESS_ENABLER_INITIALIZE {
        override fun toString(): String {
            return "1204"
        }
    },
    CLIENTLESS_AUTHN {
        override fun toString(): String {
            return "1205"
        }
    },
    CLIENTLESS_AUTHZ {
        override fun toString(): String {
            return "1206"
        }
    },
    CLIENTLESS_LOGOUT {
        override fun toString(): String {
            return "1207"
        }
    },
    CLIENTLESS_RETRIEVE_METADATA {
        override fun toString(): String {
            return "1208"
        }
    },
    CLIENTLESS_INITIALIZE {
        override fun toString(): String {
            return "1209"
        }
    },
    PREAUTHORIZE_RESOURCES {
        override fun toString(): String {
            return "1210"
        }
    },
    CONCURRENCY_MONITORING {
        override fun toString(): String {
            return "1211"
        }
    },
    /**
     * Block 13 covers 1300 to 1306; the two CHROMECAST_ codes come after the three ads codes, not
     * beside the other player-creation codes, since numbering follows declaration order.
     */
    VOD_PLAYER_CREATION {
        override fun toString(): String {
            return "1300"
        }
    },
    LIVE_PLAYER_CREATION {
        override fun toString(): String {
            return "1301"
        }
    },
    SERVER_SIDE_ADS {
        override fun toString(): String {
            return "1302"
        }
    },
    CLIENT_SIDE_ADS {
        override fun toString(): String {
            return "1303"
        }
    },
    INTERACTIVE_ADS {
        override fun toString(): String {
            return "1304"
        }
    },
    CHROMECAST_VOD_PLAYER_CREATION {
        override fun toString(): String {
            return "1305"
        }
    },
    CHROMECAST_LIVE_PLAYER_CREATION {
        override fun toString(): String {
            return "1306"
        }
    },
    /**
     * GPS is the only code in block 14.
     */
    GPS {
        override fun toString(): String {
            return "1400"
        }
    },
    /**
     * Block 15 holds the two storage codes, 1500 for external and 1501 for internal.
     */
    EXTERNAL_STORAGE {
        override fun toString(): String {
            return "1500"
        }
    },
    INTERNAL_STORAGE {
        override fun toString(): String {
            return "1501"
        }
    },
    /**
     * Block 16 closes the enum with 1600 and 1601; Kotlin accepts the trailing comma after the
     * last constant, and no semicolon is needed because no members follow.
     */
    WALKMAN_INITIALIZE {
        override fun toString(): String {
            return "1600"
        }
    },
    PLAYBACK {
        override fun toString(): String {
            return "1601"
        }
    },
}
