/*
 * Wraps an ExoPlayer instance for HLS playback behind the Walkman interface and reports its
 * callbacks as RxJava streams. The reactive listeners receive raw player events, and the private
 * forwarders set up on the first prepare push them into the PublishSubjects that the public
 * observer methods share. The call order is setDataSource, then prepare, which plays on the first
 * READY state; looping repeats that pair each time completion fires. Caption state, style and the
 * subtitle view are stored together so whichever one is set later is applied to the others.
 */
package com.evtetec.datg.walkman.exoplayer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.walkman.Walkman
import com.evtetec.datg.walkman.WalkmanException
import com.evtetec.datg.walkman.exoplayer.id3frame.Id3FrameSource
import com.evtetec.datg.walkman.model.CaptionStyle
import com.evtetec.datg.walkman.model.StallingEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer.STATE_BUFFERING
import com.google.android.exoplayer2.ExoPlayer.STATE_ENDED
import com.google.android.exoplayer2.ExoPlayer.STATE_READY
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.CaptionStyleCompat
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

private const val LOG_TAG = "UplynkPlayer"

class ExoPlayer(val context: Context, val id3FrameSource: Id3FrameSource) : Walkman {
    private val bandwidthMeter = DefaultBandwidthMeter()
    /**
     * The arguments, in library order, are the meter, a maximum initial bitrate of 8,400,000 bps,
     * 10 s of buffer before switching up, 25 s before switching down, 25 s of media kept after a
     * discard, and use of 75% of measured bandwidth.
     */
    private val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter, MAX_1080_BITRATE,
            10000,
            25000,
            25000,
            0.75f)
    private val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
    /**
     * HlsMediaSource uses this handler to deliver load events to the adaptive listener, so those
     * events arrive on the main thread.
     */
    private val handler = Handler(context.mainLooper)
    private val player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)

    private val videoListener = ReactiveVideoListener()
    private val eventListener = ReactiveEventListener()
    private val adaptiveMediaSourceEventListener = ReactiveAdaptiveMediaSourceEventListener()

    /**
     * The path is kept so looping can rebuild a fresh media source from it.
     */
    private var dataSource: String? = null
    /**
     * Calling prepare before setDataSource reads this uninitialized and throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaSource: MediaSource
    private var subtitleView: SubtitleView? = null
    private var isLooping = false
    /**
     * Set on BUFFERING and cleared on READY, so a stall-ended event is sent only after a buffering
     * state came first.
     */
    private var buffering = false
    private var captionStyle: CaptionStyle? = null
    private var captionsEnabled = false
    private var hasCaptions = false
    /**
     * Guards prepareSubscriptions so the forwarders are registered once per instance.
     */
    private var prepared = false
    private var keepScreenOn = true
    private var surfaceHolder: SurfaceHolder? = null
    private var loopingSubscription: Subscription? = null
    /**
     * These subjects are hot: a subscriber only sees events sent after it subscribes, and nothing
     * is replayed.
     */
    private val prepareObserver: PublishSubject<Walkman> = PublishSubject.create()
    private val bufferingObserver: PublishSubject<Int> = PublishSubject.create()
    private val errorObserver: PublishSubject<WalkmanException> = PublishSubject.create()
    private val seekObserver: PublishSubject<Walkman> = PublishSubject.create()
    private val videoSizeObserver: PublishSubject<Pair<Int, Int>> = PublishSubject.create()
    private val completionObserver: PublishSubject<Walkman> = PublishSubject.create()
    private val stallingObserver: PublishSubject<StallingEvent> = PublishSubject.create()
    /**
     * Holds every internal forwarder and the looping subscription so release can cancel them all
     * at once.
     */
    private val compositeSubscription: CompositeSubscription = CompositeSubscription()

    companion object {
        const val MAX_1080_BITRATE = 8400000

        // Maps the ExoPlayer error type to a WalkmanException; a source error gets code -1004,
        // while renderer, unexpected and any other type get code 1, with the original exception
        // kept as the cause.
        private fun translateError(exoPlaybackException: ExoPlaybackException): WalkmanException {
            return when (exoPlaybackException.type) {
                ExoPlaybackException.TYPE_SOURCE -> WalkmanException(
                        "Source error",
                        exoPlaybackException,
                        -1004,
                        component = Component.WALKMAN,
                        element = Element.PLAYBACK,
                        errorCode = ErrorCode.DEFAULT)
                ExoPlaybackException.TYPE_UNEXPECTED -> WalkmanException(
                        "Unexpected error",
                        exoPlaybackException,
                        1,
                        component = Component.WALKMAN,
                        element = Element.PLAYBACK,
                        errorCode = ErrorCode.DEFAULT)
                ExoPlaybackException.TYPE_RENDERER -> WalkmanException(
                        "Renderer error",
                        exoPlaybackException,
                        1,
                        component = Component.WALKMAN,
                        element = Element.PLAYBACK,
                        errorCode = ErrorCode.DEFAULT)
                else -> WalkmanException(
                        "Media Error Unknown",
                        exoPlaybackException,
                        1,
                        component = Component.WALKMAN,
                        element = Element.PLAYBACK,
                        errorCode = ErrorCode.DEFAULT)
            }
        }
    }

    /**
     * Listeners and outputs are attached once, at construction, and stay attached until release.
     */
    init {
        player.setVideoListener(videoListener)
        player.addListener(eventListener)
        // Forward every ID3 frame of the timed metadata to the frame source
        player.setMetadataOutput {
            // Walks indices 0 through length minus 1; only Id3Frame entries are passed on, so
            // other metadata entries and empty metadata produce no calls.
            metadata -> (0..metadata.length() - 1).map { metadata.get(it) }.filterIsInstance<Id3Frame>().forEach {
                id3FrameSource.handle(it)
            }
        }
        // Cues are recorded even while captions are disabled, but they are drawn only when
        // enabled; any non-null cue list, including an empty one, marks the stream as having
        // captions.
        player.setTextOutput {
            cues -> run {
            hasCaptions = cues != null
            if (captionsEnabled) {
                subtitleView?.setCues(cues)
            }
        } }
    }

    /**
     * Each chain uses map purely for its side effect and subscribes with no observer, so the
     * subjects are fed as soon as the listeners emit.
     */
    private fun prepareSubscriptions() {
        compositeSubscription.add(videoListener.videoSizeChangedObserver()
                .map {
                    videoSizeObserver.onNext(it)
                }
                .subscribe())
        compositeSubscription.add(eventListener.playerErrorObserver()
                .map {
                    it?.let {
                        errorObserver.onNext(translateError(it))
                    }
                }
                .subscribe())
        // The second value of the pair is the playback state.
        compositeSubscription.add(eventListener.playerStateChanged()
                .map {
                    when (it.second) {
                        STATE_BUFFERING -> {
                            buffering = true
                            // A stall is reported only while playback is requested, so buffering
                            // during the initial load while paused is not a stall.
                            if (player.playWhenReady) {
                                stallingObserver.onNext(StallingEvent.STARTED)
                            }
                        }
                        STATE_READY -> {
                            if (player.playWhenReady && buffering) {
                                stallingObserver.onNext(StallingEvent.ENDED)
                            }
                            buffering = false
                            // Emitted on every READY, including after seeks; prepare takes only
                            // the first one after it subscribes.
                            prepareObserver.onNext(this)
                        }
                        STATE_ENDED -> {
                            // Completion feeds the looping subscription set up in setLooping.
                            completionObserver.onNext(this)
                        }
                        else -> {
                        }
                    }
                }
                .subscribe())
        val loadCompletedObserver = adaptiveMediaSourceEventListener.loadCompletedObserver()
        compositeSubscription.add(loadCompletedObserver
                .map {
                    // Sent once per completed load, as the player's current buffered percentage
                    // from 0 to 100.
                    bufferingObserver.onNext(player.bufferedPercentage)
                }
                .subscribe())
    }

    private fun updateSurfaceScreenOn() {
        if (surfaceHolder != null) {
            surfaceHolder?.setKeepScreenOn(keepScreenOn)
        }
    }

    override fun bufferingUpdateObserver(): Observable<Int> {
        return bufferingObserver.share()
    }

    override fun completionObserver(): Observable<Walkman> {
        return completionObserver.share()
    }

    override fun errorObserver(): Observable<WalkmanException> {
        return errorObserver.share()
    }

    /**
     * Converts the millisecond position and truncates; for example 90,500 ms in SECONDS gives 90.
     */
    override fun getCurrentPosition(timeUnit: TimeUnit): Int {
        if (timeUnit == TimeUnit.MILLISECONDS) {
            return player.currentPosition.toInt()
        } else {
            return timeUnit.convert(player.currentPosition, TimeUnit.MILLISECONDS).toInt()
        }

    }

    override fun getDuration(): Int {
        return player.duration.toInt()
    }

    // Bitrate of the current selection in kbps, -1 when unknown
    override fun getStreamQuality(): Int {
        // For example a 4,096,000 bps selection gives 4,000; a missing selection falls back to
        // -1024, which divides to -1.
        return (player.currentTrackSelections?.get(0)?.selectedFormat?.bitrate?:-1024) / 1024
    }

    override fun getVideoHeight(): Int {
        return player.videoFormat?.height ?: 0
    }

    override fun getVideoWidth(): Int {
        return player.videoFormat?.width ?: 0
    }

    override fun hasCaptions(): Boolean {
        return hasCaptions
    }

    override fun infoObserver(): Observable<Pair<String, String>> {
        return id3FrameSource.infoObserver.share()
    }

    override fun isLooping(): Boolean {
        return isLooping
    }

    override fun isPlaying(): Boolean {
        // Reports the requested state, so it stays true while the player is buffering.
        return player.playWhenReady
    }

    override fun metadataObserver(): Observable<com.evtetec.datg.walkman.model.Metadata> {
        return id3FrameSource.metadataObserver.share()
    }

    override fun pause() {
        player.playWhenReady = false
    }

    /**
     * The internal subscriptions are added only on the first prepare call, so a later
     * prepare (such as a looping restart) does not register a second set of forwarders.
     */
    override fun prepare(): Observable<Walkman> {
        // Nothing runs until the returned Observable is subscribed; the callable then prepares the
        // player and the chain waits on the prepare subject.
        return Observable.fromCallable {
            if (!prepared) {
                prepareSubscriptions()
                prepared = true
            }
            player.prepare(mediaSource)
        }
                .flatMap {
                    prepareObserver
                }
                .first()
                .map {
                    prepared = true
                    // Playback starts automatically once ready, so callers need not call start
                    // themselves.
                    start()
                    this
                }
    }

    override fun release() {
        // Forwarders are cancelled before the player is released so no events reach the subjects
        // during teardown.
        compositeSubscription.unsubscribe()
        player.removeListener(eventListener)
        player.release()
        surfaceHolder = null
    }

    override fun reset() {

    }

    override fun seekObserver(): Observable<Walkman> {
        return seekObserver.share()
    }

    override fun seekTo(millis: Int) {
        player.seekTo(millis.toLong())
        // The seek event is emitted right after the seek is requested, not when the player
        // finishes it.
        seekObserver.onNext(this)
    }

    override fun seekToObserver(millis: Int): Observable<Walkman> {
        // Lazy like prepare: the seek is requested only when the result is subscribed, then the
        // seek event is sent.
        return Observable.fromCallable {
            player.seekTo(millis.toLong())
        }.first()
                .map {
                    seekObserver.onNext(this)
                    this
                }
    }

    override fun setCaptionLayout(layout: View?) {
        if (layout is SubtitleView) {
            subtitleView = layout
            // A newly supplied view receives the stored enabled flag and style, so these may be
            // set before or after the layout.
            setCaptionsEnabled(captionsEnabled)
            captionStyle?.let {
                setCaptionStyle(it)
            }
        } else {
            Groot.error(LOG_TAG, "Caption Layout must be a SubtitleView")
        }
    }

    override fun setCaptionPreviewText(row: Int, column: Int, text: String?) {
        val cue = Cue(text)
        subtitleView?.setCues(listOf(cue))
    }

    override fun setCaptionStyle(style: CaptionStyle) {
        captionStyle = style
        // UNIFORM has no separate edge mapping here and is drawn the same as NONE.
        val edgeType: Int = when(style.edgeType) {
            CaptionStyle.EdgeType.NONE,
            CaptionStyle.EdgeType.UNIFORM -> CaptionStyleCompat.EDGE_TYPE_NONE
            CaptionStyle.EdgeType.DROP_SHADOW -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
            CaptionStyle.EdgeType.RAISED -> CaptionStyleCompat.EDGE_TYPE_RAISED
            CaptionStyle.EdgeType.DEPRESSED -> CaptionStyleCompat.EDGE_TYPE_DEPRESSED
        }
        val styleCompat = CaptionStyleCompat(
                style.textColor,
                style.backgroundColor,
                style.windowColor,
                CaptionStyleCompat.DEFAULT.edgeColor,
                edgeType,
                style.typeface)

        subtitleView?.setStyle(styleCompat)
        // For example a text size of 150 gives 1.5 × 0.0533 ≈ 0.080 of the view height.
        val scale = style.textSize / 100f
        // Text size is a percentage of the default fractional caption size
        subtitleView?.setFractionalTextSize(scale * 0.0533f)
    }

    override fun setCaptionsEnabled(enabled: Boolean) {
        captionsEnabled = enabled
        subtitleView?.setEnabled(captionsEnabled)
        if (!captionsEnabled) {
            // Clearing the cues removes text already on screen, since the text output stops
            // updating a disabled view.
            subtitleView?.setCues(emptyList<Cue>())
        }
    }

    override fun setDataSource(path: String) {
        dataSource = path
        // The third HlsMediaSource argument is the minimum retry count for loads, and the handler
        // and listener route load events into the buffering stream.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context, Rocket.getDefaultUserAgent())
        mediaSource = HlsMediaSource(Uri.parse(path), dataSourceFactory, 3, handler, adaptiveMediaSourceEventListener)
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        // Passing null detaches the video surface from the player.
        player.setVideoSurfaceHolder(holder)
        surfaceHolder = holder
        updateSurfaceScreenOn()
    }

    override fun setLooping(looping: Boolean) {
        if (looping) {
            // Only one looping subscription exists at a time; turning looping on again after
            // turning it off creates a new one.
            if (!isLooping) {
                loopingSubscription = completionObserver()
                        .flatMap {
                            // On each completion the media source is rebuilt from the stored path
                            // and prepared, and prepare restarts playback; with no path set the !!
                            // throws.
                            setDataSource(dataSource!!)
                            prepare()
                        }.subscribe()
                compositeSubscription.add(loopingSubscription)
            }
        } else {
            loopingSubscription?.unsubscribe()
        }
        isLooping = looping
    }

    override fun setScreenOnWhilePlaying(screenOn: Boolean) {
        keepScreenOn = screenOn
        updateSurfaceScreenOn()
    }

    override fun setStreamQuality(maxKbps: Int) {
        Groot.info("setStreamQuality $maxKbps")
    }

    override fun setVideoScalingMode(mode: Int) {
        player.videoScalingMode = mode
    }

    override fun setVolume(left: Float, right: Float) {
        // The player has one volume, so the two channels are averaged; left 1.0 and right 0.0 give
        // 0.5.
        player.volume = (left + right) / 2
    }

    override fun stallingObserver(): Observable<StallingEvent> {
        return stallingObserver.share()
    }

    override fun start() {
        player.playWhenReady = true
    }

    override fun stop() {
        // Unlike pause, this stops the player itself rather than only clearing the play request.
        player.stop()
    }

    override fun videoSizeChangedObserver(): Observable<Pair<Int, Int>> {
        return videoSizeObserver.share()
    }
}
