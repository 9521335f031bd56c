/*
 * Abstract base that holds a log level and lets subclasses supply writers, formatters and their
 * own setup.
 */
package com.evtetec.datg.groot

abstract class GrootConfiguration(val logLevel: LogLevel) {

    abstract fun createWriters(): List<Writer>
    abstract fun createFormatters(): List<Formatter>
    abstract fun configure()

}
