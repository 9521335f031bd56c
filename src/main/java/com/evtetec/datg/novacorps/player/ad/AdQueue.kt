/*
 * Plays one ad break by queuing its ads and playing them one at a time, reporting each stage
 * through Rx subjects. prepare must run first: it stores the break, keeps the usable ads in a
 * queue, totals their durations and hands the asset URLs of playable non-interactive ads to the
 * queue player. startNextAd then works through the queue recursively. Each head ad is announced
 * and sent to linear, TrueX or VPAID playback; once it has a result, the ad is removed and the
 * next one starts, until the queue empties and the break-completed event fires. Pause, resume and
 * stop go both to the queue player and, through an internal state subject, to whichever web-view
 * helper is active.
 */
package com.evtetec.datg.novacorps.player.ad

import android.webkit.WebView

import com.evtetec.datg.nebula.ads.model.Ad
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.novacorps.player.factory.QueuePlayer
import com.evtetec.datg.walkman.Walkman

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class AdQueue(
    val webView: WebView?,
    val streamId: String,
    val queuePlayer: QueuePlayer
) : Ads, AdControls {

    /**
     * Exposes the prepared break as a one-element list, or null before prepare or after
     * prepare(null).
     */
    override val adBreaks: List<AdBreak>?
        get() = adBreak?.let { listOf(it) }

    private var adBreak: AdBreak? = null
    /**
     * The quartile subjects have two feeds: position polling in quartileObserver for linear ads,
     * and helper events for TrueX and VPAID ads.
     */
    private val adFirstQuartileSubject = PublishSubject.create<AdInfo>()
    private val adMidpointSubject = PublishSubject.create<AdInfo>()
    private val adThirdQuartileSubject = PublishSubject.create<AdInfo>()
    /**
     * Cold interval, so each subscriber gets its own one-second timer; the first sample arrives
     * after one second.
     */
    private val progressObserver = Observable.interval(1L, TimeUnit.SECONDS)
        .map { queuePlayer.getCurrentPosition() }

    /**
     * The head is the ad now playing. It is only peeked during playback and polled after its
     * result is handled, so peek in startNextAd's completion step still refers to the same ad.
     */
    private val adList = ConcurrentLinkedQueue<Ad>()
    /**
     * Starts as the sum of kept ad durations and drops by each ad's duration as it completes, so
     * it tracks what remains of the break.
     */
    private var adBreakDuration: Int = 0
    /**
     * Fixed at prepare and passed to AdInfo as the total, alongside the 1-based index of each ad.
     */
    private var adBreakSize = 0

    private val adBreakCompletedSubject = PublishSubject.create<AdBreak>()
    private val trueXEventSubject = PublishSubject.create<Pair<Ad, TrueXEvent>>()
    private val adStartedSubject = PublishSubject.create<AdInfo>()
    private val adCompletedSubject = PublishSubject.create<AdInfo>()
    private val vpaidEventSubject = PublishSubject.create<Pair<Ad, VpaidEvent>>()
    private val clickThruEventSubject = PublishSubject.create<String>()
    /**
     * Pause, resume and stop publish here, and the active web-view helper subscribes in
     * startTrueXAd or startVpaidAd; being a PublishSubject, it does not replay commands sent
     * before that subscription.
     */
    private val vpaidStateChangeSubject = PublishSubject.create<VpaidState>()

    /**
     * isVpaidAdPlaying is set by both the TrueX and the VPAID paths, so web-view ads also count as
     * in an ad.
     */
    override fun isInAd(): Boolean = queuePlayer.isPlaying() || isVpaidAdPlaying

    override fun canPause(): Boolean = true

    var currentAdInfo: AdInfo? = null
    private var isVpaidAdPlaying: Boolean = false

    override fun adBreakCompletedObserver(): Observable<AdBreak> = adBreakCompletedSubject

    /**
     * Each tick computes adBreakDuration minus the player position. With 30000 left and position
     * 12000, it emits (break, 18000). Repeated values are suppressed, and negative values or a
     * null break are dropped.
     */
    override fun adBreakProgressObserver(): Observable<Pair<AdBreak, Int>> {
        return Observable.interval(1L, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .map { adBreakDuration - queuePlayer.getCurrentPosition() }
            .distinctUntilChanged()
            .filter { remaining -> remaining >= 0 && adBreak != null }
            .map { remaining -> Pair(adBreak!!, remaining) }
    }

    override fun trueXAdEventObserver(): Observable<Pair<Ad, TrueXEvent>> = trueXEventSubject

    override fun adStartedObserver(): Observable<AdInfo> = adStartedSubject

    override fun adCompletedObserver(): Observable<AdInfo> = adCompletedSubject

    override fun vpaidAdEventObserver(): Observable<Pair<Ad, VpaidEvent>> = vpaidEventSubject

    override fun clickThruUrlObserver(): Observable<String> = clickThruEventSubject

    override fun adFirstQuartileObserver(): Observable<AdInfo> = adFirstQuartileSubject

    override fun adMidpointObserver(): Observable<AdInfo> = adMidpointSubject

    override fun adThirdQuartileObserver(): Observable<AdInfo> = adThirdQuartileSubject

    /**
     * Seeking, position-based break lookup and break-start events are not supported here, and
     * calling them throws UnsupportedOperationException.
     */
    override fun startAt(millis: Int, playPreRoll: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun seekToObserver(millis: Int): Observable<MediaPlayer> {
        throw UnsupportedOperationException()
    }

    override fun getAdBreakForPosition(currentPosition: Int): AdBreak? {
        throw UnsupportedOperationException()
    }

    /**
     * The PAUSE signal goes out first so an active helper pauses; the player is paused only if it
     * is currently playing.
     */
    override fun pause() {
        vpaidStateChangeSubject.onNext(VpaidState.PAUSE)
        if (queuePlayer.isPlaying()) {
            queuePlayer.pause()
        }
    }

    override fun resume() {
        vpaidStateChangeSubject.onNext(VpaidState.RESUME)
        // Only linear ads restart the player; web-view ads resume through the RESUME signal alone.
        // With no current ad, the null type falls to else.
        when (currentAdInfo?.ad?.adType) {
            Ad.AdType.LINEAR_AD -> {
                queuePlayer.start()
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun stop() {
        vpaidStateChangeSubject.onNext(VpaidState.STOP)
        queuePlayer.stop()
    }

    override fun adBreakStartedObserver(): Observable<AdBreak> {
        throw UnsupportedOperationException()
    }

    /**
     * Resets the queue and total, then drops ads with a null or empty asset URL and NON_LINEAR_AD
     * or UNKNOWN ads, skipping groups with no ad list. Example: ads of 10, 15 and 20 where the 15
     * has an empty URL leave two queued ads, a total of 30 and a size of 2.
     */
    fun prepare(adBreak: AdBreak?) {
        this.adBreak = adBreak
        adList.clear()
        adBreakDuration = 0
        this.adBreak?.adGroups
            ?.mapNotNull { it.ads }
            ?.map { it.filter { !it.assetUrl.isNullOrEmpty() } }
            ?.map { it.filterNot { it.adType == Ad.AdType.NON_LINEAR_AD || it.adType == Ad.AdType.UNKNOWN } }
            ?.forEach {
                for (ad in it) {
                    adList.add(ad)
                    adBreakDuration += ad.duration
                }
            }
        // Recorded before the interactive and playable filter below, so the total also counts ads
        // played in the web view.
        adBreakSize = adList.size
        // Interactive ads stay in the queue but get no data source, because they play through the
        // web view instead of the queue player.
        adList
            .filterNot { it.isInteractive }
            .filter { it.isPlayable }
            .mapNotNull { it.assetUrl }
            .forEach { queuePlayer.setDataSource(it) }
    }

    /**
     * Integer division: a 30001 duration gives quartiles at 7500, 15000 and 22500. currentAdInfo
     * must already be set, as startNextAd does before startLinearAd.
     */
    private fun getAdQuartilesFromAd() : List<AdQuartile> {
        val quartileInMillis = currentAdInfo!!.ad.duration / 4
        return listOf(
            AdQuartile(AdQuartile.Type.FIRST_QUARTILE, quartileInMillis, false),
            AdQuartile(AdQuartile.Type.MIDPOINT, quartileInMillis * 2, false),
            AdQuartile(AdQuartile.Type.THIRD_QUARTILE, quartileInMillis * 3, false))
    }

    /**
     * Quartile positions are fixed when this is called. Each tick re-checks all three, and the
     * fired flag on the shared list makes each quartile emit at most once.
     */
    private fun quartileObserver(): Observable<Unit> {
        val adQuartileList = getAdQuartilesFromAd()
        return Observable.merge(progressObserver, adCompletedObserver())
            .onBackpressureDrop()
            .concatMap {
                Observable.from(adQuartileList)
            }
            .filter { !it.fired && queuePlayer.getCurrentPosition() >= it.position }
            .map {
                when (it.type) {
                    AdQuartile.Type.FIRST_QUARTILE -> {
                        adFirstQuartileSubject.onNext(currentAdInfo!!)
                    }
                    AdQuartile.Type.MIDPOINT -> {
                        adMidpointSubject.onNext(currentAdInfo!!)
                    }
                    AdQuartile.Type.THIRD_QUARTILE -> {
                        adThirdQuartileSubject.onNext(currentAdInfo!!)
                    }
                    else -> {}
                }
                // Marking the quartile here stops later ticks from passing the filter for it
                // again.
                it.fired = true
            }
    }

    /**
     * Ad numbering starts at 1 for the first ad in the queue.
     */
    fun startNextAd(): Observable<Walkman> = startNextAd(1)

    private fun startNextAd(adIndex: Int): Observable<Walkman> {
        // fromCallable defers the break-completed event until this observable is subscribed, which
        // happens only after the last ad; it then emits the queue player.
        val completeAdBreak = Observable.fromCallable {
            adBreakCompletedSubject.onNext(adBreak)
        }.map<Walkman> { queuePlayer }

        // The head is read when this is called. An empty queue gives a null that is filtered out,
        // so the stream completes with no item and no break-completed event.
        return Observable.just(adList.peek())
            .filter { it != null }
            .flatMap {
                currentAdInfo = AdInfo(it, adIndex, adBreakSize)
                adStartedSubject.onNext(currentAdInfo)
                // A missing configuration leaves both TrueX and VPAID enabled.
                val trueXEnabled = ConfigurationManager.videoPlayer?.ads?.truexEnabled ?: true
                val vpaidEnabled = ConfigurationManager.videoPlayer?.ads?.vpaidEnabled ?: true
                // TrueX is checked first, then interactive ads go to VPAID, and everything else
                // plays as linear; a disabled type yields its IGNORED result so the queue still
                // advances.
                if (it.isTrueXAd()) {
                    if (trueXEnabled) {
                        return@flatMap startTrueXAd(it)
                    }
                    return@flatMap Observable.just(AdResult.TRUE_X_IGNORED)
                } else {
                    if (it.isInteractive) {
                        if (vpaidEnabled) {
                            return@flatMap startVpaidAd(it)
                        }
                        return@flatMap Observable.just(AdResult.VPAID_IGNORED)
                    }
                    return@flatMap startLinearAd()
                }
            }
            .flatMap({
                // The duration subtracted belongs to the ad just finished, because the head is not
                // polled until the branch below.
                adCompletedSubject.onNext(currentAdInfo)
                adBreakDuration -= adList.peek().duration
                when (it) {
                    // These results remove the finished ad and recurse with the next index, so a
                    // break of n ads numbers them 1 to n before completing.
                    AdResult.VPAID_COMPLETED,
                    AdResult.LINEAR_COMPLETED,
                    AdResult.TRUE_X_SKIPPED,
                    AdResult.VPAID_IGNORED,
                    AdResult.TRUE_X_IGNORED,
                    AdResult.LINEAR_AD_ERROR -> {
                        adList.poll()
                        if (adList.peek() != null) {
                            return@flatMap startNextAd(adIndex + 1)
                        } else {
                            return@flatMap completeAdBreak
                        }
                    }
                    // A completed TrueX ad ends the whole break, discarding any ads still queued.
                    AdResult.TRUE_X_COMPLETED -> {
                        adList.clear()
                        return@flatMap completeAdBreak
                    }
                    else -> {
                        // Any other result, including null, ends the chain with an error.
                        return@flatMap Observable.error<Walkman>(Exception("Ad completion result was null"))
                    }
                }
            })
    }

    fun startLinearAd(): Observable<AdResult> {
        // Quartile tracking runs on the io scheduler during playback and is unsubscribed as soon
        // as a result arrives.
        val quartileSubscription = quartileObserver().subscribeOn(Schedulers.io()).subscribe()
        // Either prepare then start and wait for completion, stopping the player on completion, or
        // stop on a player error. first() keeps whichever comes first and drops the other.
        return Observable.merge(queuePlayer.prepare()
            .flatMap { it.start(); it.completionObserver() }
            .map { it.stop(); AdResult.LINEAR_COMPLETED },
                queuePlayer.errorObserver().map { queuePlayer.stop(); AdResult.LINEAR_AD_ERROR })
            .map { quartileSubscription?.unsubscribe(); it }
            .first()
    }

    /**
     * Without a web view the ad is reported as skipped, which still advances the queue.
     */
    fun startTrueXAd(ad: Ad): Observable<AdResult> {
        if (webView == null) {
            return Observable.just(AdResult.TRUE_X_SKIPPED)
        }

        val position = adBreak?.start
        // The second argument is true only when the break starts at 0; a null break gives false.
        val trueXAdHelper = TrueXAdHelper(ad, position == 0, streamId, webView)
        val subscriptions = CompositeSubscription()
        // Raised before the helper runs so isInAd stays true, and cleared in both teardown hooks
        // below.
        isVpaidAdPlaying = true

        // Helper quartile events also feed the shared quartile subjects, and every helper event is
        // forwarded with its ad.
        subscriptions.add(trueXAdHelper.vpaidAdEventObserver.map({
            when (it) {
                VpaidEvent.VIDEO_FIRST_QUARTILE -> adFirstQuartileSubject.onNext(currentAdInfo!!)
                VpaidEvent.VIDEO_MIDPOINT -> adMidpointSubject.onNext(currentAdInfo!!)
                VpaidEvent.VIDEO_THIRD_QUARTILE -> adThirdQuartileSubject.onNext(currentAdInfo!!)
                else -> {}
            }
            vpaidEventSubject.onNext(Pair(ad, it))
        }).subscribe())
        subscriptions.add(trueXAdHelper.trueXAdEventObserver.map({
            trueXEventSubject.onNext(Pair(ad, it))
        }).subscribe())
        subscriptions.add(trueXAdHelper.clickThruUrlObserver.map({
            clickThruEventSubject.onNext(it)
        }).subscribe())
        // Relays the queue's pause, resume and stop to this helper until teardown.
        subscriptions.add(vpaidStateChangeSubject.map({
            when (it) {
                AdQueue.VpaidState.RESUME -> trueXAdHelper.resume()
                AdQueue.VpaidState.PAUSE -> trueXAdHelper.pause()
                AdQueue.VpaidState.STOP -> trueXAdHelper.stop()
                null -> Unit
            }
        }).subscribe())
        return trueXAdHelper.adCompletedObserver
                .first()
                .doOnTerminate {
                    isVpaidAdPlaying = false
                    // Runs when first() completes or the stream errors, releasing every helper
                    // subscription at once.
                    subscriptions.unsubscribe()
                }
                .doOnUnsubscribe {
                    isVpaidAdPlaying = false
                    subscriptions.unsubscribe()
                }
    }

    /**
     * Commands sent from pause, resume and stop to the active web-view helper.
     */
    internal enum class VpaidState {
        RESUME,
        PAUSE,
        STOP
    }

    /**
     * Same wiring as the TrueX path, without TrueX events. Without a web view the ad counts as
     * ignored and the queue advances.
     */
    fun startVpaidAd(ad: Ad): Observable<AdResult> {
        if (webView == null) {
            return Observable.just(AdResult.VPAID_IGNORED)
        }

        val vpaidAdHelper = VpaidAdHelper(ad, webView)
        val subscriptions = CompositeSubscription()
        isVpaidAdPlaying = true

        subscriptions.add(vpaidAdHelper.vpaidAdEventObserver.map({
            when (it) {
                VpaidEvent.VIDEO_FIRST_QUARTILE -> adFirstQuartileSubject.onNext(currentAdInfo!!)
                VpaidEvent.VIDEO_MIDPOINT -> adMidpointSubject.onNext(currentAdInfo!!)
                VpaidEvent.VIDEO_THIRD_QUARTILE -> adThirdQuartileSubject.onNext(currentAdInfo!!)
                else -> {}
            }
            vpaidEventSubject.onNext(Pair(ad, it))
        }).subscribe())
        subscriptions.add(vpaidAdHelper.clickThruUrlObserver.map({
            clickThruEventSubject.onNext(it)
        }).subscribe())
        subscriptions.add(vpaidStateChangeSubject.map({
            when (it) {
                AdQueue.VpaidState.RESUME -> vpaidAdHelper.resume()
                AdQueue.VpaidState.PAUSE -> vpaidAdHelper.pause()
                AdQueue.VpaidState.STOP -> vpaidAdHelper.stop()
                null -> Unit
            }
        }).subscribe())
        // Teardown is attached only to completion of the first result, through doOnCompleted.
        return vpaidAdHelper.adCompletedObserver
                .first()
                .doOnCompleted {
                    isVpaidAdPlaying = false
                    subscriptions.unsubscribe()
                }
    }
}
