/*
 * Builds a low-priority log event whose defaults hold the level's description, the message, the
 * construction time and a fixed data-model version; nothing is tracked here.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties
import com.evtetec.datg.groot.LogLevel

class LogEvent(message: String, logLevel: LogLevel) : TelemetryLogEvent("log_event", TelemetryEvent.Priority.LOW) {


    init {
        val properties = EventProperties().apply {
            put("event_type", logLevel.getDescription())
            put("log_message", message)
            put("event_time", System.currentTimeMillis())
            put("datamodel_version", "0.3.1.2")
        }

        defaults = properties
    }
}
