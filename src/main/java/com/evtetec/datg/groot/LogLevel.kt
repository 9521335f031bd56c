/*
 * Treats log levels as bit flags. Each named level sets one bit, and `or` merges levels into one
 * combined mask. Equality and hashing compare only the mask. Description and string output fall
 * back to an unknown or binary form for any mask that is not exactly one named level.
 */
package com.evtetec.datg.groot

data class LogLevel(val bitmask: Int) {

    /**
     * Sets every bit present in either mask; for example, DEBUG or ERROR gives 0b1001, which
     * getDescription reports as unknown.
     */
    infix fun or(other: LogLevel): LogLevel {
        return LogLevel(this.bitmask or other.bitmask)
    }

    /**
     * Only single-bit masks for the four named levels have a name; zero and combined masks fall
     * through to UNKNOWN.
     */
    fun getDescription(): String {
        return when (this.bitmask) {
            DEBUG_BITMASK -> "debug"
            INFO_BITMASK -> "informative"
            WARNING_BITMASK -> "warning"
            ERROR_BITMASK -> "error"
            else -> return UNKNOWN
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogLevel) return false

        return this.bitmask == other.bitmask
    }

    override fun hashCode(): Int {
        return bitmask
    }

    override fun toString(): String {
        val description = getDescription()
        return when (description) {
            // Pads the binary digits to 31 places, so DEBUG or INFO prints as 29 zeros followed by
            // 11.
            UNKNOWN -> "LogLevel(${Integer.toBinaryString(bitmask).padStart(31, '0')})"
            else -> "LogLevel($description)"
        }
    }

    companion object {
        private const val DEBUG_BITMASK = 1 shl 0
        private const val INFO_BITMASK = 1 shl 1
        private const val WARNING_BITMASK = 1 shl 2
        private const val ERROR_BITMASK = 1 shl 3
        private const val UNKNOWN = "unknown"

        val DEBUG = LogLevel(DEBUG_BITMASK)
        val INFO = LogLevel(INFO_BITMASK)
        val WARNING = LogLevel(WARNING_BITMASK)
        val ERROR = LogLevel(ERROR_BITMASK)
    }
}
