/*
 * Turns ad playback signals into telemetry: the Ads streams and the ad player's error and stalling
 * streams each drive AdEvent or ErrorEvent calls and beacon requests. Calling subscribe builds
 * every Rx chain once into one CompositeSubscription, and unsubscribe disposes of them all
 * together. A started ad break is stored in currentAdBreak, and later ad start, ad end and beacon
 * events read its index from there. Progress and bitrate are found by polling the ad player every
 * 500 ms from an ad start until an ad completes. Each beacon URL goes to Rocket on the IO
 * scheduler and is also reported as a telemetry beacon event.
 */
package com.evtetec.datg.novacorps.player.ad

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.telemetry.AdEvent
import com.evtetec.datg.groot.telemetry.ErrorEvent
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.model.StallingEvent
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.SECONDS
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Implements Subscription so a caller can hold it and dispose of it like any Rx subscription;
 * subscribe returns the same object.
 */
class TelemetryAdSubscription(
    private val ads: Ads,
    private val adEvent: AdEvent,
    private val contentPlayer: Walkman,
    private val adPlayer: Walkman
) : Subscription {

    /**
     * Holds every chain built in subscribe. After unsubscribe, RxJava's CompositeSubscription
     * unsubscribes anything added later straight away, so a disposed instance cannot be restarted.
     */
    private val compositeSubscription = CompositeSubscription()

    /**
     * Set by the ad-break-started chain and read by ad start, ad end and beacon events. It is null
     * before the first break, which gives index -1, and nothing resets it when a break completes.
     */
    private var currentAdBreak: AdBreak? = null

    override fun isUnsubscribed(): Boolean {
        return compositeSubscription.isUnsubscribed
    }

    fun subscribe(): Subscription {
        // The guard makes repeated calls harmless: if chains already exist, subscribe only returns
        // this. In every chain the telemetry work happens inside map and the onNext handler
        // ignores the result. An error is logged and ends only its own chain; the other chains
        // keep running.
        if (!compositeSubscription.hasSubscriptions()) {
            // Re-emits the started ad every 500 ms until an ad completes
            val startEndIntervalObserver =
                ads.adStartedObserver()
                    .flatMap { info ->
                        Observable.interval(500, TimeUnit.MILLISECONDS)
                            .map { return@map info }
                            .takeUntil(ads.adCompletedObserver())
                    }

            // Each of the two chains that use startEndIntervalObserver subscribes separately, so
            // each runs its own 500 ms timer. Position is read in whole seconds, zero is dropped,
            // and distinctUntilChanged allows at most one event per new second. For example,
            // polled positions 0, 1, 1, 2 give progress events for 1 and 2 only.
            compositeSubscription.add(
                startEndIntervalObserver
                    .filter { info ->
                        adPlayer.isPlaying() || info.ad.isInteractive
                    }
                    .map { info -> info to adPlayer.getCurrentPosition(SECONDS) }
                    .filter { pair -> pair.second > 0 }
                    .distinctUntilChanged { pair -> pair.second }
                    .map { pair ->
                        val info = pair.first
                        val proposedProgress = pair.second
                        // Interactive ads pass the progress filter even when the player is not
                        // playing, but they report null progress, not a position.
                        return@map adEvent.adProgress(
                            contentPlayer.getCurrentPosition(SECONDS),
                            if (info.ad.isInteractive) null else proposedProgress
                        )
                    }
                    .subscribe({}, { e -> Groot.error("Failed to fire Telemetry ad progress $e") })
            )

            // Only playing, non-interactive ads are sampled, and a bitrate is reported only when
            // it differs from the last one. Readings 800, 800, 1200 give two events. Because the
            // distinct check covers the whole chain, an ad that starts at the same bitrate as the
            // previous ad sends no new event.
            compositeSubscription.add(
                startEndIntervalObserver.filter { info -> adPlayer.isPlaying() && !info.ad.isInteractive }
                    .map { adPlayer.getStreamQuality().toDouble() }
                    .distinctUntilChanged()
                    .map { bitrate ->
                        return@map adEvent.adBitrateUpdate(contentPlayer.getCurrentPosition(SECONDS), bitrate)
                    }
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire Telemetry ad bitrate update $e") }
                    )
            )

            // Start beacons and the ad_start event subscribe to adStartedObserver separately, so a
            // failure in one does not stop the other.
            compositeSubscription.add(
                ads.adStartedObserver()
                    .map { info -> fireAdStartBeacons(info) }
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire Telemetry starts ad beacons: $e") }
                    )
            )

            // Sends the ad index minus one and the duration divided by 1000 with integer division,
            // so a duration of 15500 becomes 15.
            compositeSubscription.add(
                ads.adStartedObserver()
                    .map { info ->
                        return@map adEvent.adStart(
                            currentAdBreak?.index ?: -1,
                            info.index - 1,
                            info.ad.id,
                            info.ad.getAdType(),
                            info.ad.format?.value,
                            info.ad.renditionId,
                            info.ad.assetUrl,
                            info.ad.duration / 1000,
                            null,
                            contentPlayer.getCurrentPosition(SECONDS)
                        )
                    }.subscribe(
                        {},
                        { e -> Groot.error("Failed to fire Telemetry ad_start event: $e") }
                    )
            )

            // Complete beacons run on their own subscription, separate from the ad_end event
            // below.
            compositeSubscription.add(
                ads.adCompletedObserver()
                    .map { info -> fireAdCompleteBeacons(info) }
                    .subscribe(
                        {},
                        { e ->
                            Groot.error(
                                "Failed to fire Telemetry " +
                                        "completes ad beacons: $e"
                            )
                        }
                    )
            )

            // The bitrate is read from the ad player at the moment of completion, not taken from
            // the last sampled value.
            compositeSubscription.add(
                ads.adCompletedObserver()
                    .map { info ->
                        return@map adEvent.adEnd(
                            currentAdBreak?.index ?: -1,
                            info.index - 1,
                            info.ad.id,
                            info.ad.getAdType(),
                            info.ad.format?.value,
                            info.ad.renditionId,
                            info.ad.assetUrl,
                            adPlayer.getStreamQuality().toDouble(),
                            null,
                            contentPlayer.getCurrentPosition(SECONDS)
                        )
                    }.subscribe(
                        {},
                        { e -> Groot.error("Failed to fire Telemetry ad_end event: $e") }
                    )
            )

            // Each quartile stream goes to its matching beacon helper, and each has its own error
            // log.
            compositeSubscription.add(
                ads.adFirstQuartileObserver()
                    .map { info -> fireAdFirstQuartileBeacons(info) }
                    .subscribe(
                        {},
                        {
                                e ->
                            Groot.error(
                                "Failed to fire Telemetry first " +
                                        "quartile ad beacons: $e"
                            )
                        }
                    )
            )

            compositeSubscription.add(
                ads.adMidpointObserver()
                    .map { info -> fireAdMidpointBeacons(info) }
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire Telemetry midpoint ad beacons: $e") }
                    )
            )

            compositeSubscription.add(
                ads.adThirdQuartileObserver()
                    .map { info -> fireAdThirdQuartileBeacons(info) }
                    .subscribe(
                        {},
                        {
                                e ->
                            Groot.error(
                                "Failed to fire Telemetry " +
                                        "third quartile ad beacons: $e"
                            )
                        }
                    )
            )

            // The break is stored before the pod event fires, so ads that start inside this break
            // read its index. A null break gives index -1 and a null type.
            compositeSubscription.add(
                ads.adBreakStartedObserver().map { adBreak ->
                    currentAdBreak = adBreak
                    // Set if any ad in any group of the break is a TrueX ad. In that case the ad
                    // count is sent as null.
                    var isTrueXAdBreak = false

                    adBreak?.adGroups?.forEach { adGroup ->
                        adGroup.ads?.forEach { ad ->
                            if (ad.isTrueXAd()) {
                                isTrueXAdBreak = true
                            }
                        }
                    }

                    return@map adEvent.adPodStart(
                        adBreak?.index ?: -1,
                        if (isTrueXAdBreak) null else adBreak?.adCount(),
                        adBreak?.type,
                        contentPlayer.getCurrentPosition(SECONDS)
                    )
                }.subscribe(
                    {},
                    { e ->
                        Groot.error(
                            "Failed to fire Telemetry ad_pod_start event: $e"
                        )
                    }
                )
            )

            // Uses the completed break's own index, not currentAdBreak, and leaves currentAdBreak
            // unchanged.
            compositeSubscription.add(
                ads.adBreakCompletedObserver()
                    .map { adBreak ->
                        return@map adEvent.adPodEnd(
                            adBreak.index,
                            contentPlayer.getCurrentPosition(SECONDS)
                        )
                    }.subscribe(
                        {},
                        { e ->
                            Groot.error(
                                "Failed to fire Telemetry " +
                                        "ad_pod_send event: $e"
                            )
                        }
                    )
            )

            // Each ad player error becomes a fresh ErrorEvent with its instrumentation code, its
            // message (empty if null) and the exception.
            compositeSubscription.add(
                adPlayer.errorObserver().map { e ->
                    val errorEvent = ErrorEvent()

                    errorEvent.adError(
                        e.instrumentationCode(),
                        e.message ?: "",
                        e
                    )
                }.subscribe(
                    {},
                    { e -> Groot.error("Failed to fire Telemetry error event: $e") }
                )
            )

            // Null events are skipped. STARTED and ENDED report both the content and the ad
            // positions, and any other value does nothing. This chain has no error handler.
            compositeSubscription.add(
                adPlayer.stallingObserver()
                    .subscribe { event ->
                        event?.let {
                            when (event) {
                                StallingEvent.STARTED -> adEvent.adStallingStart(
                                    contentPlayer.getCurrentPosition(SECONDS),
                                    adPlayer.getCurrentPosition(SECONDS)
                                )
                                StallingEvent.ENDED -> adEvent.adStallingEnd(
                                    contentPlayer.getCurrentPosition(SECONDS),
                                    adPlayer.getCurrentPosition(SECONDS)
                                )
                                else -> {
                                    // no-op
                                }
                            }
                        }
                    }
            )
        }

        // Returning this lets the caller keep one handle to unsubscribe later.
        return this
    }

    /**
     * Ends every chain at once through the shared composite.
     */
    override fun unsubscribe() {
        compositeSubscription.unsubscribe()
    }

    /**
     * Visits every tracker and every start beacon URL; a null tracker list or a null beacon list
     * is skipped. Each request is subscribed on the IO scheduler and not awaited, so the telemetry
     * beacon event fires right away, whatever the request's outcome.
     */
    private fun fireAdStartBeacons(info: AdInfo) {
        info.ad.analyticsTrackers?.forEach { tracker ->
            tracker.startBeacons?.forEach { beaconUrl ->
                Rocket.get(beaconUrl).create().subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire start beacons: $e") }
                    )

                fireTelemetryAdBeacon(info, beaconUrl, AdQuartile.Type.START)
            }
        }
    }

    /**
     * Same pattern as the start helper, using the completes beacons and type COMPLETE.
     */
    private fun fireAdCompleteBeacons(info: AdInfo) {
        info.ad.analyticsTrackers?.forEach { tracker ->
            tracker.completesBeacons?.forEach { beaconUrl ->
                Rocket.get(beaconUrl).create().subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire complete beacons: $e") }
                    )

                fireTelemetryAdBeacon(info, beaconUrl, AdQuartile.Type.COMPLETE)
            }
        }
    }

    /**
     * Same pattern, using the first-quartile beacons.
     */
    private fun fireAdFirstQuartileBeacons(info: AdInfo) {
        info.ad.analyticsTrackers?.forEach { tracker ->
            tracker.firstQuartileBeacons?.forEach { beaconUrl ->
                Rocket.get(beaconUrl).create().subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire first quartile beacons: $e") }
                    )

                fireTelemetryAdBeacon(info, beaconUrl, AdQuartile.Type.FIRST_QUARTILE)
            }
        }
    }

    /**
     * Same pattern, using the midpoint beacons.
     */
    private fun fireAdMidpointBeacons(info: AdInfo) {
        info.ad.analyticsTrackers?.forEach { tracker ->
            tracker.midPointBeacons?.forEach { beaconUrl ->
                Rocket.get(beaconUrl).create().subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire midpoint beacons: $e") }
                    )

                fireTelemetryAdBeacon(info, beaconUrl, AdQuartile.Type.MIDPOINT)
            }
        }
    }

    /**
     * Same pattern, using the third-quartile beacons.
     */
    private fun fireAdThirdQuartileBeacons(info: AdInfo) {
        info.ad.analyticsTrackers?.forEach { tracker ->
            tracker.thirdQuartileBeacons?.forEach { beaconUrl ->
                Rocket.get(beaconUrl).create().subscribeOn(Schedulers.io())
                    .subscribe(
                        {},
                        { e -> Groot.error("Failed to fire third quartile beacons: $e") }
                    )

                fireTelemetryAdBeacon(info, beaconUrl, AdQuartile.Type.THIRD_QUARTILE)
            }
        }
    }

    /**
     * Shared by all five beacon helpers. It sends the break index from currentAdBreak (-1 if
     * unset), the ad index minus one and the quartile type as a string. The ad position is null
     * for interactive ads, as in the progress chain.
     */
    private fun fireTelemetryAdBeacon(info: AdInfo, beaconUrl: String, type: AdQuartile.Type) {
        adEvent.adBeacon(
            currentAdBreak?.index ?: -1,
            info.index - 1,
            info.ad.id,
            info.ad.getAdType(),
            info.ad.format?.value,
            info.ad.renditionId,
            info.ad.assetUrl,
            beaconUrl,
            type.toString(),
            contentPlayer.getCurrentPosition(SECONDS),
            if (info.ad.isInteractive) null else adPlayer.getCurrentPosition(SECONDS)
        )
    }
}
