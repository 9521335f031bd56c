/*
 * Writes log messages and events either to standard output or to Android logcat. Any formatters
 * are applied to the text first.
 */
package com.evtetec.datg.groot

import android.util.Log

class ConsoleWriter(val method: Method = Method.LOGCAT) : Writer {

    enum class Method { PRINT, LOGCAT }

    /**
     * An event is written at DEBUG, with its name as the tag and its toString output as the
     * message.
     */
    override fun writeEvent(event: Event, formatters: List<Formatter>?) = writeMessage(event.name, event.toString(), LogLevel.DEBUG, formatters)

    override fun writeMessage(tag: String, message: String, logLevel: LogLevel, formatters: List<Formatter>?) {
        var formattedMessage = message
        // Only PRINT puts the tag into the text, because logcat receives the tag as a separate
        // argument.
        if (method == Method.PRINT){
            formattedMessage = "[$tag] $message"
        }

        // Formatters run in list order, each one receiving the previous one's output; a null list
        // leaves the message unchanged.
        formatters?.let {
            for (formatter in it) {
                formattedMessage = formatter.formatMessage(formattedMessage, logLevel)
            }
        }
        when (method) {
            Method.PRINT -> println(formattedMessage)
            Method.LOGCAT -> printLogcat(tag, formattedMessage, logLevel)
        }

    }

    private fun printLogcat(tag: String, message: String, logLevel: LogLevel) {
        // Any level whose bitmask matches none of the four single levels is written at INFO
        // priority.
        val priority: Int = when (logLevel.bitmask) {
            LogLevel.DEBUG.bitmask -> {
                Log.DEBUG
            }
            LogLevel.INFO.bitmask -> {
                Log.INFO
            }
            LogLevel.WARNING.bitmask -> {
                Log.WARN
            }
            LogLevel.ERROR.bitmask -> {
                Log.ERROR
            }
            else -> {
                Log.INFO
            }
        }
        Log.println(priority, tag, message)
    }
}
