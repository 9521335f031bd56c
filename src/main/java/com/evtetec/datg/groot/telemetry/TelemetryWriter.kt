package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.Event
import com.evtetec.datg.groot.Formatter
import com.evtetec.datg.groot.LogLevel
import com.evtetec.datg.groot.Writer

/**
 * Telemetry specific implementation of [Writer].
 *
 * Telemetry, in its current state, does not support logging messages. Only events. So, the main function
 * of a TelemetryWriter is to receive the log request and delegating it to the [Telemetry] object.
 */
internal class TelemetryWriter : Writer {
    override fun writeEvent(event: Event, formatters: List<Formatter>?) {
        var e: Event = event
        // Formatters run in list order, each receiving the previous one's output. With a null list
        // the event is enqueued unchanged.
        if (null != formatters) for (formatter in formatters) {
            e = formatter.formatEvent(e)
        }
        Telemetry.enqueue(e)
    }

    /**
     * Only events are supported, so any message write fails.
     */
    override fun writeMessage(tag: String, message: String, logLevel: LogLevel, formatters: List<Formatter>?) {
        throw UnsupportedOperationException()
    }
}
