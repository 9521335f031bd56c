/*
 * Declares the event streams an ad controller exposes. Per-ad progress points are carried as
 * AdInfo, break start, completion and progress are carried by break, and TrueX and VPAID events
 * are paired with their ad. Click-through URLs, the break list and a position lookup complete it.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.Ad
import com.evtetec.datg.nebula.ads.model.AdBreak
import rx.Observable

/**
 * .@brief Walkman ads event controller.
 *
 * Can provide integrator all of the ad events that occur during playback.
 *
 */
interface Ads {
    fun adStartedObserver(): Observable<AdInfo>
    fun adCompletedObserver(): Observable<AdInfo>
    fun adMidpointObserver(): Observable<AdInfo>
    fun adFirstQuartileObserver(): Observable<AdInfo>
    fun adThirdQuartileObserver(): Observable<AdInfo>
    fun adBreakStartedObserver(): Observable<AdBreak>
    fun adBreakCompletedObserver(): Observable<AdBreak>
    fun adBreakProgressObserver(): Observable<Pair<AdBreak, Int>>
    fun trueXAdEventObserver(): Observable<Pair<Ad, TrueXEvent>>
    fun vpaidAdEventObserver(): Observable<Pair<Ad, VpaidEvent>>
    fun clickThruUrlObserver(): Observable<String>

    /**
     * Nullable, and the default position lookups in the client-side and server-side interfaces
     * return null when it is null.
     */
    val adBreaks: List<AdBreak>?
    fun getAdBreakForPosition(currentPosition: Int): AdBreak?
}
