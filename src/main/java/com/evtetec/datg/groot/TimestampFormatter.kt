/*
 * Formatter that puts the current time in front of each message and returns events unchanged.
 */
package com.evtetec.datg.groot

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimestampFormatter : Formatter {

    var timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun formatEvent(event: Event): Event {
        return event
    }

    override fun formatMessage(message: String, logLevel: LogLevel): String {
        // The time is read on every call, and the result is the formatted time, a slash and a
        // space, then the message.
        val dateString = timestampFormat.format(Date())
        return "$dateString/ $message"
    }
}
