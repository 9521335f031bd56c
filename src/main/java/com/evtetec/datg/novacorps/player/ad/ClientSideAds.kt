package com.evtetec.datg.novacorps.player.ad

import android.view.SurfaceHolder
import android.webkit.WebView
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.Walkman

interface ClientSideAds : Ads, AdControls {
    /**
     * Starts the ad group at the requested position.
     *
     * @param millis Position to play ad break.
     */
    fun startAdBreakAtPosition(millis: Int)

    /**
     * Releases and resets ad pods.
     */
    fun release()

    fun prepare(
        mediaPlayer: MediaPlayer,
        player: Walkman,
        queuePlayer: Walkman,
        surfaceHolder: SurfaceHolder,
        webView: WebView?,
        adBreaks: List<AdBreak>?,
        videoId: String,
        adEvent: AdEvent)

    // Matches an ad break whose start lies within 200 of the position.
    override fun getAdBreakForPosition(currentPosition: Int): AdBreak? {
        adBreaks?.let {
            // Bounds are inclusive and the first match in list order wins. For example, a break
            // starting at 10000 matches positions 9800 through 10200.
            return it.find {
                it.start - 200L <= currentPosition &&
                        it.start + 200L >= currentPosition
            }
        }

        // Reached only when adBreaks is null; a list with no match returns null from find above.
        return null
    }
}
