/*
 * Contract for output targets; formatters is null when the level has none configured.
 */
package com.evtetec.datg.groot

interface Writer {

    fun writeEvent(event: Event, formatters: List<Formatter>?)
    fun writeMessage(tag: String, message: String, logLevel: LogLevel, formatters: List<Formatter>?)
}
