/*
 * Extends Event with the telemetry log level and adds a priority. Equality, hashing and toString
 * use only the priority, so any two events with the same priority compare equal, whatever their
 * name or properties.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.LogLevel

open class TelemetryEvent(
        name: String,
        properties: MutableMap<String, Any?>,
        val priority: Priority
): Event(name, LogLevel.TELEMETRY, properties) {

    // Equality only considers the priority
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TelemetryEvent) return false
        if (priority != other.priority) return false
        return true
    }

    override fun hashCode(): Int = priority.hashCode()

    override fun toString(): String = "TelemetryEvent(priority=$priority)"

    enum class Priority {
        LOW,
        HIGH
    }
}
