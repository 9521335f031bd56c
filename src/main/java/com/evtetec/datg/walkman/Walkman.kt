/*
 * Defines a player abstraction: imperative playback and caption controls, plus Rx Observables for
 * buffering, completion, errors, info, metadata, stalling, seeks and video size. Errors surface as
 * WalkmanException carrying the player's what and extra codes.
 */
package com.evtetec.datg.walkman

import android.view.SurfaceHolder
import android.view.View

import com.evtetec.datg.walkman.model.CaptionStyle
import com.evtetec.datg.walkman.model.Metadata
import com.evtetec.datg.walkman.model.StallingEvent

import java.util.concurrent.TimeUnit

import rx.Observable

interface Walkman {
    companion object {
        /**
         * Walkman-level codes that UplynkPlayer writes into WalkmanException.what for Uplynk I/O,
         * timeout and unsupported-format errors.
         */
        const val MEDIA_ERROR_IO = -1004
        const val MEDIA_ERROR_TIMEOUT = -110
        const val MEDIA_ERROR_UNSUPPORTED = -1010
    }

    fun bufferingUpdateObserver(): Observable<Int>

    fun completionObserver(): Observable<Walkman>

    fun errorObserver(): Observable<WalkmanException>

    /**
     * Defaults to milliseconds; UplynkPlayer converts other units by truncation.
     */
    fun getCurrentPosition(timeUnit: TimeUnit = TimeUnit.MILLISECONDS): Int

    fun getDuration(): Int

    fun getStreamQuality(): Int

    fun getVideoHeight(): Int

    fun getVideoWidth(): Int

    fun hasCaptions(): Boolean

    fun infoObserver(): Observable<Pair<String, String>>

    fun isLooping(): Boolean

    fun isPlaying(): Boolean

    fun metadataObserver(): Observable<Metadata>

    fun pause()

    /**
     * In UplynkPlayer, the Observable emits the player once after preparation, and preparing
     * starts only on subscription.
     */
    fun prepare(): Observable<Walkman>

    fun release()

    fun reset()

    fun seekObserver(): Observable<Walkman>

    fun seekTo(millis: Int)

    /**
     * Unlike seekTo(), the returned Observable performs the seek only when subscribed and emits
     * after the seek completes.
     */
    fun seekToObserver(millis: Int): Observable<Walkman>

    fun setCaptionLayout(layout: View?)

    fun setCaptionPreviewText(row: Int, column: Int, text: String?)

    fun setCaptionStyle(style: CaptionStyle)

    fun setCaptionsEnabled(enabled: Boolean)

    fun setDataSource(path: String)

    fun setDisplay(holder: SurfaceHolder?)

    fun setLooping(looping: Boolean)

    fun setScreenOnWhilePlaying(screenOn: Boolean)

    fun setStreamQuality(maxKbps: Int)

    fun setVideoScalingMode(mode: Int)

    fun setVolume(left: Float, right: Float)

    fun stallingObserver(): Observable<StallingEvent>

    fun start()

    fun stop()

    fun videoSizeChangedObserver(): Observable<Pair<Int, Int>>
}
