/*
 * Turns ID3 frames from the player into Rx streams of stream info. Text frame values are split on
 * "_" and pushed into a subject, and switchMap turns each into a Metadata, fetching asset info
 * over HTTP only when the asset id differs from the last finished lookup. PRIV frame owners go out
 * on infoObserver under the PRIV key, and every other frame type is only logged. The three
 * current* fields carry lookup state between frames.
 */
package com.evtetec.datg.walkman.exoplayer.id3frame

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.rocket.DefaultRocketClient
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.model
import com.evtetec.datg.walkman.model.AssetInfo
import com.evtetec.datg.walkman.model.Metadata
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.metadata.id3.ChapterFrame
import com.google.android.exoplayer2.metadata.id3.ChapterTocFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class UplynkId3FrameSource : Id3FrameSource() {

    /**
     * Read by requestAssetInfo to build the URL, so it must be set before that call runs.
     */
    private var currentAssetId: String? = null
    private var currentAssetInfo: AssetInfo? = null
    /**
     * Set only after a lookup emits, so frames arriving mid-lookup still differ from it and start
     * a new lookup.
     */
    private var currentAssetInfoId: String? = null
    private val rocketClient = DefaultRocketClient()
    private val textInformationFrameQueue: PublishSubject<List<String>> = PublishSubject.create()

    override var infoObserver: Observable<Pair<String, String>> = PublishSubject.create()
    /**
     * switchMap drops the previous inner stream when a new frame arrives, so a superseded lookup
     * never reaches its map and never marks its id as finished.
     */
    override var metadataObserver: Observable<Metadata> = textInformationFrameQueue.switchMap {
        val assetId = it[0]
        val rayIndex = it[1]
        // Stays -1 when parsing fails. For example, "1f" gives 31, but "zz" keeps -1.
        var sliceIndex = -1
        try {
            // The slice index is hex-encoded
            sliceIndex = Integer.parseInt(it[2], 16)
        } catch (e: NumberFormatException) {
            Groot.warn(TAG, "Error parsing asset slice index: $e")
        }

        // An asset id whose lookup has not finished triggers a lookup. An id whose lookup finished
        // reuses the cached info, which may be null if its lookup failed.
        if (assetId != currentAssetInfoId) {
            currentAssetId = assetId
            // The lambda runs on subscription, so flatMap then calls requestAssetInfo with
            // currentAssetId set to this frame's id.
            val nudge = { currentAssetId = assetId }
            Observable.fromCallable(nudge)
                    .flatMap { requestAssetInfo() }
                    .map { currentAssetInfoId = assetId; Metadata(assetId, rayIndex, sliceIndex, it) }
        } else { Observable.just(Metadata(assetId, rayIndex, sliceIndex, currentAssetInfo)) }
    }

    init {
        rocketClient.setTimeouts(3000, 3000, 3000)
    }

    /**
     * Errors become a null AssetInfo, so Metadata is still emitted and null is cached for that id.
     * first() ends after one item, and subscribeOn moves the request to the io scheduler.
     */
    private fun requestAssetInfo(): Observable<AssetInfo> {
        val url = "http://content.uplynk.com/player/assetinfo/$currentAssetId.json"

        val request = Rocket.get(url)
                .withClient(rocketClient)
                .create()

        return request.model(AssetInfo::class.java)
                .onErrorResumeNext { Observable.just<AssetInfo>(null) }
                .map { currentAssetInfo = it; currentAssetInfo }
                .first()
                .subscribeOn(Schedulers.io())
    }

    override fun handle(frame: ApicFrame) {
        Groot.debug(TAG, "ApicFrame $frame")
    }

    override fun handle(frame: BinaryFrame) {
        Groot.debug(TAG, "BinaryFrame $frame")
    }

    override fun handle(frame: ChapterFrame) {
        Groot.debug(TAG, "ChapterFrame $frame")
    }

    override fun handle(frame: ChapterTocFrame) {
        Groot.debug(TAG, "ChapterTocFrame $frame")
    }

    override fun handle(frame: CommentFrame) {
        Groot.debug(TAG, "CommentFrame $frame")
    }

    override fun handle(frame: GeobFrame) {
        Groot.debug(TAG, "GeobFrame $frame")
    }

    override fun handle(frame: PrivFrame) {
        Groot.debug(TAG, "PrivFrame $frame")
        (infoObserver as? PublishSubject<Pair<String, String>>)?.onNext(PRIV_FRAME_KEY to frame.owner)
    }

    override fun handle(frame: TextInformationFrame) {
        Groot.debug(TAG, "TextInformationFrame $frame")

        // For example, "abc_2_1f" gives ["abc", "2", "1f"]. Values with fewer than three parts are
        // dropped, and parts after the third are ignored.
        val split = frame.value.split("_")

        if (split.size >= 3) {
            textInformationFrameQueue.onNext(split)
        }
    }

    companion object {
        private const val TAG = "UplynkId3FrameSource"
        private const val PRIV_FRAME_KEY = "PRIV"
    }
}
