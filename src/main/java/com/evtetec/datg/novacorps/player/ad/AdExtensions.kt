/*
 * Maps an ad's type to a short label and flags interactive ads whose domain mentions truex.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.Ad

fun Ad.getAdType(): String = when (adType) {
    Ad.AdType.VPAID_AD -> "vpaid"
    Ad.AdType.LINEAR_AD -> "video"
    Ad.AdType.NON_LINEAR_AD -> "display"
    else -> "blank"
}

fun Ad.isTrueXAd(): Boolean = isInteractive && domain?.contains("truex") ?: false
