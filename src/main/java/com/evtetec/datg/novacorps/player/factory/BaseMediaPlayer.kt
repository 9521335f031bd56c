package com.evtetec.datg.novacorps.player.factory

import android.view.SurfaceHolder
import android.widget.RelativeLayout
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.WalkmanException
import com.evtetec.datg.walkman.model.CaptionStyle
import com.evtetec.datg.walkman.model.Metadata
import java.util.concurrent.TimeUnit
import kotlin.Pair
import rx.Observable

/**
 * Base implementation of MediaPlayer wrapping a Walkman player.
 * The player's observables are shared as hot observables so that top level players
 * only need to implement their specialty methods.
 */
abstract class BaseMediaPlayer constructor(private val player: Walkman): MediaPlayer {

    /**
     * publish().refCount() shares one upstream subscription. It connects on the first subscriber
     * and disconnects when the last one unsubscribes, so later subscribers miss earlier values.
     */
    private val bufferingObserver = player.bufferingUpdateObserver().publish().refCount()
    private val errorObserver = player.errorObserver().publish().refCount()
    private val infoObserver = player.infoObserver().publish().refCount()
    private val seekObserver = player.seekObserver().publish().refCount()
    private val videoSizeObserver = player.videoSizeChangedObserver().publish().refCount()
    private val completionObserver = player.completionObserver().publish().refCount()
    private val metadataObserver = player.metadataObserver().publish().refCount()

    // Needs to be a hot observable so we don't create multiple staggered interval observables
    private val positionObserver = Observable.interval(POSITION_UPDATE_FREQUENCY, TimeUnit.MILLISECONDS)
            .onBackpressureBuffer(BUFFER_SIZE)
            .map { player.getCurrentPosition() }.publish().refCount()

    override fun bufferingUpdateObserver(): Observable<Int> {
        return bufferingObserver
    }

    override fun completionObserver(): Observable<MediaPlayer> {
        // Each Walkman completion is replaced by this wrapper, so subscribers get the MediaPlayer
        // and not the raw Walkman value.
        return completionObserver.map { this }
    }

    override fun errorObserver(): Observable<WalkmanException> {
        return errorObserver
    }

    /**
     * Returns the current position in the given time unit.
     */
    override fun getCurrentPosition(timeUnit: TimeUnit): Int {
        return player.getCurrentPosition(timeUnit)
    }

    override fun getDuration(): Int {
        return player.getDuration()
    }

    override fun getStreamQuality(): Int {
        return player.getStreamQuality()
    }

    override fun getVideoHeight(): Int {
        return player.getVideoHeight()
    }

    override fun getVideoWidth(): Int {
        return player.getVideoWidth()
    }

    override fun infoObserver(): Observable<Pair<String, String>> {
        return infoObserver
    }

    override fun isLooping(): Boolean {
        return player.isLooping()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun metadataObserver(): Observable<Metadata> {
        return metadataObserver
    }

    override fun pause() {
        player.pause()
    }

    /**
     * Each call builds its own shared chain, so separate calls do not share debounce state. An
     * empty array never emits.
     */
    override fun positionBoundaryCrossedObserver(positions: IntArray): Observable<Int> {
        // * Note: Crossed may mean you remained in boundary so listeners must be ok with repetitious triggering (i.e. ad end and ad start)
        return positionUpdatedObserver()
            .filter {
                // With a 200 ms tolerance, a boundary at 30000 matches positions 29800 through
                // 30200. At 200 ms polling that is usually two or three ticks in a row. The
                // debounce emits only the last of them, 400 ms after the run ends, so the value is
                // a nearby position rather than the boundary itself.
                positions.any { position ->
                    Math.abs(it - position) <= POSITION_UPDATE_FREQUENCY
                }
            }
            // Filter keeps passing while the position stays near a boundary, so debounce the repeated triggers.
            .debounce((POSITION_UPDATE_FREQUENCY * 2), TimeUnit.MILLISECONDS)
            .onBackpressureBuffer(BUFFER_SIZE)
            .publish()
            .refCount()
    }

    override fun positionUpdatedObserver(): Observable<Int> {
        return positionObserver
    }

    override fun prepare(): Observable<MediaPlayer> {
        // Preparation completes with this wrapper, so callers can chain on MediaPlayer without
        // seeing Walkman.
        return player.prepare().map { this }
    }

    override fun release() {
        player.release()
    }

    override fun reset() {
        player.reset()
    }

    override fun seekObserver(): Observable<MediaPlayer> {
        return seekObserver.map { this }
    }

    /**
     * Sets the current playback position.
     * @param millis current position to seek to in milliseconds.
     */
    override fun seekTo(millis: Int) {
        player.seekTo(millis)
    }

    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        return player.seekToObserver(millis).map { this }
    }

    override fun setCaptionLayout(layout: RelativeLayout?) {
        player.setCaptionLayout(layout)
    }

    override fun setCaptionPreviewText(row: Int, column: Int, text: String?) {
        player.setCaptionPreviewText(row, column, text)
    }

    override fun setCaptionStyle(style: CaptionStyle) {
        player.setCaptionStyle(style)
    }

    override fun setCaptionsEnabled(enabled: Boolean) {
        player.setCaptionsEnabled(enabled)
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        player.setDisplay(holder)
    }

    override fun setLooping(looping: Boolean) {
        player.setLooping(looping)
    }

    override fun setScreenOnWhilePlaying(screenOn: Boolean) {
        player.setScreenOnWhilePlaying(screenOn)
    }

    override fun setStreamQuality(maxKbps: Int) {
        player.setStreamQuality(maxKbps)
    }

    override fun setVideoScalingMode(mode: Int) {
        player.setVideoScalingMode(mode)
    }

    override fun setVolume(left: Float, right: Float) {
        player.setVolume(left, right)
    }

    override fun start() {
        player.start()
    }

    override fun stop() {
        player.stop()
    }

    override fun videoSizeChangedObserver(): Observable<Pair<Int, Int>> {
        return videoSizeObserver
    }

    companion object {
        /**
         * This is the capacity of each backpressure buffer. In RxJava 1, going past it makes the
         * stream end with an overflow error.
         */
        const val BUFFER_SIZE = 50L
        // Position polling interval in milliseconds, also used as the boundary tolerance.
        const val POSITION_UPDATE_FREQUENCY = 200L
    }

}
