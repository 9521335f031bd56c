/*
 * On an uncaught exception, logs a debug line and calls AppEvent().crash(), then passes the thread
 * and throwable to the wrapped handler if one was given.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.Groot

internal class TelemetryExceptionHandler(
        val originalHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        Groot.debug(TAG, "handling crash event due to ${e?.message}")
        AppEvent().crash()
        originalHandler?.uncaughtException(t, e)
    }

    companion object {
        const val TAG = "TelemetryExceptionHandler"
    }
}
