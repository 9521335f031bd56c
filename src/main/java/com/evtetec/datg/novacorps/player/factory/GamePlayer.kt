/*
 * Plays game ad breaks through an AdQueue that is tied to a WebView, on top of the base media
 * player. setDisplay must supply a SurfaceHolder before prepare, which queues the first ad break;
 * start then plays the next ad and watches break start and completion events. Subscriptions opened
 * in start are kept together and cancelled on release. Content-side calls such as seeking,
 * thumbnails and events throw UnsupportedOperationException.
 */
package com.evtetec.datg.novacorps.player.factory

import android.view.SurfaceHolder
import android.webkit.WebView
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.novacorps.player.addAll
import com.evtetec.datg.novacorps.player.ad.AdQueue
import com.evtetec.datg.novacorps.player.ad.Ads
import com.evtetec.datg.walkman.model.Metadata
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class GamePlayer(player: QueuePlayer, webView: WebView, gameId: String, private val adBreaks: List<AdBreak>) : BaseMediaPlayer(player) {

    /**
     * Holds every subscription opened in start so release can cancel them in one call.
     */
    private val compositeSubscription = CompositeSubscription()

    private val adQueue = AdQueue(webView, gameId, player)
    private val adControls : AdQueue = adQueue
    override fun getAds(): Ads = adQueue

    override fun canPause() = adControls.canPause()

    override fun isInAd() = adControls.isInAd()

    override fun prepare(): Observable<MediaPlayer> {
        if (surfaceHolder != null) {
            // Only the first entry of adBreaks is queued, so an empty list throws here before
            // super.prepare runs.
            adQueue.prepare(adBreaks[0])
            return super.prepare()
        }
        // Without a holder from setDisplay, the failure comes through the returned Observable
        // instead of being thrown.
        return Observable.error(IllegalStateException("SurfaceHolder is null"))
    }

    override fun release() {
        // Cancels the ad subscriptions from start before the base player is released.
        compositeSubscription.unsubscribe()
        super.release()
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        // The holder is stored so prepare can check it; passing null makes a later prepare fail.
        this.surfaceHolder = holder
        super.setDisplay(holder)
    }

    var surfaceHolder : SurfaceHolder? = null

    override fun start() {
        val subscription = adQueue.startNextAd()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe()

        // Stops the video event stopwatch when a break begins and restarts it when the break
        // completes; errors from both streams are swallowed.
        val breakStarted = adQueue.adBreakStartedObserver().subscribe({ getVideoEvent().stopWatch.stop() }, { })
        val breakCompleted = adQueue.adBreakCompletedObserver().subscribe({ getVideoEvent().stopWatch.start() }, { })

        compositeSubscription.addAll(subscription, breakStarted, breakCompleted)
    }

    override fun getVideoEvent(): VideoEvent = throw UnsupportedOperationException()
    override fun getAdEvent(): AdEvent = throw UnsupportedOperationException()


    override fun authorizationUpdatedObserver(): Observable<PlayManifest> {
        throw UnsupportedOperationException()
    }

    override fun contentChangedObserver(): Observable<Metadata> {
        throw UnsupportedOperationException()
    }

    override fun getThumbnailUrlForTime(millis: Int): String {
        throw UnsupportedOperationException()
    }

    override fun seekObserver(): Observable<MediaPlayer> {
        throw UnsupportedOperationException()
    }
    /**
     * Emits this player each time an ad break completes, so completion here marks the end of a
     * break.
     */
    override fun completionObserver(): Observable<MediaPlayer> = adQueue.adBreakCompletedObserver().map { this }

    override fun startAt(millis: Int, playPreRoll: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun seekTo(millis: Int) {
        throw UnsupportedOperationException()
    }
}
