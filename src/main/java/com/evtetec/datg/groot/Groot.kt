/*
 * Global logging facade. Message calls go to a Logger that is rebuilt whenever formatters, writers
 * or executionMethod is assigned. Events go to a separate logger that exists only after load.
 * Until then, events are queued in pendingEvents.
 */
package com.evtetec.datg.groot

import java.util.concurrent.locks.ReentrantLock

object Groot {
    private const val TAG = "Groot"

    /**
     * The formatters to process against the string before printing, along with the log levels to associate them with.
     */
    var formatters: Map<LogLevel, List<Formatter>> = emptyMap()
        set(value) {
            field = value
            // The whole Logger is replaced so the new value applies to later calls; the event
            // logger built by load is not affected.
            reloadLogger()
        }

    /**
     * The writers to output the strings, along with the log levels to associate them with.
     */
    var writers: Map<LogLevel, List<Writer>> = mapOf(
            (LogLevel.DEBUG.or(LogLevel.INFO).or(LogLevel.WARNING).or(LogLevel.ERROR) to listOf(ConsoleWriter()))
    )
        set(value) {
            field = value
            reloadLogger()
        }

    /**
     * The dispatch method for how logs are executed.
     */
    var executionMethod: LoggerConfiguration.ExecutionMethod = LoggerConfiguration.SynchronousExecution(ReentrantLock())
        set(value) {
            field = value
            reloadLogger()
        }

    /**
     * Holds events logged before load in arrival order; load replays them and then clears the
     * list.
     */
    internal val pendingEvents: MutableList<Event> = mutableListOf()

    /**
     * Initialized after the three properties above so it sees their defaults; those initial values
     * bypass the setters, so reloadLogger cannot run before this exists.
     */
    private var logger: Logger = Logger(LoggerConfiguration(formatters, writers, executionMethod))

    private var eventLogger: Logger? = null


    /**
     * Builds the event logger from configs alone, ignoring the message formatters and writers, so
     * events and messages can go to different outputs.
     */
    fun load(configs: List<GrootConfiguration>, executionMethod: LoggerConfiguration.ExecutionMethod){

        val formatters = mutableMapOf<LogLevel, List<Formatter>>()
        val writers = mutableMapOf<LogLevel, List<Writer>>()

        for (config in configs){
            // Keyed by log level, so a later config with the same level replaces an earlier one's
            // writers and formatters.
            writers[config.logLevel] = config.createWriters()
            formatters[config.logLevel] = config.createFormatters()
            config.configure()
        }
        eventLogger = Logger(LoggerConfiguration(formatters, writers, executionMethod))
        // Queued events are replayed in arrival order, then the list is cleared so they are not
        // written twice.
        for(event in pendingEvents){
            eventLogger?.log(event)
        }
        pendingEvents.clear()
    }

    private fun reloadLogger() {
        logger = Logger(LoggerConfiguration(formatters, writers, executionMethod))
    }


    @JvmStatic
    fun info(message: String) {
        logger.log(TAG, message, LogLevel.INFO)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        logger.log(tag, message, LogLevel.INFO)
    }

    @JvmStatic
    fun info(tag: String, message: () -> String) {
        logger.log(tag, message, LogLevel.INFO)
    }

    @JvmStatic
    fun info(message: () -> String) {
        logger.log(TAG, message, LogLevel.INFO)
    }

    @JvmStatic
    fun debug(message: String) {
        logger.log(TAG, message, LogLevel.DEBUG)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        logger.log(tag, message, LogLevel.DEBUG)
    }

    @JvmStatic
    fun debug(tag: String, message: () -> String) {
        logger.log(tag, message, LogLevel.DEBUG)
    }

    @JvmStatic
    fun debug(message: () -> String) {
        logger.log(TAG, message, LogLevel.DEBUG)
    }

    @JvmStatic
    fun error(message: String) {
        logger.log(TAG, message, LogLevel.ERROR)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        logger.log(tag, message, LogLevel.ERROR)
    }

    @JvmStatic
    fun error(tag: String, message: () -> String) {
        logger.log(tag, message, LogLevel.ERROR)
    }

    @JvmStatic
    fun error(message: () -> String) {
        logger.log(TAG, message, LogLevel.ERROR)
    }

    @JvmStatic
    fun warn(message: String) {
        logger.log(TAG, message, LogLevel.WARNING)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        logger.log(tag, message, LogLevel.WARNING)
    }

    @JvmStatic
    fun warn(tag: String, message: () -> String) {
        logger.log(tag, message, LogLevel.WARNING)
    }

    @JvmStatic
    fun warn(message: () -> String) {
        logger.log(TAG, message, LogLevel.WARNING)
    }

    @JvmStatic
    fun log(event: Event){
       if(eventLogger == null){
           warn { "Event logger is not configured, adding event to pending list." }
           pendingEvents.add(event)
           return
        }
        eventLogger?.log(event)
    }
}
