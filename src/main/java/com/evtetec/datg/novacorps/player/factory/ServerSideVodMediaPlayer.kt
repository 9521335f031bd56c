/*
 * Plays an on-demand video whose ad breaks are stitched into the stream, so the code converts
 * between content time (ads left out) and stream time (ads included). The constructor points the
 * Walkman player at the first manifest asset and hands ad break handling to ServerSideAds. It also
 * subscribes progress, completion, error and stalling telemetry. The first call to start() wires
 * ad stopwatch handling, metadata tracking and session ping beacons. Seeks and start positions are
 * converted to stream time before ServerSideAds gets them, and release() cancels every
 * subscription collected in compositeSubscription.
 */
package com.evtetec.datg.novacorps.player.factory

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.novacorps.player.addAll
import com.evtetec.datg.novacorps.player.ad.Ads
import com.evtetec.datg.novacorps.player.ad.ServerSideAds
import com.evtetec.datg.novacorps.player.event.trackCompleted
import com.evtetec.datg.novacorps.player.event.trackError
import com.evtetec.datg.novacorps.player.event.trackPlayerLoaded
import com.evtetec.datg.novacorps.player.event.trackSeek
import com.evtetec.datg.novacorps.player.event.trackVideoStalling
import com.evtetec.datg.novacorps.player.util.Util
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.json
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.model.Metadata
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

internal class ServerSideVodMediaPlayer(
        private val player: Walkman,
        private val serverSideAds: ServerSideAds,
        private val manifest: PlayManifest,
        private val videoEvent: VideoEvent
) : BaseMediaPlayer(player) {

    /**
     * Guards the one-time setup in start(); it is set on the first call and never reset in this
     * class.
     */
    var startedPlayback: Boolean = false
    /**
     * Stays null until the metadata subscription made in start() emits; it is passed as is to
     * thumbnail URL generation.
     */
    var currentMetadata: Metadata? = null
    private val ads: Ads = serverSideAds
    /**
     * Holds every subscription made in init and start so that release() can cancel them together.
     */
    private val compositeSubscription = CompositeSubscription()

    init {
        // The first asset is expected to be a VideoAsset.
        player.setDataSource(manifest.video.assets[0].url)
        serverSideAds.prepare(this, player, manifest.adBreaks)

        // Counts seconds of content playback since the last progress report; the interval lambdas
        // below share it.
        var timeCounter = 0
        // A tick counts only while playing outside an ad, and after 30 counted ticks one progress
        // event is sent and the count resets. Example: 29 counted ticks, then a 60 second ad, then
        // one more tick sends the report.
        val progressSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .filter { isPlaying() && !isInAd() }
                .map { ++timeCounter }
                .filter { timeCounter >= 30 }
                .map {
                    val position = Util.getContentPositionFromStreamPosition(manifest.adBreaks,
                            player.getCurrentPosition(), TimeUnit.SECONDS)
                    videoEvent.progress(position, player.getStreamQuality().toDouble())
                    timeCounter = 0
                }
                .subscribe()
        compositeSubscription.add(progressSubscription)

        val trackCompletedSubscription = completionObserver().subscribeOn(Schedulers.io()).trackCompleted(
                videoEvent,
                { player.getDuration() }
        ).subscribe()
        compositeSubscription.add(trackCompletedSubscription)

        val trackErrorSubscription = errorObserver().subscribeOn(Schedulers.io()).trackError().subscribe()
        compositeSubscription.add(trackErrorSubscription)

        // Each stall event is paired with the current content position in seconds before it is
        // tracked.
        val trackVideoStallingSubscription = player.stallingObserver().map {
                    Pair(it, getCurrentPosition(TimeUnit.SECONDS))
                }.trackVideoStalling(videoEvent).subscribe()
        compositeSubscription.add(trackVideoStallingSubscription)
    }

    /**
     * Adds the duration of each ad break that starts at or before the running stream position,
     * walking breaks in list order. Example: breaks (start 0, duration 30) and (start 600,
     * duration 60). Seek 700 gives 730 after the first break, and 730 ≥ 600 gives 790. Seek 500
     * gives 530, and 530 < 600 returns 530.
     */
    private fun getStreamPositionForSeekPosition(seekPosition: Int): Int {
        val adBreaks = serverSideAds.adBreaks
        val adBreakCount = adBreaks?.size ?: 0

        // With a null or empty break list, content time and stream time are the same.
        if (adBreakCount < 1) {
            return seekPosition
        }

        var streamPosition = seekPosition
        // The return inside this inline forEach exits the whole function, so breaks after the
        // first one past the position are never read.
        adBreaks?.forEach { adBreak ->
            streamPosition += if (streamPosition < adBreak.start) {
                // stream is still before ad so no adjustment is necessary
                return streamPosition
            } else {
                // stream is still after ad so adjust by ad break duration
                adBreak.duration
            }
        }

        return streamPosition
    }

    override fun authorizationUpdatedObserver(): Observable<PlayManifest> {
        throw UnsupportedOperationException()
    }

    /**
     * Outside an ad, pausing is always allowed; during an ad, ServerSideAds decides.
     */
    override fun canPause(): Boolean {
        return if (isInAd()) {
            return serverSideAds.canPause()
        } else {
            true
        }
    }

    override fun contentChangedObserver(): Observable<Metadata> {
        throw UnsupportedOperationException()
    }

    override fun getAdEvent(): AdEvent {
        throw UnsupportedOperationException()
    }

    override fun getAds(): Ads {
        return ads
    }

    /**
     * Reports content time by removing ad durations from the raw stream position.
     */
    override fun getCurrentPosition(timeUnit: TimeUnit): Int {
        return Util.getContentPositionFromStreamPosition(manifest.adBreaks,
                player.getCurrentPosition(), timeUnit)
    }

    override fun getDuration(): Int {
        return Util.getContentPositionFromStreamPosition(manifest.adBreaks,
                player.getDuration())
    }

    override fun getThumbnailUrlForTime(millis: Int): String {
        return Util.generateThumbnailUrl(millis, currentMetadata)
    }

    override fun getVideoEvent(): VideoEvent {
        return videoEvent
    }

    override fun isInAd(): Boolean {
        return serverSideAds.isInAd()
    }

    /**
     * When canPause() is false, the call does nothing.
     */
    override fun pause() {
        if (canPause()) {
            Groot.info("Pausing playback")
            super.pause()
        }
    }

    override fun prepare(): Observable<MediaPlayer> {
        // Sends player-loaded telemetry at position 0 once the base prepare emits.
        return super.prepare().trackPlayerLoaded(videoEvent, 0)
    }

    override fun release() {
        // Subscriptions are cancelled before the base player is released, so the interval stops
        // polling the player first.
        compositeSubscription.unsubscribe()
        super.release()
    }

    override fun seekTo(millis: Int) {
        // Seeks are dropped during an ad.
        if (!serverSideAds.isInAd()) {
            seekToObserver(millis).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
    }

    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        // During an ad, this player is emitted without seeking.
        return if (!serverSideAds.isInAd()) {
            serverSideAds.seekToObserver(
                            getStreamPositionForSeekPosition(millis)
                    ).trackSeek(videoEvent)
        } else {
            Observable.just(this)
        }
    }

    override fun start() {
        if (!startedPlayback) {
            startedPlayback = true
            val playOnBoundaryCrossedSubscription = serverSideAds.playOnBoundaryCrossedObserver().subscribe()
            // The telemetry stopwatch stops for each ad break and restarts after it, so it times
            // content only.
            val adBreakStartedSubscription = ads.adBreakStartedObserver().subscribe {
                videoEvent.stopWatch.stop()
            }
            val adBreakCompletedSubscription = ads.adBreakCompletedObserver().subscribe {
                videoEvent.stopWatch.start()
            }
            val metadataSubscription = metadataObserver().subscribe { metadata ->
                currentMetadata = metadata
            }

            compositeSubscription.addAll(
                    playOnBoundaryCrossedSubscription,
                    adBreakStartedSubscription,
                    adBreakCompletedSubscription,
                    metadataSubscription
            )

            // After every player seek, a seek beacon is sent. Errors become an empty stream so
            // that later seeks still send beacons.
            val seekSyncSubscription = player.seekObserver()
                    .flatMap {
                        uplynkSyncBeacon(false, true)
                                .onErrorResumeNext(Observable.empty<Response>())
                    }.subscribe({ }, { })
            compositeSubscription.add(seekSyncSubscription)

            // Sends the start beacon once, with errors ignored.
            val startSyncSubscription = uplynkSyncBeacon(true, false)
                    .subscribe({ }, { })
            compositeSubscription.add(startSyncSubscription)

            // For an unwatched preroll, playbackStart is sent only after the first ad break
            // completes. The early return skips the check for a preceding break.
            val preroll = ads.getAdBreakForPosition(0)
            if (preroll != null && !preroll.hasBeenWatched) {
                val prerollEventSubscription = ads.adBreakCompletedObserver().first().subscribe {
                    videoEvent.playbackStart(0)
                }
                compositeSubscription.add(prerollEventSubscription)
                Groot.info("Starting playback")
                super.start()
                return
            } else {
                videoEvent.playbackStart(0)
            }
        }
        // This runs on every call, not only the first, and finds the last break that starts before
        // the current stream position.
        var currentStreamPosition = player.getCurrentPosition()
        val precedingAdBreak = ads.adBreaks?.findLast {
            it.start < currentStreamPosition
        }
        // An unwatched earlier break is played first by seeking 200 before its start. The code
        // then waits for the next break completion and seeks back to the saved position. This path
        // does not call super.start().
        if (precedingAdBreak != null && !precedingAdBreak.hasBeenWatched && !isInAd()) {
            // play the unwatched ad break first, then return to the current position
            val restartSubscription = player.seekToObserver(precedingAdBreak.start - 200)
                    .flatMap {
                        ads.adBreakCompletedObserver()
                    }
                    .first()
                    .flatMap {
                        player.seekToObserver(currentStreamPosition)
                    }
                    .subscribe()
            compositeSubscription.add(restartSubscription)
        } else {
            Groot.info("Starting playback")
            super.start()
        }
    }

    override fun startAt(millis: Int, playPreRoll: Boolean) {
        serverSideAds.startAt(getStreamPositionForSeekPosition(millis), playPreRoll)
    }

    /**
     * The playhead is sent in seconds, e.g. a stream position of 90500 ms gives pt=90.5. The start
     * and seek flags add ev parameters.
     */
    internal fun uplynkSyncBeacon(start: Boolean, seek: Boolean): Observable<Response> {
        var url = "${manifest.uplynkData.host}/session/ping/${manifest.uplynkData.sid}" +
                ".json?v=1&pt=" + player.getCurrentPosition().toDouble()/1000
        if (start) {
            url += "&ev=start"
        }
        if (seek) {
            url += "&ev=seek"
        }
        // The reply's next_time sets when to ping again. The chain waits until the position passes
        // that time, then pings again with no event flags, and a player seek ends the chain.
        return Rocket.get(url).create().json().map {
            // A missing next_time gives -1.0, and the filter below then ends the chain without
            // another ping.
            it.optDouble("next_time", -1.0)
        }.filter {
            it != -1.0
        }.flatMap { nextTime ->
            positionUpdatedObserver().filter {
                (it/1000).toDouble() > nextTime
            }.first()
        }.takeUntil(player.seekObserver()).flatMap {
            // This recursive ping is subscribed on a new thread, like the first one.
            uplynkSyncBeacon(false, false)
        }.subscribeOn(Schedulers.newThread())
    }
}
