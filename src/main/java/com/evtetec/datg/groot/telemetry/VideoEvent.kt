package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

/**
 * An event for video playback telemetry. This class extends [TelemetryLogEvent] and is used to track various
 * video playback events such as play, pause, seek, and stop. It includes a [stopWatch] to measure the duration of video
 * playback. The [accessLevel] specifies whether the video is gated or ungated, and [live] indicates whether the video is
 * a live stream or on-demand content.
 *
 * @constructor Creates a VideoEvent with the specified video ID, access level, live status, and optional network name.
 * @param videoId The ID of the video.
 * @param accessLevel The access level of the video (gated or ungated).
 * @param live Indicates whether the video is a live stream (True) or on-demand content (False).
 * @param network The name of the network, if applicable.
 */
class VideoEvent(val videoId: String,
                 val accessLevel: AccessLevel,
                 val live: Boolean,
                 val network: String?
) : TelemetryLogEvent("video_event", TelemetryEvent.Priority.LOW) {

    /**
     * Builds an event with the same four fields and the same StopWatch instance, so start and stop
     * calls on either event then affect both.
     */
    constructor(videoEvent: VideoEvent) : this(videoEvent.videoId, videoEvent.accessLevel,
            videoEvent.live, videoEvent.network) {

        // This runs after the init block and the property initializer, replacing the fresh
        // StopWatch with the source's. It is a shared reference, not a copy.
        stopWatch = videoEvent.stopWatch
    }

    /**
     * The stopwatch used to track the duration of video playback.
     */
    var stopWatch = StopWatch()
        /**
         * Only the copy constructor swaps the instance. Callers can still read it and call start
         * and stop directly.
         */
        private set

    /**
     * Runs for both constructors, so a copy rebuilds its defaults from the same four fields.
     */
    init {
        val eventProperties = EventProperties()
        eventProperties.put("video_id", videoId)
        // Sent as 1 or 0, not as a boolean.
        eventProperties.put("live", if (live) 1 else 0)
        // Put even when network is null.
        eventProperties.put("network", network)
        // Sent as the integer code: GATED is 1, UNGATED is 0.
        eventProperties.put("access_level", accessLevel.value)
        defaults = eventProperties
    }

    /**
     * Tracks a video event for when the video is blocked (e.g. when the video is not available)
     */
    fun blocked(videoPosition: Int) {
        // Each tracking call builds a fresh property set holding only per-call fields. The four
        // constructor fields are not repeated here.
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "blocked")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when casting ends
     */
    fun castingEnd(casting: CastingType, videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "casting_ended")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("casting_type", casting.value)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when casting starts
     */
    fun castingStart(casting: CastingType, videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "casting_started")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("casting_type", casting.value)
        track(eventProperties)
    }

    // Tracks a video event for when the closed caption is disabled.
    fun ccDisable(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cc_off")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the closed caption is enabled.
    fun ccEnable(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cc_on")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the video completes
    fun complete(videoPosition: Int) {
        // Stop comes before the read, so duration_watched is taken from the stopwatch as of this
        // call.
        stopWatch.stop()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_completed")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("duration_watched", stopWatch.getElapsedSeconds())
        track(eventProperties)
    }

    /**
     * Tracks a video event for when continuous playback timeout occurs.
     */
    fun continuousPlaybackTimeout(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cont_playback_timed_out")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when continuous playback timeout prompt appears.
     */
    fun continuousPlaybackTimeoutPrompt(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cont_playback_timeout_prompt")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when continuous playback timeout is rejected.
     */
    fun continuousPlaybackTimeoutRejected(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cont_playback_timeout_rejected")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when continuous playback timer is reset.
     */
    fun continuousPlaybackTimerReset(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "cont_playback_timer_reset")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the end card of the video is displayed
    fun endCardDisplay(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "end_card_displayed")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when fullscreen mode is selected
    fun fullscreen(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "full_screen_selected")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for initiation.
     */
    fun initiate(videoPosition: Int, playlist: String, initiation: InitiationType, source: String) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "initiate")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("playlist", playlist)
        eventProperties.put("initiation_type", initiation.value)
        eventProperties.put("source", source)
        track(eventProperties)
    }

    // Tracks a video event for when the player is loaded
    fun loaded(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "player_loaded")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the player is minimized from fullscreen to small screen mode
    fun minimize(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "minimized_full_screen")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback pauses
    fun pause(videoPosition: Int) {
        // Same order as complete: stop first, then read duration_watched.
        stopWatch.stop()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_pause")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("duration_watched", stopWatch.getElapsedSeconds())
        track(eventProperties)
    }

    /**
     * Tracks a video event for when an interruption to playback ends, e.g. ad or other midroll content ending.
     */
    fun playbackInterruptEnd(videoPosition: Int) {
        // Starts the stopwatch that playbackInterruptStart stopped. The starts in playbackStart,
        // resume, stallingEnd and here pair with the stops in pause, complete, stop, stallingStart
        // and playbackInterruptStart.
        stopWatch.start()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_interrupt_end")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    /**
     * Tracks a video event for when an interruption to playback occurs, e.g. ad or other midroll content starting.
     */
    fun playbackInterruptStart(videoPosition: Int) {
        // Stops the stopwatch while the interruption runs; playbackInterruptEnd starts it again.
        stopWatch.stop()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_interrupt_start")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback starts
    fun playbackStart(videoPosition: Int) {
        // Starts timing. Seek, caption, casting and the other events leave the stopwatch
        // untouched.
        stopWatch.start()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_started")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback is in progress. Bitrate is a connection quality metric associated
    // with the current playback.
    fun progress(videoPosition: Int, bitrate: Double) {
        // Read without stopping, because playback continues after a progress event.
        val elapsedTimeSeconds = stopWatch.getElapsedSeconds()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_progress")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("duration_watched", elapsedTimeSeconds)
        eventProperties.put("bitrate", bitrate)
        track(eventProperties)
    }

    // Tracks a video event for when the live playback is in progress. -1 is sent as the video position.
    fun progressLive(bitrate: Double) {
        val elapsedTimeSeconds = stopWatch.getElapsedSeconds()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_progress_live")
        eventProperties.put("video_position", -1)
        eventProperties.put("duration_watched", elapsedTimeSeconds)
        eventProperties.put("bitrate", bitrate)
        track(eventProperties)
    }

    // Tracks a video event for when the playback resumes
    fun resume(videoPosition: Int) {
        // Starts the stopwatch again after pause stopped it.
        stopWatch.start()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_resume")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the user seeks within video playback
    fun seek(videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "seek")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback stalling ends
    fun stallingEnd(videoPosition: Int) {
        // Starts the stopwatch that stallingStart stopped.
        stopWatch.start()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "stalling_ended")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback stalling starts
    fun stallingStart(videoPosition: Int) {
        // Stops the stopwatch for the stall; stallingEnd starts it again.
        stopWatch.stop()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "stalling_started")
        eventProperties.put("video_position", videoPosition)
        track(eventProperties)
    }

    // Tracks a video event for when the playback stops
    fun stop(videoPosition: Int) {
        // Stop and then read, in the same order as complete and pause.
        stopWatch.stop()
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "playback_stop")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("duration_watched", stopWatch.getElapsedSeconds())
        track(eventProperties)
    }

    // Tracks a video event for when a video button is clicked
    fun videoClick(label: String, videoPosition: Int) {
        val eventProperties = EventProperties()
        eventProperties.put("event_type", "video_button")
        eventProperties.put("video_position", videoPosition)
        eventProperties.put("button_text", label)
        track(eventProperties)
    }

    /**
     * Represents the type of content being streamed:
     * - [CHROMECAST]: Content is being cast via Chromecast.
     * - [NONE]: Content is being streamed on the native device.
     *
     * @property value A string representing the content's casting type.
     */
    enum class CastingType(val value: String) {
        /**
         * The name NONE is sent as "native", not "none".
         */
        CHROMECAST("chromecast"),
        NONE("native")
    }

    /**
     * Represents the various initiation types for video playback:
     * - [END_CARD]: Playback initiated from an end card.
     * - [MID_CARD]: Playback initiated from a mid-card.
     * - [DEEP_LINK]: Playback initiated via a deep link.
     * - [PLAYLIST_CLICK]: Playback initiated by clicking on a playlist item.
     * - [CONTINUOUS]: Continuous playback initiation.
     * - [GENERAL]: General playback initiation.
     * - [AUTO]: Automatic playback initiation.
     *
     * @property value A string representing the initiation type.
     */
    enum class InitiationType(val value: String) {
        /**
         * These strings are sent as initiation_type. Several differ from their names: END_CARD
         * sends "end_card_click" and GENERAL sends "general_click".
         */
        END_CARD("end_card_click"),
        MID_CARD("mid_card_click"),
        DEEP_LINK("deeplink"),
        PLAYLIST_CLICK("playlist_click"),
        CONTINUOUS("continuous"),
        GENERAL("general_click"),
        AUTO("auto"),
    }

    /**
     * Represents the access level of the video content:
     * - [GATED]: Content is gated.
     * - [UNGATED]: Content is ungated.
     *
     * @property value An integer representing the access level.
     */
    enum class AccessLevel(val value: Int) {
        /**
         * value is what goes into access_level, and fromInt and fromString map it back.
         */
        GATED(1),
        UNGATED(0);

        companion object {

            /**
             * Converts an integer into the corresponding [AccessLevel].
             *
             * @param value The integer representation of the access level.
             * @return The corresponding [AccessLevel].
             */
            fun fromInt(value: Int): AccessLevel {
                // Anything other than 1 gives UNGATED, including negative or unknown codes.
                return when (value) {
                    0 -> UNGATED
                    1 -> GATED
                    else -> UNGATED
                }
            }

            /**
             * Converts a string into the corresponding [AccessLevel].
             *
             * @param value The string representation of the access level.
             * @return The corresponding [AccessLevel].
             */
            fun fromString(value: String): AccessLevel {
                // Exact match only: "1" gives GATED, while " 1", "true" or "GATED" all give
                // UNGATED.
                return when (value) {
                    "0" -> UNGATED
                    "1" -> GATED
                    else -> UNGATED
                }
            }
        }
    }
}
