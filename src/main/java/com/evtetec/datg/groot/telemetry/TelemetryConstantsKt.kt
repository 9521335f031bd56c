@file:JvmName("TelemetryConstantsKt")

package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.LogLevel

// Log level bit used for telemetry events
val LogLevel.Companion.TELEMETRY: LogLevel get() = LogLevel(1 shl 4)
