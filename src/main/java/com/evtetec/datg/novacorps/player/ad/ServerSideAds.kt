package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.Walkman
import rx.Observable

interface ServerSideAds : Ads, AdControls {
    fun prepare(mediaPlayer: MediaPlayer,
                player: Walkman,
                adBreaks: List<AdBreak>?)

    fun playOnBoundaryCrossedObserver(): Observable<Int>

    override fun getAdBreakForPosition(currentPosition: Int): AdBreak? {
        // Matches an ad break whose start-to-end range, widened by 200 on each side, contains the position.
        adBreaks?.let {
            // Bounds are inclusive and the first match in list order wins. For example, start 5000
            // and end 35000 match positions 4800 through 35200.
            return it.find {
                (it.start - 200L) <= currentPosition && currentPosition <= (it.end + 200L)
            }
        }

        return null
    }
}
