/*
 * Plays client-side VOD by routing each call to either the content Walkman or a
 * QueuePlayer-wrapped ads Walkman, depending on whether ClientSideAds reports an ad in progress.
 * Construction sets the content source and subscribes telemetry streams (progress, completion,
 * errors, stalling) into one CompositeSubscription that release() unsubscribes. A surface holder
 * must be set before prepare(), which hands both players and the ad breaks to ClientSideAds.
 * start() then subscribes the ad-break observers once and begins either a pre-roll or content.
 * Buffering, error and video-size streams from both players are merged, and info events are
 * filtered by the current ad state.
 */
package com.evtetec.datg.novacorps.player.factory

import android.view.SurfaceHolder
import android.webkit.WebView

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.novacorps.player.addAll
import com.evtetec.datg.novacorps.player.ad.Ads
import com.evtetec.datg.novacorps.player.ad.ClientSideAds
import com.evtetec.datg.novacorps.player.event.trackCompleted
import com.evtetec.datg.novacorps.player.event.trackError
import com.evtetec.datg.novacorps.player.event.trackPlayerLoaded
import com.evtetec.datg.novacorps.player.event.trackSeek
import com.evtetec.datg.novacorps.player.event.trackVideoStalling
import com.evtetec.datg.novacorps.player.util.Util
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.WalkmanException
import com.evtetec.datg.walkman.model.Metadata

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * A client side VOD media player. Wraps a content [com.evtetec.datg.walkman.Walkman] player and a separate ads player
 * so that client side ad breaks are played as part of the media timeline.
 */
internal class ClientSideVodMediaPlayer(private val player: Walkman,
                                        adsPlayer: Walkman,
                                        private val clientSideAds: ClientSideAds,
                                        assetUrl: String,
                                        private val webView: WebView?,
                                        private val videoId: String,
                                        private val adBreaks: List<AdBreak>,
                                        private val videoEvent: VideoEvent,
                                        private val adEvent: AdEvent) : BaseMediaPlayer(player) {
    /**
     * Holds the telemetry subscriptions plus those added by start() and content seeks, so
     * release() can end them together.
     */
    private val compositeSubscription = CompositeSubscription()

    /**
     * This wrapped instance is what prepare() hands to ClientSideAds and what the routing getters
     * query while isInAd() is true.
     */
    val adsPlayer: QueuePlayer = QueuePlayer(adsPlayer)

    /**
     * Same object as clientSideAds, exposed through the Ads type for getAds() and for the ad-break
     * lookups in start().
     */
    private val ads: Ads = clientSideAds

    override fun getAds(): Ads = ads

    override fun getVideoEvent(): VideoEvent = videoEvent

    override fun getAdEvent(): AdEvent = adEvent

    /**
     * Set by setDisplay(); prepare() returns an IllegalStateException error while it is still
     * null.
     */
    var surfaceHolder: SurfaceHolder? = null
    /**
     * Guards the one-time work in start(): subscribing the ad-break and metadata observers and
     * checking for an ad break at position 0.
     */
    var startedPlayback = false
    /**
     * Filled from metadataObserver() once start() subscribes; until then thumbnail URLs are built
     * from null metadata.
     */
    var currentMetadata: Metadata? = null

    init {
        player.setDataSource(assetUrl)

        // Reports progress after every 30 seconds of content playback
        var timeCounter = 0
        // The counter advances only on ticks where content is playing, so paused and ad time do
        // not count. After 30 such ticks progress is reported and the counter resets. For example,
        // 20 content seconds, an ad, then 10 more seconds gives one report on the 30th content
        // tick.
        compositeSubscription.add(
                Observable.interval(1, TimeUnit.SECONDS)
                        .filter { isPlaying() && !isInAd()}
                        .map { ++timeCounter }
                        .filter { timeCounter >= 30 }
                        .map {
                            // Reads the content player directly rather than the routing getters,
                            // so the reported values are always content values.
                            videoEvent.progress(player.getCurrentPosition(TimeUnit.SECONDS),
                                    player.getStreamQuality().toDouble())
                            timeCounter = 0
                        }
                        .subscribe())

        compositeSubscription.add(
                completionObserver()
                        .subscribeOn(Schedulers.io())
                        .trackCompleted(videoEvent, player::getDuration)
                        .subscribe())

        compositeSubscription.add(
                player.errorObserver()
                        .subscribeOn(Schedulers.io())
                        .trackError()
                        .subscribe())

        // Each stall event is paired with the content position in seconds at the moment it is
        // emitted.
        compositeSubscription.add(
                player.stallingObserver()
                        .subscribeOn(Schedulers.io())
                        .map { it to player.getCurrentPosition(TimeUnit.SECONDS) }
                        .trackVideoStalling(videoEvent)
                        .subscribe())
    }

    /**
     * Not supported here; subscribers get an UnsupportedOperationException thrown from the call
     * itself.
     */
    override fun authorizationUpdatedObserver(): Observable<PlayManifest> {
        throw UnsupportedOperationException()
    }

    override fun bufferingUpdateObserver(): Observable<Int> {
        return Observable.merge(player.bufferingUpdateObserver(), adsPlayer.bufferingUpdateObserver())
    }

    /**
     * During an ad the ad decides whether pausing is allowed; outside ads content can always be
     * paused.
     */
    override fun canPause(): Boolean {
        if (clientSideAds.isInAd()) {
            return clientSideAds.canPause()
        }

        return true
    }

    override fun contentChangedObserver(): Observable<Metadata> {
        throw UnsupportedOperationException()
    }

    override fun errorObserver(): Observable<WalkmanException> {
        return Observable.merge(player.errorObserver(), adsPlayer.errorObserver())
    }

    /**
     * Position, duration, quality and playing state come from whichever player is active, so
     * during a break they describe the ad media rather than the content timeline.
     */
    override fun getCurrentPosition(timeUnit: TimeUnit): Int {
        return if (!isInAd()) {
            player.getCurrentPosition(timeUnit)
        } else {
            adsPlayer.getCurrentPosition(timeUnit)
        }
    }

    override fun getDuration(): Int {
        return if (!isInAd()) {
            player.getDuration()
        } else {
            adsPlayer.getDuration()
        }
    }

    override fun getStreamQuality(): Int {
        return when {
            isInAd() -> adsPlayer.getStreamQuality()
            else -> player.getStreamQuality()
        }
    }

    override fun getThumbnailUrlForTime(millis: Int): String {
        return Util.generateThumbnailUrl(millis, currentMetadata)
    }

    /**
     * isInAd() is checked per emission, so info from the inactive player is dropped.
     */
    override fun infoObserver(): Observable<Pair<String, String>> {
        return Observable.merge(player.infoObserver().filter { !isInAd() },
                                adsPlayer.infoObserver().filter { isInAd()})
    }

    override fun isInAd(): Boolean {
        return clientSideAds.isInAd()
    }

    override fun isPlaying(): Boolean {
        return if (!isInAd()) {
            player.isPlaying()
        } else {
            adsPlayer.isPlaying()
        }
    }

    override fun pause() {
        // Content is paused unconditionally; the ad is paused only if ClientSideAds reports it can
        // be.
        player.pause()

        if (clientSideAds.canPause()) {
            clientSideAds.pause()
        }
    }

    override fun prepare(): Observable<MediaPlayer> {
        // A local copy lets the null check smart-cast for the call below.
        val surfaceHolder = this.surfaceHolder
        return if (surfaceHolder != null) {
            // Ads are wired to both players and the ad breaks before the base prepare runs.
            clientSideAds.prepare(this, player, adsPlayer, surfaceHolder, webView, adBreaks, videoId, adEvent)
            super.prepare().trackPlayerLoaded(videoEvent, 0)
        } else {
            Observable.error(IllegalStateException("SurfaceHolder is null"))
        }
    }

    override fun release() {
        // Unsubscribing first stops the streams before the players they read from are released.
        compositeSubscription.unsubscribe()

        clientSideAds.release()
        adsPlayer.release()

        super.release()
    }

    override fun seekTo(millis: Int) {
        // Content seeks go through clientSideAds.seekToObserver and are tracked as seek events;
        // during an ad only the ad player seeks.
        if (!isInAd()) {
            compositeSubscription.add(
                    seekToObserver(millis).subscribe())
        } else {
            adsPlayer.seekTo(millis)
        }
    }

    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        return if (!isInAd()) {
            clientSideAds.seekToObserver(millis)
                    .trackSeek(videoEvent)
        } else {
            // Maps the result to this wrapper so callers always receive the composite player.
            adsPlayer.seekToObserver(millis).map { this }
        }
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        // Stored before routing so prepare() can use the latest holder.
        surfaceHolder = holder

        if (isInAd()) {
            adsPlayer.setDisplay(holder)
        } else {
            super.setDisplay(holder)
        }
    }

    override fun setScreenOnWhilePlaying(screenOn: Boolean) {
        // Applied to both players so the setting holds across switches between ad and content.
        adsPlayer.setScreenOnWhilePlaying(screenOn)
        player.setScreenOnWhilePlaying(screenOn)
    }

    override fun setStreamQuality(maxKbps: Int) {
        player.setStreamQuality(maxKbps)
        adsPlayer.setStreamQuality(maxKbps)
    }

    override fun start() {
        Groot.info("Starting playback")

        if (!startedPlayback) {
            startedPlayback = true

            // The content stopwatch is stopped for each ad break and restarted after it, so
            // watched time excludes ads.
            compositeSubscription.addAll(
                    ads.adBreakStartedObserver()
                            .subscribe { videoEvent.stopWatch.stop() },
                    ads.adBreakCompletedObserver()
                            .subscribe { videoEvent.stopWatch.start() },
                    ads.adBreakProgressObserver().subscribe(),
                    metadataObserver()
                            .subscribe { m -> currentMetadata = m })

            val adBreakForPosition = ads.getAdBreakForPosition(0)

            when {
                adBreakForPosition != null && !adBreakForPosition.hasBeenWatched -> {
                    Groot.debug("starting first ad break")

                    // If an unwatched break starts at 0, playbackStart is deferred until that
                    // break first completes, and the return skips starting content.
                    compositeSubscription.add(ads.adBreakCompletedObserver()
                            .first()
                            .subscribe { videoEvent.playbackStart(0) })

                    clientSideAds.startAdBreakAtPosition(0)

                    return
                }
                else -> videoEvent.playbackStart(0)
            }
        }

        when {
            // A paused ad is resumed rather than starting content.
            isInAd() && !adsPlayer.isPlaying() -> clientSideAds.resume()
            else -> {
                val position = player.getCurrentPosition()

                // Last ad break that starts before the current content position
                val precedingAdBreak = ads.adBreaks?.findLast { it.start < position }

                if (precedingAdBreak != null && !precedingAdBreak.hasBeenWatched) {
                    clientSideAds.startAdBreakAtPosition(precedingAdBreak.start)
                } else if (!player.isPlaying()) {
                    player.start()
                }
            }
        }
    }

    override fun startAt(millis: Int, playPreRoll: Boolean) {
        // Start position and pre-roll handling are delegated entirely to ClientSideAds.
        clientSideAds.startAt(millis, playPreRoll)
    }

    override fun stop() {
        super.stop()

        // The ad player is stopped as well, so an ad in progress does not keep playing.
        adsPlayer.stop()
    }

    override fun videoSizeChangedObserver(): Observable<Pair<Int, Int>> {
        return Observable.merge(super.videoSizeChangedObserver(), adsPlayer.videoSizeChangedObserver())
    }
}
