/*
 * Logs app lifecycle and user-action events under "app_event" at LOW priority. Each method builds
 * a new EventProperties with its own event_type and passes it to the inherited track. There is no
 * constructor and no defaults are set, so nothing is shared between calls.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

class AppEvent : TelemetryLogEvent("app_event", TelemetryEvent.Priority.LOW) {

    fun background() {
        track(EventProperties().apply { put("event_type", "app_background") })
    }

    fun crash() {
        track(EventProperties().apply { put("event_type", "app_crash") })
    }

    /**
     * The deep link string is stored under the generic description key, the same key that
     * feedbackSubmit and launch use.
     */
    fun deeplink(deeplink: String) {
        track(
            EventProperties().apply {
                put("event_type", "app_deep_link")
                put("description", deeplink)
            }
        )
    }

    fun feedbackSubmit(description: String) {
        track(
            EventProperties().apply {
                put("event_type", "app_feedback_submitted")
                put("description", description)
            }
        )
    }

    fun forcedUpdate() {
        track(EventProperties().apply { put("event_type", "app_forced_update") })
    }

    fun foreground() {
        track(EventProperties().apply { put("event_type", "app_foreground") })
    }

    fun initialize() {
        track(EventProperties().apply { put("event_type", "app_initialized") })
    }

    /**
     * launchNumber is recorded as given; this class keeps no counter.
     */
    fun launch(description: String, launchNumber: Int) {
        track(
            EventProperties().apply {
                put("event_type", "app_launched")
                put("description", description)
                put("launch_number", launchNumber)
            }
        )
    }

    fun maintenanceMode() {
        track(EventProperties().apply { put("event_type", "app_maintenance_mode") })
    }

    fun optionalUpdate() {
        track(EventProperties().apply { put("event_type", "app_optional_update") })
    }
}
