package com.evtetec.datg.nebula.pluto

/**
 * The sign-in state a layout or module is requested for; [value] is what the services receive.
 */
enum class LayoutAuthLevel(val value: String) {
    UNAUTHENTICATED("0"),
    AUTHENTICATED("1"),
    GATED("2")
}
