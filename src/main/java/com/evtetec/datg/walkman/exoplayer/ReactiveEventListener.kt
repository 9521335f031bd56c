/*
 * Converts ExoPlayer.EventListener callbacks into RxJava streams, one PublishSubject per callback.
 * Unlike the adaptive listener, it keeps the callback arguments, and it packs two-argument
 * callbacks into a Pair in parameter order. For example, onPlayerStateChanged(true, state) emits
 * Pair(true, state). No current value is replayed, so a late subscriber waits for the next change.
 */
package com.evtetec.datg.walkman.exoplayer

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import rx.Observable
import rx.subjects.PublishSubject

/**
 * A ReactiveEventListener adapts an [ExoPlayer.EventListener] by broadcasting the events in the
 * interface as an RxJava Observable.
 *
 * Use the [ReactiveEventListener] to add listeners to interface methods and then retrieve an Observable that
 * broadcasts the changes of interest.
 */
class ReactiveEventListener : ExoPlayer.EventListener {
    private val loadingChangedSubject = PublishSubject.create<Boolean>()
    /**
     * first is playWhenReady and second is the raw Int playbackState, passed through without
     * mapping.
     */
    private val playerStateChangedSubject = PublishSubject.create<Pair<Boolean, Int>>()
    /**
     * Holds the timeline and the manifest, both nullable as the callback delivers them.
     */
    private val timelineChangedSubject = PublishSubject.create<Pair<Timeline?, Any?>>()
    private val tracksChangedSubject = PublishSubject.create<Pair<TrackGroupArray?, TrackSelectionArray?>>()
    private val positionDiscontinuitySubject = PublishSubject.create<Unit>()
    /**
     * The element type is nullable because the callback's error is nullable, so subscribers must
     * handle a null value.
     */
    private val playerErrorSubject = PublishSubject.create<ExoPlaybackException?>()
    private val playbackParametersChangedSubject = PublishSubject.create<PlaybackParameters>()

    override fun onLoadingChanged(isLoading: Boolean) = loadingChangedSubject.onNext(isLoading)

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) =
            playbackParametersChangedSubject.onNext(playbackParameters)

    /**
     * The error goes out as an ordinary onNext rather than onError, so the stream stays alive and
     * can report later errors.
     */
    override fun onPlayerError(error: ExoPlaybackException?) = playerErrorSubject.onNext(error)

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) =
            playerStateChangedSubject.onNext(Pair(playWhenReady, playbackState))

    /**
     * The callback has no arguments, so Unit marks only that it occurred.
     */
    override fun onPositionDiscontinuity() = positionDiscontinuitySubject.onNext(Unit)

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) =
            timelineChangedSubject.onNext(Pair(timeline, manifest))

    override fun onTracksChanged(
            trackGroups: TrackGroupArray?,
            trackSelections: TrackSelectionArray?) =
            tracksChangedSubject.onNext(Pair(trackGroups, trackSelections))

    fun loadingChangedObserver(): Observable<Boolean> = loadingChangedSubject.share()
    /**
     * Unlike most of its siblings, this getter and playerStateChanged lack the Observer suffix.
     */
    fun playbackParametersChanged(): Observable<PlaybackParameters> =
            playbackParametersChangedSubject.share()

    fun playerErrorObserver(): Observable<ExoPlaybackException?> = playerErrorSubject.share()

    fun playerStateChanged(): Observable<Pair<Boolean, Int>> = playerStateChangedSubject.share()

    fun positionDiscontinuityObserver(): Observable<Unit> = positionDiscontinuitySubject.share()

    fun timelineChangedObserver(): Observable<Pair<Timeline?, Any?>> = timelineChangedSubject.share()

    fun tracksChangedObserver(): Observable<Pair<TrackGroupArray?, TrackSelectionArray?>> =
            tracksChangedSubject.share()
}
