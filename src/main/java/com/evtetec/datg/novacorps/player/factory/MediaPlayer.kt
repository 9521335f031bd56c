/*
 * Declares the contract for a video player: lifecycle calls such as prepare, start, seekTo and
 * release; queries for size, duration, position and ad state; caption controls; and Rx Observables
 * that carry playback, buffering, seek, error and content events to subscribers. prepare and the
 * completion and seek observables emit the player itself, so callers can chain further calls on
 * the result.
 */
package com.evtetec.datg.novacorps.player.factory

import android.view.SurfaceHolder
import android.widget.RelativeLayout
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.novacorps.player.ad.Ads
import com.evtetec.datg.walkman.WalkmanException
import com.evtetec.datg.walkman.model.CaptionStyle
import com.evtetec.datg.walkman.model.Metadata
import java.util.concurrent.TimeUnit
import rx.Observable

interface MediaPlayer {

    fun isPlaying(): Boolean

    fun isLooping(): Boolean

    fun setLooping(looping: Boolean)

    fun getAds(): Ads

    fun getVideoWidth(): Int

    fun getVideoHeight(): Int

    fun getAdEvent(): AdEvent

    fun getVideoEvent(): VideoEvent

    fun getDuration(): Int

    fun isInAd(): Boolean

    fun getStreamQuality(): Int

    fun setStreamQuality(maxKbps: Int)

    fun prepare(): Observable<MediaPlayer>

    fun start()

    fun startAt(millis: Int, playPreRoll: Boolean)

    fun pause()

    fun stop()

    fun seekTo(millis: Int)

    fun release()

    fun reset()

    fun setVolume(left: Float, right: Float)

    fun setScreenOnWhilePlaying(screenOn: Boolean)

    fun setVideoScalingMode(mode: Int)

    fun canPause(): Boolean

    fun setDisplay(holder: SurfaceHolder?)

    fun setCaptionStyle(style: CaptionStyle)

    fun setCaptionPreviewText(row: Int, column: Int, text: String?)

    fun setCaptionLayout(layout: RelativeLayout?)

    fun setCaptionsEnabled(enabled: Boolean)

    fun getThumbnailUrlForTime(millis: Int): String

    /**
     * Callers that pass no unit get milliseconds, and under Kotlin rules an overriding
     * implementation cannot declare its own default, so it inherits this one.
     */
    fun getCurrentPosition(timeUnit: TimeUnit = TimeUnit.MILLISECONDS): Int

    fun authorizationUpdatedObserver(): Observable<PlayManifest>

    fun bufferingUpdateObserver(): Observable<Int>

    fun completionObserver(): Observable<MediaPlayer>

    fun contentChangedObserver(): Observable<Metadata>

    fun errorObserver(): Observable<WalkmanException>

    fun infoObserver(): Observable<Pair<String, String>>

    fun metadataObserver(): Observable<Metadata>

    /**
     * Unlike positionUpdatedObserver, this takes the positions to watch as an IntArray, so each
     * call can subscribe to its own set of boundaries.
     */
    fun positionBoundaryCrossedObserver(positions: IntArray): Observable<Int>

    fun positionUpdatedObserver(): Observable<Int>

    fun videoSizeChangedObserver(): Observable<Pair<Int,Int>>

    fun seekObserver(): Observable<MediaPlayer>

    /**
     * Unlike seekObserver, this takes the target offset itself, and unlike seekTo it returns an
     * Observable of the player rather than Unit.
     */
    fun seekToObserver(millis: Int): Observable<MediaPlayer>

}
