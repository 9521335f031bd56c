/*
 * Routes log events and tagged messages to the writers configured for a level and passes along
 * that level's formatters. Every entry point goes through executeSyncOrAsync. That method drops
 * the call while enabled is false and otherwise hands it to the configuration's execution method.
 * The lazy overloads build the message or event only inside that executed block.
 */
package com.evtetec.datg.groot

open class Logger(val configuration: LoggerConfiguration) {

    var enabled = true

    /**
     * enabled is checked when the call is made, so a block already handed to the execution method
     * still runs if logging is disabled afterwards.
     */
    private fun executeSyncOrAsync(function: () -> Unit) {
        if (!enabled) {
            return
        }

        configuration.executionMethod.execute(function)
    }

    private fun logEvent(event: Event) {
        // Looks up the event's exact level, but the configuration only keys single-bit levels, so
        // an event with a combined level reaches no writer.
        if (configuration.writers.containsKey(event.logLevel)) {
            val formatters = configuration.formatters[event.logLevel]
            configuration.writers[event.logLevel]
                    ?.forEach {
                        it.writeEvent(event, formatters)
                    }
        }
    }

    private fun logMessage(tag: String, message: String, logLevel: LogLevel) {
        val formatters = configuration.formatters[logLevel]
        configuration.writers[logLevel]
                ?.forEach {
                    it.writeMessage(tag, message, logLevel, formatters)
                }
    }

    /**
     * The writer check lives here rather than in logMessage, so a level without writers gets no
     * formatter lookup and no write.
     */
    private fun logMessageIfLogLevelAllows(tag: String, message: String, logLevel: LogLevel) {
        if (configuration.writers.containsKey(logLevel)) {
            logMessage(tag, message, logLevel)
        }
    }

    internal fun log(event: Event) {
        executeSyncOrAsync { logEvent(event) }
    }

    internal fun log(tag: String, message: String, logLevel: LogLevel) {
        executeSyncOrAsync { logMessageIfLogLevelAllows(tag, message, logLevel) }
    }

    /**
     * The lambda runs only if the logger is enabled, but before the writer check, so it is still
     * evaluated for levels that have no writers.
     */
    internal fun log(tag: String, message: () -> String, logLevel: LogLevel) {
        executeSyncOrAsync { logMessageIfLogLevelAllows(tag, message(), logLevel) }
    }

    internal fun log(event: () -> Event) {
        executeSyncOrAsync { logEvent(event()) }
    }
}
