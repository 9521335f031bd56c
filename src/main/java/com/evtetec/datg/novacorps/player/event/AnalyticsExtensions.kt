/*
 * Extension operators that report player telemetry as a side effect of Rx streams. Two builders
 * create a VideoEvent from a channel or a video, and the other functions call that event's methods
 * as items or errors pass through. Most operators return each item unchanged. A null VideoEvent
 * turns reporting off, and the stream still flows.
 */
package com.evtetec.datg.novacorps.player.event

import com.evtetec.datg.groot.telemetry.ErrorEvent
import com.evtetec.datg.groot.telemetry.VideoEvent
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.pluto.model.Channel
import com.evtetec.datg.nebula.pluto.model.Video
import com.evtetec.datg.novacorps.player.PlayerCreationException
import com.evtetec.datg.novacorps.player.factory.MediaPlayer
import com.evtetec.datg.walkman.WalkmanException
import com.evtetec.datg.walkman.model.StallingEvent
import kotlin.Pair
import rx.Observable

/**
 * Channel events pass true as the third argument and take the legacy id from the configured brand,
 * which is null when no brand is set.
 */
fun VideoEventFromChannel(channel: Channel): VideoEvent {
    return VideoEvent(channel.id, VideoEvent.AccessLevel.fromInt(channel.accessLevel.toInt()), true,
        ConfigurationManager.brand?.legacyId)
}

/**
 * Video events pass false and take the brand id from the video's show.
 */
fun VideoEventFromVideo(video: Video): VideoEvent {
    return VideoEvent(video.id, VideoEvent.AccessLevel.fromInt(video.accessLevel.toInt()), false,
        video.show.brand.id)
}

// Reports entitlement failures as blocked playback, then passes the error on unchanged.
fun <T> Observable<T>.trackBlocked(videoEvent: VideoEvent?, position: Int): Observable<T> {
    return onErrorResumeNext {
        if (it is PlayerCreationException && it.type == PlayerCreationException.Type.ENTITLEMENT_ERROR) {
            videoEvent?.blocked(position)
        }

        // Every error, not just entitlement ones, is re-emitted as it is, so its type reaches
        // downstream.
        Observable.error(it)
    }
}

fun <T> Observable<T>.trackCompleted(videoEvent: VideoEvent?, func: () -> Int): Observable<T> {
    return map {
        // func runs once per item, and integer division drops the remainder, so 1999 is reported
        // as 1.
        videoEvent?.complete(func() / 1000)
        it
    }
}

fun Observable<WalkmanException>.trackError(): Observable<WalkmanException> {
    return map {
        // A null message is reported as an empty string.
        ErrorEvent().videoError(it.instrumentationCode(), it.message ?: "", it)
        it
    }
}

fun <T> Observable<T>.trackPlayerLoaded(videoEvent: VideoEvent?, position: Int): Observable<T> {
    return map {
        videoEvent?.loaded(position)
        it
    }
}

fun Observable<MediaPlayer>.trackSeek(videoEvent: VideoEvent?): Observable<MediaPlayer> {
    return map {
        // The same integer division applies here, so 2500 is reported as 2.
        videoEvent?.seek(it.getCurrentPosition() / 1000)
        it
    }
}

fun Observable<Pair<StallingEvent, Int>>.trackVideoStalling(videoEvent: VideoEvent?): Observable<StallingEvent> {
    return map { (stallingEvent, position) ->
        when (stallingEvent) {
            StallingEvent.STARTED -> videoEvent?.stallingStart(position)
            StallingEvent.ENDED -> videoEvent?.stallingEnd(position)
            else -> {}
        }
        // Only the event is emitted, and the position is used just for reporting. Events other
        // than STARTED and ENDED pass through without being reported.
        stallingEvent
    }
}
