/*
 * Plain value holder for a full path, an event name and an event property map.
 */
package com.evtetec.datg.groot.telemetry

data class TelemetryFileData(
        val fullPath: String,
        val eventName: String,
        val event: Map<String, Any?>
)
