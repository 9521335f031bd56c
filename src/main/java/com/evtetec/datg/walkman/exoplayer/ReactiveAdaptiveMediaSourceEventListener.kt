/*
 * Turns ExoPlayer adaptive media source load and format callbacks into RxJava streams, with one
 * PublishSubject per callback. Each callback drops all of its arguments and pushes Unit, so
 * subscribers learn only that an event of that kind happened, not which load, track or format it
 * concerned. The matching Observer methods hand out a shared read-only view of each subject.
 * PublishSubject does not replay, so a subscriber sees only the events raised after it subscribes
 * and must subscribe before loading starts if early events matter.
 */
package com.evtetec.datg.walkman.exoplayer

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener
import com.google.android.exoplayer2.upstream.DataSpec
import rx.Observable
import rx.subjects.PublishSubject
import java.io.IOException

/**
 * A ReactiveAdaptiveMediaSourceEventListener adapts an [AdaptiveMediaSourceEventListener] by broadcasting the events in the
 * interface as an RxJava Observable.
 *
 * Use the [ReactiveAdaptiveMediaSourceEventListener] to add listeners to interface methods and then retrieve an Observable that
 * broadcasts the changes of interest.
 */
class ReactiveAdaptiveMediaSourceEventListener : AdaptiveMediaSourceEventListener {
    /**
     * Nothing here ever completes or errors these subjects, so each stream stays open until its
     * subscriber unsubscribes.
     */
    private val downstreamFormatChangedSubject = PublishSubject.create<Unit>()
    private val loadStartedSubject = PublishSubject.create<Unit>()
    private val upstreamDiscardedSubject = PublishSubject.create<Unit>()
    private val loadCanceledSubject = PublishSubject.create<Unit>()
    private val loadCompletedSubject = PublishSubject.create<Unit>()
    private val loadErrorSubject = PublishSubject.create<Unit>()

    override fun onDownstreamFormatChanged(
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaTimeMs: Long) = downstreamFormatChangedSubject.onNext(Unit)

    /**
     * A canceled load is reported here on its own stream, apart from onLoadCompleted and
     * onLoadError.
     */
    override fun onLoadCanceled(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            bytesLoaded: Long) = loadCanceledSubject.onNext(Unit)

    override fun onLoadCompleted(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            bytesLoaded: Long) = loadCompletedSubject.onNext(Unit)

    /**
     * The IOException and the wasCanceled flag are discarded, so subscribers to loadErrorObserver
     * cannot tell what failed or why.
     */
    override fun onLoadError(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            bytesLoaded: Long,
            error: IOException?,
            wasCanceled: Boolean) = loadErrorSubject.onNext(Unit)

    override fun onLoadStarted(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaStartTimeMs: Long,
            mediaEndTimeMs: Long,
            elapsedRealtimeMs: Long) = loadStartedSubject.onNext(Unit)

    /**
     * Only the fact of the discard is emitted; the discarded media time range is lost.
     */
    override fun onUpstreamDiscarded(
            trackType: Int, mediaStartTimeMs: Long, mediaEndTimeMs: Long) = upstreamDiscardedSubject.onNext(Unit)

    /**
     * share() is publish().refCount(), so subscribers of one returned Observable share a single
     * subscription to the subject. Each call builds a new Observable, so that sharing holds only
     * among subscribers of the same instance.
     */
    fun downstreamFormatChangedObserver(): Observable<Unit> = downstreamFormatChangedSubject.share()

    fun loadCanceledObserver(): Observable<Unit> = loadCanceledSubject.share()

    fun loadCompletedObserver(): Observable<Unit> = loadCompletedSubject.share()

    fun loadErrorObserver(): Observable<Unit> = loadErrorSubject.share()

    fun loadStartedObserver(): Observable<Unit> = loadStartedSubject.share()

    fun upstreamDiscardedObserver(): Observable<Unit> = upstreamDiscardedSubject.share()
}
