/*
 * Bundles an ad with its index and its ad break's size.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.Ad

data class AdInfo(
        val ad: Ad,
        val index: Int,
        val adBreakSize: Int)
