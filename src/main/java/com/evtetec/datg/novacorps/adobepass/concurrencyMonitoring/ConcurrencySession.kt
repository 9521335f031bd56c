/*
 * Immutable record of a session's location URL, date strings and expiry time.
 */
package com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring

data class ConcurrencySession(
        val locationUrl: String,
        val date: String,
        val expires: String,
        val expireTime: Long
)
