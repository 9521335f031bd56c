package com.evtetec.datg.novacorps.player.ad

/**
 * A point of an ad (position in milliseconds from the ad start) that fires once; fired is set
 * when it has been reported.
 */
class AdQuartile(val type: Type, val position: Int, var fired: Boolean) {

    enum class Type {
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE
    }
}
