/*
 * Counts all ads in an ad break; null groups count zero.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.AdBreak

fun AdBreak.adCount(): Int = this.adGroups?.sumBy {
    it?.ads?.count() ?: 0
} ?: 0
