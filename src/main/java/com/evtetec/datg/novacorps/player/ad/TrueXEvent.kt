package com.evtetec.datg.novacorps.player.ad

/**
 * Events of a TrueX interactive ad.
 */
enum class TrueXEvent {
    INTERACTIVE_AD_IMPRESSION,
    INTERACTIVE_AD_INTERACTION,
    INTERACTIVE_AD_OPT_OUT,
    INTERACTIVE_AD_FREE_STREAM_EARNED,
    INTERACTIVE_AD_FREE_POD_EARNED,
    INTERACTIVE_AD_FREE_POD_REDEEMED
}
