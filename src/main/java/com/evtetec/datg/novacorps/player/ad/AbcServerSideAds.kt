/*
 * Tracks ad breaks that are stitched into one stream on the server, and turns player metadata and
 * position updates into shared Rx streams for break start, progress, completion and boundary
 * crossing. prepare stores the media player, the player and the break list, and it must run before
 * any other call, because it builds those streams and sets the lateinit fields they need. Watched
 * state lives on each AdBreak's hasBeenWatched flag. Completion sets it, and isInAd, seeking and
 * startAt read or set it to decide whether a break plays or is skipped.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.nebula.ads.model.Ad
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.Walkman
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AbcServerSideAds : ServerSideAds {

    /**
     * Set only through prepare, after which prepareObservers drops breaks with a negative start;
     * null means there are no breaks.
     */
    override var adBreaks: List<AdBreak>? = null
        private set
    lateinit var mediaPlayer: MediaPlayer
    lateinit var player: Walkman

    /**
     * Crossing into a break that was already watched skips it: this seeks to the break's end and
     * emits the player's position once that seek finishes.
     */
    override fun playOnBoundaryCrossedObserver(): Observable<Int> = adBreakBoundaryCrossedObserver
            .filter { it?.hasBeenWatched }
            .flatMap { adBreak ->
                val toSeek = adBreak?.end ?: return@flatMap null
                player.seekToObserver(toSeek)
            }
            .map { player.getCurrentPosition() }

    /**
     * These per-ad, click-through and interactive event streams throw when requested; only
     * break-level streams are offered.
     */
    override fun adStartedObserver(): Observable<AdInfo> = throw UnsupportedOperationException()
    override fun adFirstQuartileObserver(): Observable<AdInfo> = throw UnsupportedOperationException()
    override fun adMidpointObserver(): Observable<AdInfo> = throw UnsupportedOperationException()
    override fun adThirdQuartileObserver(): Observable<AdInfo> = throw UnsupportedOperationException()
    override fun adCompletedObserver(): Observable<AdInfo> = throw UnsupportedOperationException()
    override fun clickThruUrlObserver(): Observable<String> = throw UnsupportedOperationException()
    override fun vpaidAdEventObserver(): Observable<Pair<Ad, VpaidEvent>> = throw UnsupportedOperationException()
    override fun trueXAdEventObserver(): Observable<Pair<Ad, TrueXEvent>> = throw UnsupportedOperationException()

    override fun canPause(): Boolean = true
    override fun pause() = throw UnsupportedOperationException()
    override fun resume() = throw UnsupportedOperationException()
    override fun stop() = throw UnsupportedOperationException()

    // last ad break starting before the given position
    private fun getPrecedingAdBreak(position: Int): AdBreak? {
        // Scans from the end, so with breaks sorted by start it finds the latest one. For example,
        // starts 0, 30000, 60000 and position 45000 give the 30000 break. The comparison is
        // strict, so position 0 finds none, and a null list also gives null.
        val breaks = adBreaks ?: return null
        val iterator = breaks.listIterator(breaks.size)
        while (iterator.hasPrevious()) {
            val adBreak = iterator.previous()
            if (adBreak.start < position)
                return adBreak
        }
        return null
    }

    /**
     * Built by prepareObservers; reading any of these before prepare throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adBreakBoundaryCrossedObserver: Observable<AdBreak>
    lateinit var adBreakStartedObserver: Observable<AdBreak>
    lateinit var adBreakCompletedObserver: Observable<AdBreak>
    lateinit var adBreakProgressChangedObserver: Observable<Pair<AdBreak, Int>>

    private fun prepareObservers() {
        adBreaks?.let {
            adBreaks = it.filter { it.start >= 0 }
        }
        // Emits when metadata switches into ad content. distinctUntilChanged keeps only changes of
        // isAd, the filter keeps the switch to true, and then the break at the playhead is looked
        // up. publish().refCount() shares one upstream subscription among all subscribers.
        adBreakBoundaryCrossedObserver = mediaPlayer.metadataObserver()
                .distinctUntilChanged { it.assetInfo?.isAd }
                .filter { it.assetInfo?.isAd }
                .map { getAdBreakForPosition(player.getCurrentPosition()) }
                .filter { it != null }
                .map { it!! }
                .publish()
                .refCount()
        // Only breaks that are not yet watched and still counted by isInAd start a break; events
        // arrive on the main thread.
        adBreakStartedObserver = adBreakBoundaryCrossedObserver
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it != null && !it.hasBeenWatched && isInAd() }
                .publish()
                .refCount()
        // Fires on the switch back to content. Marking the preceding break watched inside the
        // stream is what makes isInAd false afterwards and lets playOnBoundaryCrossedObserver skip
        // that break later. Sharing the stream keeps this side effect to one run per event.
        adBreakCompletedObserver = mediaPlayer.metadataObserver()
                .filter { it.assetInfo != null }
                .distinctUntilChanged { it.assetInfo?.isAd }
                .filter { !it.assetInfo!!.isAd }
                .map { getPrecedingAdBreak(player.getCurrentPosition()) }
                .filter { it != null && !it.hasBeenWatched }
                .map { it?.hasBeenWatched = true; it!! }
                .publish()
                .refCount()

        // For each started break, emits the time left until its end from position updates,
        // stopping when a completion arrives. For example, end 90000 at position 75000 emits
        // 15000. Negative remainders are dropped.
        adBreakProgressChangedObserver = adBreakStartedObserver.observeOn(AndroidSchedulers.mainThread())
                .flatMap { adBreak ->
                    mediaPlayer.positionUpdatedObserver()
                            .takeUntil(adBreakCompletedObserver)
                            .filter { currentPosition -> isInAd() && adBreak!!.end - currentPosition >= 0 }
                            .map { currentPosition -> Pair(adBreak!!, adBreak.end - currentPosition) }
                }
                .publish()
                .refCount()
    }

    /**
     * The fields must be assigned before prepareObservers runs, since it reads all three.
     */
    override fun prepare(mediaPlayer: MediaPlayer, player: Walkman, adBreaks: List<AdBreak>?) = adBreaks.let {
        this.adBreaks = it
        this.mediaPlayer = mediaPlayer
        this.player = player
        prepareObservers()
    }

    override fun isInAd() = getAdBreakForPosition(player.getCurrentPosition())?.run {
        !hasBeenWatched
    } ?: false

    override fun adBreakCompletedObserver(): Observable<AdBreak> = adBreakCompletedObserver
    override fun adBreakStartedObserver(): Observable<AdBreak> = adBreakStartedObserver
    override fun adBreakProgressObserver(): Observable<Pair<AdBreak, Int>> = adBreakProgressChangedObserver

    /**
     * If the target lies after an unwatched break, playback goes to that break first so it plays
     * before the target. When paused, it instead seeks straight to the target and stays paused.
     */
    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        val precedingAdbreak = getPrecedingAdBreak(millis)
        val currentlyPaused = !player.isPlaying()

        // For example, a target of 100000 with an unwatched break starting at 60000 seeks to
        // 59800, waits for the first completion, then seeks to 100000.
        if (precedingAdbreak != null && !precedingAdbreak.hasBeenWatched) {
            if (currentlyPaused) {
                return player.seekToObserver(millis)
                        .map { mediaPlayer.pause() }
                        .map { mediaPlayer }
            }
            // seek to 200 ms before the start of the preceding ad break
            return player.seekToObserver(precedingAdbreak.start - 200)
                    .flatMap {
                        // once we seek, wait until this ad is played before playing actual content
                        adBreakCompletedObserver
                    }
                    .first()
                    .flatMap { player.seekToObserver(millis) }
                    .map {
                        mediaPlayer
                    }
        }
        // With no unwatched break in the way, this seeks directly and pauses again if playback was
        // paused before.
        return player.seekToObserver(millis).map { if (currentlyPaused) mediaPlayer.pause(); Unit }.map { mediaPlayer }
    }

    override fun startAt(millis: Int, playPreRoll: Boolean) {
        // With no breaks, playback simply starts at the requested position.
        val length = adBreaks?.size ?: 0
        if (length < 1) {
            mediaPlayer.seekTo(millis)
            mediaPlayer.start()
            return
        }
        // index ends at the last break starting before millis, or 0 if none does. For example,
        // starts 0, 30000, 60000 and millis 45000 give 1.
        var index = 0
        adBreaks?.forEachIndexed { i, adBreak ->
            if (adBreak.start < millis) {
                index = i
            }
        }
        val preRollAd = adBreaks?.firstOrNull {
            it.start == 0
        }
        // With a pre-roll at 0, playback starts at once and the jump to millis waits for the first
        // completion. first() ends the subscription after that event, and the callback runs on the
        // main thread.
        if (playPreRoll && preRollAd != null) {
            adBreakCompletedObserver.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe {
                    adBreaks?.get(index)?.hasBeenWatched = true
                    player.seekTo(millis)
                    if (index != 0) {
                        adBreaks?.get(0)?.hasBeenWatched = false
                    }
                }
            mediaPlayer.start()
        } else {
            // Marking the break before the start position as watched keeps the seek from landing
            // in it as an unplayed break.
            adBreaks?.get(index)?.hasBeenWatched = true
            player.seekTo(millis)
            mediaPlayer.start()
        }
    }

    override fun getAdBreakForPosition(position: Int): AdBreak? {
        return super.getAdBreakForPosition(position)
    }
}
