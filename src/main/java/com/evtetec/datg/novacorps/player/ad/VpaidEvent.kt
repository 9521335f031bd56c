package com.evtetec.datg.novacorps.player.ad

/**
 * Events reported by a VPAID creative through the web view.
 */
enum class VpaidEvent {
    IMPRESSION,
    VIDEO_START,
    VIDEO_FIRST_QUARTILE,
    VIDEO_MIDPOINT,
    VIDEO_THIRD_QUARTILE,
    VIDEO_COMPLETE,
    CLICK_THRU,
    INTERACTION,
    SKIP,
    PAUSE,
    RESUME
}
