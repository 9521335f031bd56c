/*
 * Runs client-side ad breaks alongside a main video player. prepare filters the given breaks,
 * collects their positive start positions, and builds the observers. A break start can come from
 * three sources merged into one stream: mediaPlayer.positionBoundaryCrossedObserver, a seek past
 * an unwatched break, or a manual request. On a start, the main player is paused and the surface
 * moves to the queue player while AdQueue plays the ads; on AdQueue's break completion, the
 * surface returns and main playback restarts. prepare must run first, because every lateinit field
 * and observer is set only there, and release cancels everything held in compositeSubscription.
 */
package com.evtetec.datg.novacorps.player.ad

import android.view.SurfaceHolder
import android.webkit.WebView

import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.nebula.ads.model.Ad
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.novacorps.player.VodPlayerCreation
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.novacorps.player.factory.QueuePlayer
import com.evtetec.datg.walkman.Walkman

import java.util.Random

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Encapsulates ad playback at the client.
 */

class AbcClientSideAds : ClientSideAds {

    /**
     * Holds the telemetry subscription, each ad-start subscription and the startAt chains, so
     * release can cancel them all together.
     */
    private val compositeSubscription = CompositeSubscription()

    private lateinit var adBreakCompletedObserver: Observable<AdBreak>
    private lateinit var adBreakProgressObserver: Observable<Pair<AdBreak, Int>>
    private lateinit var adBreakStartedObserver: Observable<AdBreak>
    private lateinit var vpaidAdEventObserver: Observable<Pair<Ad, VpaidEvent>>
    private lateinit var trueXAdEventObserver: Observable<Pair<Ad, TrueXEvent>>
    private lateinit var clickThruUrlObserver: Observable<String>

    /**
     * Each subject carries a millisecond position and is merged into adBreakStartedObserver;
     * seekToObserver pushes the start of an unwatched preceding break, startAdBreakAtPosition
     * pushes the caller's value.
     */
    private val seekAdBreakStartedSubject = PublishSubject.create<Int>()
    private val manualAdBreakStartedSubject = PublishSubject.create<Int>()
    /**
     * Holds only starts greater than zero, so a break at position 0 is never among the boundaries
     * watched on mediaPlayer.
     */
    private lateinit var adBreakBoundaryPositions: IntArray

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var player: Walkman
    private lateinit var queuePlayer: Walkman
    private var currentAdBreak: AdBreak? = null
    /**
     * Set by toggleAdStart and cleared by toggleAdEnd; each toggle checks it first, so a repeated
     * start or end does nothing, and isInAd reports it.
     */
    private var isPlayingAds: Boolean = false
    private lateinit var adQueue: AdQueue
    private lateinit var streamId: String
    private lateinit var surfaceHolder: SurfaceHolder
    private var webView: WebView? = null
    private lateinit var adEvent: AdEvent

    override var adBreaks: List<AdBreak>? = null
        private set

    override fun prepare(mediaPlayer: MediaPlayer, player: Walkman, queuePlayer: Walkman,
                         surfaceHolder: SurfaceHolder, webView: WebView?,
                         adBreaks: List<AdBreak>?, videoId: String,
                         adEvent: AdEvent) {
        this.mediaPlayer = mediaPlayer
        this.player = player
        this.queuePlayer = queuePlayer
        this.surfaceHolder = surfaceHolder
        this.webView = webView
        this.adEvent = adEvent

        // Reuses the id stored for this video in the shared VodPlayerCreation map; otherwise
        // builds videoId plus a random non-negative int, e.g. "abc" and 12345 give "abc12345", and
        // stores it so a later prepare of the same video gets the same id.
        streamId =
            if (VodPlayerCreation.videoStreamIds[videoId] != null) {
                VodPlayerCreation.videoStreamIds[videoId]!!
            } else {
                val random = Random()
                val randomId = videoId + random.nextInt(Integer.MAX_VALUE)
                VodPlayerCreation.videoStreamIds[videoId] = randomId
                randomId
            }

        // The cast throws ClassCastException if queuePlayer is not a QueuePlayer.
        adQueue = AdQueue(webView, streamId, queuePlayer as QueuePlayer)

        val validAdBreaks = ArrayList<AdBreak>()
        val breakPositions = ArrayList<Int>()

        // A null list leaves adBreaks empty and no boundaries; breaks with a negative start or
        // with no ad that has a non-empty assetUrl are dropped.
        if (adBreaks != null) {
            adBreaks
                .filter { it.start >= 0 }
                // keep only breaks that have at least one ad with an asset url
                .filter { adBreak ->
                    adBreak.adGroups?.any { group ->
                        group.ads?.any { !it.assetUrl.isNullOrEmpty() } ?: false
                    } ?: false
                }
                .forEach { adBreak ->
                    validAdBreaks.add(adBreak)
                    // E.g. valid starts 0, 30000 and 60000 keep all three in adBreaks but give
                    // boundaries [30000, 60000].
                    if (adBreak.start > 0) {
                        breakPositions.add(adBreak.start)
                    }
                }
        }

        adBreakBoundaryPositions = breakPositions.toIntArray()
        this.adBreaks = validAdBreaks

        prepareObservers()
    }

    /**
     * Needs adQueue and adBreakBoundaryPositions already set. publish().refCount() shares one
     * upstream among overlapping subscribers, so the side effects in the start and completion maps
     * run once per emission rather than once per subscriber.
     */
    private fun prepareObservers() {
        // A position becomes a break via getAdBreakForPosition; null and already watched results
        // are dropped, and a surviving break becomes currentAdBreak before the queue is prepared
        // and the display is switched.
        adBreakStartedObserver = manualAdBreakStartedSubject
            .mergeWith(mediaPlayer.positionBoundaryCrossedObserver(adBreakBoundaryPositions))
            .mergeWith(seekAdBreakStartedSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .map { position -> getAdBreakForPosition(position) }
            .filter { it != null && !it.hasBeenWatched }
            .map { currentAdBreak = it; adQueue.prepare(currentAdBreak); toggleAdStart(); currentAdBreak!! }
            .publish().refCount()

        // currentAdBreak!! throws if a completion arrives before any break has started.
        adBreakCompletedObserver = adQueue.adBreakCompletedObserver()
            .observeOn(AndroidSchedulers.mainThread())
            .map { toggleAdEnd(); currentAdBreak!! }
            .publish().refCount()

        adBreakProgressObserver = adQueue.adBreakProgressObserver()
            .observeOn(AndroidSchedulers.mainThread())
            .publish().refCount()

        vpaidAdEventObserver = adQueue.vpaidAdEventObserver()
            .observeOn(AndroidSchedulers.mainThread())
            .publish().refCount()

        trueXAdEventObserver = adQueue.trueXAdEventObserver()
            .observeOn(AndroidSchedulers.mainThread())
            .publish().refCount()

        clickThruUrlObserver = adQueue.clickThruUrlObserver()
            .observeOn(AndroidSchedulers.mainThread())
            .publish().refCount()

        compositeSubscription.add(TelemetryAdSubscription(this, adEvent, player, queuePlayer).subscribe())
    }

    override fun adBreakStartedObserver(): Observable<AdBreak> = adBreakStartedObserver
    override fun adBreakCompletedObserver(): Observable<AdBreak> = adBreakCompletedObserver
    override fun adBreakProgressObserver(): Observable<Pair<AdBreak, Int>> = adBreakProgressObserver
    override fun vpaidAdEventObserver(): Observable<Pair<Ad, VpaidEvent>> = vpaidAdEventObserver
    override fun trueXAdEventObserver(): Observable<Pair<Ad, TrueXEvent>> = trueXAdEventObserver
    override fun clickThruUrlObserver(): Observable<String> = clickThruUrlObserver

    /**
     * With no valid breaks this only seeks and starts the main content. Otherwise
     * desiredPrerollIndex is the last break starting before millis, or -1 if none, which is
     * clamped to 0; e.g. starts [0, 30000, 60000] and millis 45000 give index 1.
     */
    override fun startAt(millis: Int, playPreRoll: Boolean) {
        val cueCount = adBreaks?.size ?: 0

        if (cueCount < 1) {
            player.seekTo(millis)
            mediaPlayer.start()
        } else {
            val desiredPrerollIndex = adBreaks?.indexOfLast { it.start < millis } ?: -1
            val desiredPrerollCuePointIndex = maxOf(desiredPrerollIndex, 0)
            val firstCuePointInStream = getAdBreakForPosition(0)

            val shouldPlayPrerollCue = playPreRoll && firstCuePointInStream != null

            // Starts mediaPlayer, waits for the first break completion, marks the break at the
            // chosen index watched, resets break 0 to unwatched when the index is not 0, then
            // starts player.
            if (shouldPlayPrerollCue) {
                player.seekTo(millis)
                compositeSubscription.add(Observable.fromCallable { mediaPlayer.start() }
                    .flatMap { adBreakCompletedObserver() }
                    .first()
                    .map { adBreaks?.get(desiredPrerollCuePointIndex)?.hasBeenWatched = true }
                    .map { if (desiredPrerollCuePointIndex != 0) adBreaks?.get(0)?.hasBeenWatched = false }
                    .subscribe({ player.start() })
                )
            } else {
                // Marks break 0 and the chosen break watched before seeking; once mediaPlayer
                // starts, break 0 is reset to unwatched unless it is the chosen break.
                adBreaks?.get(0)?.hasBeenWatched = true
                adBreaks?.get(desiredPrerollCuePointIndex)?.hasBeenWatched = true
                player.seekTo(millis)
                compositeSubscription.add(Observable.fromCallable { mediaPlayer.start() }
                    .map { if (desiredPrerollCuePointIndex != 0) adBreaks?.get(0)?.hasBeenWatched = false }
                    .subscribe())
            }
        }
    }

    /**
     * If the last break starting before millis is unwatched and playback is running, that break's
     * start is pushed into the seek subject, and the seek waits for the first break completion.
     * E.g. with breaks at 0 and 30000 and the second unwatched, seeking to 50000 plays that break
     * first and then lands at 50000.
     */
    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        val precedingAdBreak = getPrecedingAdBreak(millis)
        val isPaused = player.isPlaying().not()

        return if (precedingAdBreak != null && !precedingAdBreak.hasBeenWatched) {
            // While paused, the seek happens without starting the break and the main player is
            // paused again.
            if (isPaused) {
                player.seekToObserver(millis)
                    .map { mediaPlayer.pause() }
                    .map { mediaPlayer }
            } else {
                // fromCallable defers onNext until subscription, so nothing is pushed unless the
                // caller subscribes.
                Observable.fromCallable { seekAdBreakStartedSubject.onNext(precedingAdBreak.start) }
                    .flatMap { adBreakCompletedObserver() }
                    .first()
                    .flatMap { player.seekToObserver(millis) }
                    .map { mediaPlayer }
            }
        } else {
            // No pending break: seek, and re-pause if the player was paused before the call.
            player.seekToObserver(millis)
                .map {
                    if (isPaused) {
                        mediaPlayer.pause()
                    }
                }
                .map { mediaPlayer }
        }
    }

    override fun startAdBreakAtPosition(millis: Int) {
        manualAdBreakStartedSubject.onNext(millis)
    }

    /**
     * The comparison is strict, so a break starting exactly at millis does not count as preceding.
     */
    private fun getPrecedingAdBreak(millis: Int) = adBreaks?.lastOrNull { it.start < millis }


    override fun isInAd() = isPlayingAds

    override fun canPause() = true

    /**
     * pause, resume and stop act only on the ad queue, not on the main player.
     */
    override fun pause() {
        adQueue.pause()
    }

    override fun resume() {
        adQueue.resume()
    }

    override fun stop() {
        adQueue.stop()
    }

    override fun release() {
        compositeSubscription.unsubscribe()
    }

    /**
     * Moves the surface back to mediaPlayer and marks the current break watched, so the start
     * filter drops it if its position comes up again.
     */
    private fun toggleAdEnd() {
        if (isPlayingAds) {
            queuePlayer.setDisplay(null)
            isPlayingAds = false
            mediaPlayer.setDisplay(surfaceHolder)
            markAdBreakAsWatched(currentAdBreak!!)
            mediaPlayer.start()
        }
    }

    /**
     * Pauses main content and hands the surface to the queue player before the first ad starts;
     * startNextAd is subscribed on the main thread.
     */
    private fun toggleAdStart() {
        if (!isPlayingAds) {
            mediaPlayer.pause()
            mediaPlayer.setDisplay(null)
            isPlayingAds = true
            queuePlayer.setDisplay(surfaceHolder)
            compositeSubscription.add(
                adQueue.startNextAd()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            )
        }
    }

    private fun markAdBreakAsWatched(cue: AdBreak) {
        // Matches by equals and marks only the first equal break.
        adBreaks?.firstOrNull { it == cue }?.hasBeenWatched = true
    }

    /**
     * These per-ad observers are returned straight from adQueue, with no switch to the main
     * thread, unlike the break observers built in prepareObservers.
     */
    override fun adStartedObserver(): Observable<AdInfo> = adQueue.adStartedObserver()
    override fun adFirstQuartileObserver(): Observable<AdInfo> = adQueue.adFirstQuartileObserver()
    override fun adMidpointObserver(): Observable<AdInfo> = adQueue.adMidpointObserver()
    override fun adThirdQuartileObserver(): Observable<AdInfo> = adQueue.adThirdQuartileObserver()
    override fun adCompletedObserver(): Observable<AdInfo> = adQueue.adCompletedObserver()

}
