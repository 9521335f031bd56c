package com.evtetec.datg.groot

/**
 * ConsoleWriter chains formatMessage calls, so each formatter receives the output of the one
 * before it.
 */
interface Formatter {

    /**
     * Formats the message for the log output
     * @param message The message to format
     * @param logLevel Log level of a message
     * @return Formatted message
     */
    fun formatMessage(message: String, logLevel: LogLevel): String

    /**
     * Formats the event for the log output
     * @param event The event to format
     * @return Formatted event
     */
    fun formatEvent(event: Event): Event
}
