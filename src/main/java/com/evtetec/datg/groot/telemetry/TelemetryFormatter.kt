/*
 * Stamps each telemetry event in place with a fresh random ID, session ID, data-model version and
 * app environment, and returns the same instance; formatting plain messages throws.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.Formatter
import com.evtetec.datg.groot.LogLevel
import java.util.UUID

internal class TelemetryFormatter : Formatter {
    override fun formatEvent(event: Event): Event {
        event.properties["event_id"] = UUID.randomUUID()
        // A session ID that the caller already set is kept rather than replaced.
        if (!event.properties.containsKey("session_id")) {
            event.properties["session_id"] = SessionManager.sessionId
        }
        event.properties["datamodel_version"] = "0.3.1.2"
        event.properties["app_environment"] = Telemetry.config?.environment?.appEnvironment() ?: "";
        return event
    }

    override fun formatMessage(message: String, logLevel: LogLevel): String {
        throw UnsupportedOperationException()
    }
}
