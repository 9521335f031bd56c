/*
 * Records ad playback telemetry for one video under the "ad_event" log name at LOW priority. The
 * constructor stores the transaction, the ad approach and the video, show and collection ids once
 * as the instance's defaults. Each method then builds a fresh EventProperties holding an
 * event_type plus the details of that moment, and hands it to the inherited track. Methods about a
 * single ad (beacon, click, start, end, pause, skip) carry the pod index, ad index and creative
 * fields. The pod, progress, resume, stop and stalling calls carry only positions. No method
 * checks the order in which it is called.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

/**
 * transactionId, showId and collectionId may be null and are stored as given; videoId and
 * adApproach are required.
 */
class AdEvent(
    transactionId: String?,
    adApproach: AdApproach,
    videoId: String,
    showId: String?,
    collectionId: String?,
) : TelemetryLogEvent("ad_event", TelemetryEvent.Priority.LOW) {

    /**
     * Used in place of ad_type whenever a caller passes null, so that key always gets a non-null
     * value in the per-ad events.
     */
    companion object {
        const val BLANK_AD_TYPE = "blank"
    }

    /**
     * Built once at construction and assigned to the inherited defaults. The event methods below
     * never repeat these keys, so they come only from here. adApproach is stored by its value
     * string, so SERVER becomes "server-side".
     */
    init {
        defaults = (EventProperties().apply {
            put("datg_ad_transaction_id", transactionId)
            put("ad_approach", adApproach.value)
            put("video_id", videoId)
            put("show_id", showId)
            put("collection_id", collectionId)
        })
    }

    /**
     * The value string, not the enum name, is what goes into ad_approach.
     */
    enum class AdApproach(val value: String) {
        CLIENT("client-side"),
        SERVER("server-side"),
    }

    /**
     * Reports a fired ad beacon. beaconURL and beaconType are required and are the only fields
     * here that the other per-ad events lack. Keys are renamed on the way: podIndex goes to
     * ad_pod, adIndex to ad_position and adFormat to creative_type.
     */
    fun adBeacon(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        beaconURL: String,
        beaconType: String,
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_beacon")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                // Only null is replaced: a null adType gives "blank", while a non-null string is
                // sent unchanged.
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("beacon_url", beaconURL)
                put("beacon_type", beaconType)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * Carries only video_position and bitrate, with no pod or ad index, so its own fields can't
     * tie it to a single ad.
     */
    fun adBitrateUpdate(
        videoPosition: Int,
        bitrate: Double,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_bitrate_update")
                put("video_position", videoPosition)
                put("bitrate", bitrate)
            }
        )
    }

    /**
     * Same ad fields as adBeacon without the beacon URL and type; adProgressPosition may be null.
     */
    fun adClick(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_click")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * Unlike adStart it sends bitrate. It has no ad_progress_position, and assetSize may be null.
     */
    fun adEnd(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        bitrate: Double,
        assetSize: Int?,
        videoPosition: Int,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_end")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("bitrate", bitrate)
                put("asset_size", assetSize)
            }
        )
    }

    /**
     * Sends the per-ad fields plus asset_size and ad_progress_position, both nullable. Unlike
     * adResume, it also names the pod and the ad.
     */
    fun adPause(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        assetSize: Int?,
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_pause")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("asset_size", assetSize)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * Pairs with adPodStart through the shared ad_pod key; the end event sends no ad_count or
     * group_type.
     */
    fun adPodEnd(
        podIndex: Int,
        videoPosition: Int,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_pod_end")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
            }
        )
    }

    /**
     * adCount and groupType are nullable and are stored as given under ad_count and group_type.
     */
    fun adPodStart(
        podIndex: Int,
        adCount: Int?,
        groupType: String?,
        videoPosition: Int,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_pod_start")
                put("ad_pod", podIndex)
                put("ad_count", adCount)
                put("group_type", groupType)
                put("video_position", videoPosition)
            }
        )
    }

    /**
     * adProgress, adResume, adStop and the two stalling methods all send just video_position and
     * ad_progress_position, and differ only in event_type.
     */
    fun adProgress(
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_progress")
                put("video_position", videoPosition)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    fun adResume(
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_resume")
                put("video_position", videoPosition)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    fun adSkip(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_skip")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * The event_type here is "stalling_ended", without the ad_ prefix the other methods use. The
     * ad context comes only from the ad_event log name and the instance's defaults.
     */
    fun adStallingEnd(
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "stalling_ended")
                put("video_position", videoPosition)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * Sends "stalling_started", following adStallingEnd's naming rather than the ad_ prefix.
     */
    fun adStallingStart(
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "stalling_started")
                put("video_position", videoPosition)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }

    /**
     * The only method that sends duration, a required Int, next to the nullable asset_size.
     */
    fun adStart(
        podIndex: Int,
        adIndex: Int,
        creativeId: String?,
        adType: String?,
        adFormat: String?,
        renditionId: String?,
        asset: String?,
        duration: Int,
        assetSize: Int?,
        videoPosition: Int,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_start")
                put("ad_pod", podIndex)
                put("video_position", videoPosition)
                put("ad_position", adIndex)
                put("creative_id", creativeId)
                put("ad_type", adType ?: BLANK_AD_TYPE)
                put("creative_type", adFormat)
                put("rendition_id", renditionId)
                put("asset", asset)
                put("duration", duration)
                put("asset_size", assetSize)
            }
        )
    }

    /**
     * Sends the same two position fields as adResume and adProgress, tagged "ad_stop".
     */
    fun adStop(
        videoPosition: Int,
        adProgressPosition: Int?,
    ) {
        track(
            EventProperties().apply {
                put("event_type", "ad_stop")
                put("video_position", videoPosition)
                put("ad_progress_position", adProgressPosition)
            }
        )
    }
}
