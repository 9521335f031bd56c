/*
 * Supplies Telemetry settings through the GrootConfiguration hooks: configure passes this object
 * to Telemetry.load, which builds storage capped by messageLimit and sets the session and dispatch
 * timeouts, while each factory returns one telemetry-specific formatter or writer.
 */
package com.evtetec.datg.groot.telemetry

import android.content.Context
import com.evtetec.datg.groot.Formatter
import com.evtetec.datg.groot.GrootConfiguration
import com.evtetec.datg.groot.LogLevel
import com.evtetec.datg.groot.Writer

/**
 * Configuration settings for Telemetry.
 */
class TelemetryConfiguration(
        val context: Context,
        val url: String,
        val environment: Environment,
        val messageLimit: Int = 50,
        val messageTimeout: Long? = null,
        val sessionTimeout: Long? = null) : GrootConfiguration(LogLevel.TELEMETRY) {

    /**
     * When messageTimeout is null, load falls back to a 10-second dispatch delay, and when
     * sessionTimeout is null it keeps SessionManager's current timeout.
     */
    override fun configure() {
        Telemetry.load(this)
    }

    override fun createFormatters(): List<Formatter> {
        return listOf(TelemetryFormatter())
    }

    override fun createWriters(): List<Writer> {
        return listOf(TelemetryWriter())
    }

}
