/*
 * Records error telemetry: each of the six methods builds a fresh EventProperties holding an
 * event_type tag, the caller's code and message and a rendered stack trace, then hands it to the
 * inherited track. The methods differ only in the event_type string, except that API errors also
 * carry request and response fields. The nested Code class assembles a hyphen-joined code string
 * that callers can pass as the code argument.
 */
package com.evtetec.datg.groot.telemetry

import android.util.Log

import com.evtetec.datg.groot.EventProperties

/**
 * Every error kind goes out under the single event name error_event with HIGH priority; the
 * event_type property is what tells them apart.
 */
class ErrorEvent : TelemetryLogEvent("error_event", TelemetryEvent.Priority.HIGH) {

    @JvmOverloads
    fun error(
        code: String,
        message: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "error")
            put("error_code", code)
            put("message", message)
            // The stacktrace key is written even when no throwable is given, using whatever
            // Log.getStackTraceString returns for null.
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    @JvmOverloads
    fun adError(
        code: String,
        message: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "ad_error")
            put("error_code", code)
            put("message", message)
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    @JvmOverloads
    fun apiError(
        code: String,
        message: String,
        request: String,
        response: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "api_error")
            put("error_code", code)
            put("message", message)
            // Request and response are stored as caller-supplied strings; nothing here trims or
            // limits their size.
            put("api_request", request)
            put("api_response", response)
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    @JvmOverloads
    fun mvpdError(
        code: String,
        message: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "mvpd_error")
            put("error_code", code)
            put("message", message)
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    @JvmOverloads
    fun pageError(
        code: String,
        message: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "page_error")
            put("error_code", code)
            put("message", message)
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    @JvmOverloads
    fun videoError(
        code: String,
        message: String,
        stackTrace: Throwable? = null
    ) {
        val properties = EventProperties().apply {
            put("event_type", "video_error")
            put("error_code", code)
            put("message", message)
            put("stacktrace", Log.getStackTraceString(stackTrace))
        }

        track(properties)
    }

    /**
     * Builds a code from five parts; get and toString both join them with hyphens in field order,
     * e.g. Code("app", "video", "player", "load", "timeout") yields
     * "app-video-player-load-timeout".
     */
    class Code(
        val source: String,
        val domain: String,
        val component: String,
        val element: String,
        val error: String) {

        fun get() : String { return "$source-$domain-$component-$element-$error" }

        override fun toString(): String { return get() }
    }
}
