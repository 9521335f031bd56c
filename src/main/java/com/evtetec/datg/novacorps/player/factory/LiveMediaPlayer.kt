/*
 * Wraps a Walkman player for live channel playback, starting from the first asset URL of the given
 * manifest. The init block sets up observers for content changes, live progress, errors and
 * stalls. All of them are held in one CompositeSubscription that release() unsubscribes.
 * authorizationUpdatedObserver reacts to each content change by running a geo check, a gated live
 * layout request that refreshes channel and currentRating, an authorization check and an
 * entitlement request for a new play manifest. Seeking, pausing, ads, duration and thumbnails
 * throw UnsupportedOperationException, and videoEvent receives load, start, progress and stall
 * telemetry.
 */
package com.evtetec.datg.novacorps.player.factory

import android.content.Context

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.entitlement.Entitlement
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import com.evtetec.datg.nebula.pluto.model.Channel
import com.evtetec.datg.nebula.pluto.model.LayoutModuleType
import com.evtetec.datg.nebula.pluto.model.module.Schedule
import com.evtetec.datg.nebula.pluto.model.module.VideoPlayer
import com.evtetec.datg.nebula.pluto.param.LayoutModuleParams
import com.evtetec.datg.novacorps.adobepass.AuthorizationWorkflow
import com.evtetec.datg.novacorps.geo.GeoWorkflow
import com.evtetec.datg.novacorps.player.LivePlayerCreation
import com.evtetec.datg.novacorps.player.StreamQuality
import com.evtetec.datg.novacorps.player.ad.Ads
import com.evtetec.datg.novacorps.player.checkAuthZ
import com.evtetec.datg.novacorps.player.checkGeoErrors
import com.evtetec.datg.novacorps.player.checkPlayManifestErrors
import com.evtetec.datg.novacorps.player.toEntitlementParams
import com.evtetec.datg.novacorps.player.event.trackError
import com.evtetec.datg.novacorps.player.event.trackPlayerLoaded
import com.evtetec.datg.novacorps.player.event.trackVideoStalling
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.model.Metadata

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

internal class LiveMediaPlayer(private val context: Context,
                               internal var channel: Channel,
                               private val brand: Brand,
                               private var currentRating: String,
                               internal val manifest: PlayManifest,
                               private val geoWorkflow: GeoWorkflow,
                               private val authorizationWorkflow: AuthorizationWorkflow,
                               internal val streamQuality: StreamQuality,
                               private val player: Walkman,
                               private val videoEvent: VideoEvent) : BaseMediaPlayer(player) {

    private val compositeSubscription = CompositeSubscription()

    /**
     * Built once from the constructor's affiliateId, so later reassignments of channel do not
     * change the layout request parameters.
     */
    private val moduleParams = LayoutModuleParams.Builder(LayoutAuthLevel.GATED)
                       .affiliateId(channel.affiliateId)
                       .build()

    /**
     * Last content asset id passed by any contentChangedObserver subscription; each new
     * subscription starts filtering from this value, so the asset already playing is not emitted
     * again.
     */
    private var currentPlayingAssetId: String? = null

    /**
     * Ensures playbackStart is reported only on the first start() call of this instance.
     */
    private var startedPlayback: Boolean = false

    init {
        // Only the first asset of the first channel is used; an empty channels or assets list
        // throws here, during construction.
        val url = manifest.channels[0].assets[0].url
        player.setDataSource(url)

        // Kept subscribed so currentPlayingAssetId stays current even when no caller observes
        // content changes.
        compositeSubscription.add(contentChangedObserver().subscribe())

        // Reports live progress after every 30 seconds of playback
        var timeCounter = 0
        // The counter advances only on one-second ticks where isPlaying() is true, so after 30
        // playing ticks progressLive fires and the counter resets to 0; paused seconds are not
        // counted.
        compositeSubscription.add(Observable.interval(1, TimeUnit.SECONDS)
            .filter { isPlaying() }
            .map { ++timeCounter }
            .filter { timeCounter >= 30 }
            .map { videoEvent.progressLive(getStreamQuality().toDouble()); timeCounter = 0 }
            .subscribe())

        compositeSubscription.add(errorObserver().subscribeOn(Schedulers.io()).trackError()
                .subscribe())

        // Each stall is paired with the current position in seconds before it is tracked.
        compositeSubscription.add(
            player.stallingObserver()
                .subscribeOn(Schedulers.io())
                .map { it to player.getCurrentPosition(TimeUnit.SECONDS) }
                .trackVideoStalling(videoEvent)
                .subscribe()
        )
    }

    override fun authorizationUpdatedObserver(): Observable<PlayManifest> {
        return contentChangedObserver()
            .flatMap { geoWorkflow.start(context) }
            .checkGeoErrors(channel.affiliateId)
            .flatMap {
                // The layout result is paired with the geo status so both reach the next step.
                LivePlayerCreation.requestLiveLayout(LayoutAuthLevel.GATED, moduleParams, channel.affiliateId)
                    .map { layout -> layout to it }
            }
            .map { (layout, geoStatus) ->
                val videoPlayer = layout.modules.find { it.type == LayoutModuleType.VIDEO_PLAYER && it is VideoPlayer} as VideoPlayer?
                val schedule = layout.modules.find { it.type == LayoutModuleType.SCHEDULE && it is Schedule } as Schedule?

                channel = videoPlayer
                    ?.channels?.find { it.affiliateId == channel.affiliateId }
                    ?: channel

                // The schedule's current video rating wins and the channel's tvRating is the
                // fallback; the channel was just replaced by the layout's matching affiliate, or
                // kept if none matched.
                currentRating = schedule?.currentVideo?.rating?.value ?: channel.tvRating

                geoStatus
            }
            .flatMap { Observable.just(it).checkAuthZ(context, channel, brand, currentRating, authorizationWorkflow) }
            .flatMap { (authorizationStatus, geoStatus) ->
                if (authorizationStatus.adobeError) {
                    // On an Adobe authorization error no entitlement request is made, and the
                    // constructor's manifest is passed on with the status.
                    Observable.just(manifest to authorizationStatus)

                } else {
                    // A null geo in geoStatus throws inside this flatMap, which becomes a stream
                    // error that reaches doOnError and stops the player.
                    Entitlement.requestPlayManifest(channel.toEntitlementParams(authorizationStatus.authorization, geoStatus.geo!!, channel.affiliateId, streamQuality))
                        .onErrorReturn { error ->
                            Groot.error("Live Player Boundary", "Entitlement Error: $error")
                            // Entitlement failures are logged and replaced by the constructor's
                            // manifest so the chain keeps emitting.
                            manifest
                        }
                            .map { it to authorizationStatus }
                }
            }
            .checkPlayManifestErrors()
            .doOnError { stop() }
    }

    /**
     * A live stream cannot be paused, which matches pause() throwing.
     */
    override fun canPause() = false

    override fun contentChangedObserver(): Observable<Metadata> {
        // Deferred so each subscriber takes its own snapshot of currentPlayingAssetId at subscribe
        // time rather than at call time.
        return Observable.defer {
            var lastAssetId = currentPlayingAssetId
            player.metadataObserver()
                .filter {
                    // Metadata with no assetInfo is dropped.
                    val assetInfo = it.assetInfo ?: return@filter false
                    // Ad metadata and repeats of the asset this subscription last passed are
                    // dropped, so only real content changes pass.
                    assetInfo.isAd.not() && assetInfo.assetId != lastAssetId
                }.map {
                            // lastAssetId is local to this subscription, while
                            // currentPlayingAssetId is shared and seeds later subscriptions.
                            lastAssetId = it.assetId
                            currentPlayingAssetId = it.assetId
                            it
                        }
        }
    }

    override fun getAdEvent(): AdEvent = throw UnsupportedOperationException()

    override fun getAds(): Ads = throw UnsupportedOperationException()

    override fun getVideoEvent(): VideoEvent = videoEvent

    override fun getCurrentPosition(timeUnit: TimeUnit) = player.getCurrentPosition(timeUnit)

    override fun getDuration(): Int = throw UnsupportedOperationException()

    override fun getThumbnailUrlForTime(millis: Int): String = throw UnsupportedOperationException()

    override fun isInAd(): Boolean = throw UnsupportedOperationException()

    override fun pause(): Unit = throw UnsupportedOperationException()

    override fun positionBoundaryCrossedObserver(positions: IntArray): Observable<Int> = throw UnsupportedOperationException()

    /**
     * Reports the player as loaded at position 0.
     */
    override fun prepare() = super.prepare().trackPlayerLoaded(videoEvent, 0)

    override fun release() {
        // Stops all observers set up in init before the base player is released.
        compositeSubscription.unsubscribe()
        super.release()
    }

    override fun seekTo(millis: Int): Unit = throw UnsupportedOperationException()

    override fun start() {
        super.start()
        if (!startedPlayback) {
            startedPlayback = true
            // Live playback start is always reported at position 0.
            videoEvent.playbackStart(0)
        }
    }

    override fun startAt(millis: Int, playPreRoll: Boolean): Unit = throw UnsupportedOperationException()
}
