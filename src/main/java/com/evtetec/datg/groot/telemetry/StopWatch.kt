/*
 * Measures wall-clock time that can be paused and resumed. start shifts startTime back by the time
 * already accumulated, so the elapsed value keeps growing across stop and start.
 */
package com.evtetec.datg.groot.telemetry

class StopWatch constructor() {

    private var startTime: Long = 0L
    private var elapsedAtStop: Long = 0L
    private var isRunning: Boolean = false

    fun getElapsedMillis(): Long {
        var result: Long = 0L
        // A startTime of zero means the watch was never started, so elapsed stays 0.
        if (startTime > 0) {
            result = if (isRunning) {
                System.currentTimeMillis() - startTime
            } else {
                elapsedAtStop
            }
        }
        return result
    }

    fun getElapsedSeconds(): Int {
        val seconds = getElapsedMillis() / 1000
        if (seconds > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE
        }
        return seconds.toInt()
    }

    fun reset() {
        startTime = 0L
        elapsedAtStop = 0L
        isRunning = false
    }

    fun start() {
        // For example, with 5000 ms accumulated, restarting at time T sets startTime to T-5000,
        // and the count resumes from 5000.
        startTime = System.currentTimeMillis() - elapsedAtStop
        isRunning = true
    }

    fun stop() {
        isRunning = false
        if (startTime > 0) {
            elapsedAtStop = System.currentTimeMillis() - startTime
        }
    }
}
