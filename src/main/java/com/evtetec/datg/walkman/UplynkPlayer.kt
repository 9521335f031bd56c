/*
 * Wraps one Uplynk MediaPlayer behind the Walkman interface, passing playback commands straight
 * through and turning the player's listener callbacks into Rx streams. Callbacks registered in
 * init feed PublishSubjects, which deliver only to subscribers already attached when an event
 * fires. Errors are translated into WalkmanException before they are emitted. Two local fields
 * change what getDuration and getCurrentPosition return: the duration cached when prepare() emits,
 * and a completion flag set through completionObserver() and cleared by prepare and seeking.
 */
package com.evtetec.datg.walkman

import android.view.SurfaceHolder
import android.view.View
import android.widget.RelativeLayout

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.walkman.model.AssetInfo
import com.evtetec.datg.walkman.model.CaptionStyle
import com.evtetec.datg.walkman.model.Metadata
import com.evtetec.datg.walkman.model.StallingEvent
import com.uplynk.media.MediaPlayer

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.subjects.PublishSubject

class UplynkPlayer : Walkman {
    companion object {
        // Maps Uplynk player error codes to Walkman errors
        private fun translateError(what: Int, extra: Int): WalkmanException = when(what) {
            // Uplynk's timeout becomes Walkman.MEDIA_ERROR_TIMEOUT with ErrorCode.TIMEOUT. Every
            // branch keeps extra unchanged and tags Component.WALKMAN and Element.PLAYBACK.
            MediaPlayer.MEDIA_ERROR_TIMEOUT -> WalkmanException("Media Error Timeout", cause = null, what = Walkman.MEDIA_ERROR_TIMEOUT, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.TIMEOUT)
            // The reported what is not always the incoming code. Uplynk's MEDIA_ERROR_TIMEOUT,
            // _UNSUPPORTED_FORMAT, _BAD_REQUEST, _CONNECT, _NOT_FOUND and _MALFORMED become Walkman
            // constants, 110 and MEDIA_ERROR_NOT_AUTHORIZED are rewritten below, and other codes
            // keep their value.
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> WalkmanException("Media Error Unknown", cause = null, what = what, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.DEFAULT)
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> WalkmanException("Media Error Server Died", cause = null, what = what, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.INTERNAL_SERVER_ERROR)
            // Reported with what = MEDIA_ERROR_SERVER_DIED, the same as a server-died error, so
            // only the message tells the two apart.
            110 -> WalkmanException("Media Error Unknown Server Error", cause = null, what = MediaPlayer.MEDIA_ERROR_SERVER_DIED, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.INTERNAL_SERVER_ERROR)
            // Code 200 keeps what = 200 but is grouped with the unsupported-format case under
            // ErrorCode.UNSUPPORTED_MEDIA_TYPE.
            200 -> WalkmanException("Media Error Not Valid For Progressive Playback", cause = null, what = what, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.UNSUPPORTED_MEDIA_TYPE)
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED_FORMAT -> WalkmanException("Media Error Unsupported Format", cause = null, what = Walkman.MEDIA_ERROR_UNSUPPORTED, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.UNSUPPORTED_MEDIA_TYPE)
            // Bad request, connect and not found all collapse to Walkman.MEDIA_ERROR_IO. Only the
            // message and errorCode (BAD_REQUEST, DEFAULT, NOT_FOUND) separate them.
            MediaPlayer.MEDIA_ERROR_BAD_REQUEST -> WalkmanException("Media Error Bad Request", cause = null, what = Walkman.MEDIA_ERROR_IO, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.BAD_REQUEST)
            MediaPlayer.MEDIA_ERROR_CONNECT -> WalkmanException("Media Error Connect Error", cause = null, what = Walkman.MEDIA_ERROR_IO, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.DEFAULT)
            MediaPlayer.MEDIA_ERROR_NOT_FOUND -> WalkmanException("Media Error Not Found", cause = null, what = Walkman.MEDIA_ERROR_IO, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.NOT_FOUND)
            // Reported with what = MEDIA_ERROR_UNKNOWN, the same as an unknown error; the message
            // and errorCode set it apart.
            MediaPlayer.MEDIA_ERROR_NOT_AUTHORIZED -> WalkmanException("Media Error Not Authorized", cause = null, what = MediaPlayer.MEDIA_ERROR_UNKNOWN, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.UNAUTHORIZED)
            // Malformed data also maps to MEDIA_ERROR_IO with ErrorCode.DEFAULT, so it matches the
            // connect case except for the message.
            MediaPlayer.MEDIA_ERROR_MALFORMED -> WalkmanException("Media Error Malformed Data From Server", cause = null, what = Walkman.MEDIA_ERROR_IO, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.DEFAULT)
            else -> WalkmanException("Media Error Unknown", cause = null, what = what, extra = extra, component = Component.WALKMAN, element = Element.PLAYBACK, errorCode = ErrorCode.DEFAULT)
        }
    }

    /**
     * Created once per UplynkPlayer and never replaced, so reset() and release() act on this same
     * instance.
     */
    private val player = MediaPlayer()
    /**
     * Stays 0 until a subscription to prepare() receives the prepared event. getDuration() returns
     * it, and so does getCurrentPosition() after completion.
     */
    private var videoDuration: Int = 0
    /**
     * Set only inside completionObserver()'s map, so it turns true only when some subscriber of
     * that stream receives a completion. prepare(), seekTo() and seekToObserver() set it back to
     * false.
     */
    private var isCompleted: Boolean = false
    /**
     * Each subject is hot: events fired by the player before anyone subscribes are dropped, not
     * replayed.
     */
    private val completionObserver = PublishSubject.create<Walkman>()
    private val bufferingObserver = PublishSubject.create<Int>()
    private val errorObserver = PublishSubject.create<WalkmanException>()
    private val infoObserver = PublishSubject.create<Pair<String, String>>()
    private val metadataObserver = PublishSubject.create<Metadata>()
    private val stallingObserver = PublishSubject.create<StallingEvent>()
    private val seekObserver = PublishSubject.create<Walkman>()
    private val videoSizeObserver = PublishSubject.create<Pair<Int, Int>>()

    init {
        // Every percent goes to bufferingObserver, and only exactly 0 and exactly 100 also emit a
        // stalling event. For updates 0, 45, 100, stalling subscribers see STARTED then ENDED,
        // with nothing for 45.
        player.setOnBufferingUpdateListener { _, percent ->
            bufferingObserver.onNext(percent)
            when(percent) {
                0 -> stallingObserver.onNext(StallingEvent.STARTED)
                100 -> stallingObserver.onNext(StallingEvent.ENDED)
            }
        }
        // Every code, known or not, is turned into one WalkmanException, and the listener returns
        // true.
        player.setOnErrorListener { _, what, extra ->
            errorObserver.onNext(translateError(what, extra))
            true
        }
        // Both integers are sent as decimal strings; for example, what 3 and extra 0 become ("3",
        // "0").
        player.setOnInfoListener { _, what, extra ->
            infoObserver.onNext(what.toString() to extra.toString())
            true
        }
        player.setOnSeekCompleteListener {
            // seekObserver() and seekToObserver() both consume this one stream.
            seekObserver.onNext(this)
        }
        player.setOnVideoSizeChangedListener { _, width, height ->
            videoSizeObserver.onNext(width to height)
        }
        player.setOnCompletionListener {
            // Emits this UplynkPlayer rather than the Uplynk player, so subscribers get the
            // Walkman wrapper.
            completionObserver.onNext(this)
        }
        // ID3 tags go onto the same infoObserver stream as raw key/value pairs, so a subscriber
        // cannot tell them apart from info codes by type.
        player.setOnID3MetadataListener { mediaPlayer, uplynkID3 ->
            infoObserver.onNext(uplynkID3.key to uplynkID3.value)
            true
        }
        // Emits only when both the metadata and its assetInfo are non-null; otherwise the callback
        // drops the event and still returns true.
        player.setOnUplynkMetadataListener { mediaPlayer, metadata ->
            metadata?.let {
                it.assetInfo?.let {
                    // Inside this block, it is the assetInfo, so the other fields are read from
                    // the outer metadata.
                    val data = Metadata(
                        assetId = metadata.assetID,
                        ray = metadata.ray,
                        sliceIndex = metadata.sliceNumber,
                        assetInfo = AssetInfo(assetInfo = it)
                    )
                    metadataObserver.onNext(data)
                }
            }
            true
        }
    }

    override fun bufferingUpdateObserver(): Observable<Int> {
        return bufferingObserver
    }

    /**
     * The map runs once per subscriber per completion, so isCompleted flips only if at least one
     * subscription exists when playback completes.
     */
    override fun completionObserver(): Observable<Walkman> = completionObserver.map {
        isCompleted = true
        it
    }

    override fun errorObserver(): Observable<WalkmanException> = errorObserver

    override fun getCurrentPosition(timeUnit: TimeUnit): Int {
        // After completion, the cached duration is returned instead of the player's position, so
        // callers see the end point until a prepare or seek clears the flag.
        val currentPosition = if (isCompleted) {
            videoDuration
        } else {
            player.currentPosition
        }

        if (timeUnit == TimeUnit.MILLISECONDS) {
            return currentPosition
        }

        // Converts from milliseconds and truncates toward zero; for example, 90500 ms in SECONDS
        // gives 90.
        return timeUnit.convert(currentPosition.toLong(), TimeUnit.MILLISECONDS).toInt()
    }

    override fun getDuration(): Int = videoDuration

    /**
     * Integer division drops the remainder; for example, a playbackBitrate of 3000000 gives 2929.
     */
    override fun getStreamQuality(): Int = player.playbackBitrate / 1024

    override fun getVideoHeight(): Int = player.videoHeight

    override fun getVideoWidth(): Int = player.videoWidth

    override fun hasCaptions(): Boolean = player.hasCaptions()

    override fun infoObserver(): Observable<Pair<String, String>> = infoObserver

    /**
     * Always false, since setLooping() does nothing.
     */
    override fun isLooping(): Boolean = false

    override fun isPlaying(): Boolean = player.isPlaying

    override fun metadataObserver(): Observable<Metadata> = metadataObserver

    override fun pause() {
        player.pause()
    }

    /**
     * Each call builds a fresh subject and replaces the prepared listener, so only the subject
     * from the latest prepare() call receives the event.
     */
    override fun prepare(): Observable<Walkman> {
        val prepareSubject = PublishSubject.create<Walkman>()

        player.setOnPreparedListener { prepareSubject.onNext(this) }

        return prepareSubject
                .first()
                .doOnSubscribe {
                    // prepareAsync runs when the result is subscribed, not when prepare() is
                    // called. Each subscription starts another prepare, and without a subscription
                    // the player is never prepared here.
                    player.prepareAsync()
                }
                .map {
                    // Clearing the flag and caching the duration here is what keeps getDuration()
                    // and getCurrentPosition() correct for the new source.
                    isCompleted = false
                    videoDuration = player.duration
                    it
                }
    }

    override fun release() {
        player.release()
    }

    override fun reset() {
        player.reset()
    }

    override fun seekObserver(): Observable<Walkman> {
        return seekObserver
    }

    override fun seekTo(millis: Int) {
        player.seekTo(millis)
        // Cleared at once, so getCurrentPosition() reads the live position again even before the
        // seek completes.
        isCompleted = false
    }

    override fun seekToObserver(millis: Int): Observable<Walkman> {
        // Takes the next seek completion from the shared seekObserver, whichever seek caused it.
        // The seek is issued only on subscribe, and isCompleted is cleared only once that
        // completion arrives.
        return seekObserver
                .first()
                .doOnSubscribe {
                    player.seekTo(millis)
                }
                .map {
                    isCompleted = false
                    it
                }
    }

    override fun setCaptionLayout(layout: View?) {
        // A null layout passes the `is RelativeLayout?` test and is forwarded as null. Any other
        // View type is only logged, and no container call is made.
        if ((layout is RelativeLayout?) ?: true) {
            player.setCaptionLayoutContainer(layout as RelativeLayout?)
        } else {
            Groot.error("UplynkPlayer", "Caption Layout must be a RelativeLayout")
        }
    }

    override fun setCaptionPreviewText(row: Int, column: Int, text: String?) {
        player.setCaptionPreviewText(row, column, text)
    }

    override fun setCaptionStyle(style: CaptionStyle) {
        // Fully qualified to keep the Uplynk type apart from the model CaptionStyle parameter.
        val captionStyle = com.uplynk.media.CaptionStyle().apply {
            textColor = style.textColor
            textSize = style.textSize
            // Passes the enum's declaration index, so reordering the edgeType enum constants
            // changes the value the player receives.
            edgeType = style.edgeType.ordinal
            typeface = style.typeface
            backgroundColor = style.backgroundColor
            windowColor = style.windowColor
        }

        player.setCaptionStyle(captionStyle)
    }

    override fun setCaptionsEnabled(enabled: Boolean) {
        player.setCaptionsEnabled(enabled)
    }

    override fun setDataSource(path: String) {
        player.setDataSource(path)
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        player.setDisplay(holder)
    }

    /**
     * Ignored, which is why isLooping() always reports false.
     */
    override fun setLooping(looping: Boolean) {
        // No-op
    }

    override fun setScreenOnWhilePlaying(screenOn: Boolean) {
        player.setScreenOnWhilePlaying(screenOn)
    }

    override fun setStreamQuality(maxKbps: Int) {
        // maxKbps is forwarded unchanged to setMaxBitrate.
        player.setMaxBitrate(maxKbps)
    }

    override fun setVideoScalingMode(mode: Int) {
        // No-op
    }

    override fun setVolume(left: Float, right: Float) {
        player.setVolume(left, right)
    }

    override fun stallingObserver(): Observable<StallingEvent> {
        return stallingObserver
    }

    override fun start() {
        player.start()
    }

    override fun stop() {
        player.stop()
    }

    override fun videoSizeChangedObserver(): Observable<Pair<Int, Int>> = videoSizeObserver
}
