package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.EventProperties
import com.evtetec.datg.groot.Groot

/**
 * Defines an abstract base class for telemetry events.
 *
 * @property name represents the event name.
 * @property priority the priority of the event.
 */
abstract class TelemetryLogEvent(val name: String, val priority: TelemetryEvent.Priority) {
    internal var defaults: EventProperties = EventProperties()

    /**
     * Creates an instance of Groot's [Event] given telemetry specific data.
     *
     * @param properties a set of properties that should be added to default properties.
     */
    fun createEvent(properties: EventProperties = EventProperties()): Event {
        // This writes into the caller's map, so a passed-in map keeps event_time afterwards.
        properties["event_time"] = System.currentTimeMillis()
        // On a duplicate key, the value from properties replaces the default.
        return TelemetryEvent(name, (defaults + properties).toMutableMap(), priority)
    }

    protected fun track(properties: EventProperties = EventProperties()) {
        Groot.log(createEvent(properties))
    }
}
