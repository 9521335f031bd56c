package com.evtetec.datg.walkman.exoplayer

import com.google.android.exoplayer2.SimpleExoPlayer
import rx.Observable
import rx.subjects.PublishSubject

/**
 * A ReactiveVideoListener adapts a [SimpleExoPlayer.VideoListener] by broadcasting the events in the
 * interface as an RxJava Observable.
 *
 * Use the [ReactiveVideoListener] to add listeners to interface methods and then retrieve an Observable that
 * broadcasts the changes of interest.
 */
class ReactiveVideoListener : SimpleExoPlayer.VideoListener {
    private val renderedFirstFrameSubject = PublishSubject.create<Unit>()
    /**
     * Holds only (width, height). Rotation and pixel aspect ratio from the callback are dropped,
     * so consumers get the size exactly as reported.
     */
    private val videoSizeChangedSubject = PublishSubject.create<Pair<Int, Int>>()

    /**
     * Fires once per call with no replay, so a subscriber attached after the first frame never
     * sees it.
     */
    override fun onRenderedFirstFrame(): Unit = renderedFirstFrameSubject.onNext(Unit)

    override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float) = videoSizeChangedSubject.onNext(Pair(width, height))

    fun renderedFirstFramObserver(): Observable<Unit> = renderedFirstFrameSubject.share()

    fun videoSizeChangedObserver(): Observable<Pair<Int, Int>> = videoSizeChangedSubject.share()
}
