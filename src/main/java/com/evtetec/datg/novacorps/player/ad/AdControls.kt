/*
 * Declares ad playback controls: start at a position, pause, resume and stop, plus a seek that
 * reports through an observable.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import rx.Observable

interface AdControls {
    fun startAt(millis: Int, playPreRoll: Boolean)
    fun pause()
    fun resume()
    fun canPause(): Boolean
    fun isInAd(): Boolean
    fun stop()

    fun seekToObserver(millis: Int): Observable<MediaPlayer>
}
