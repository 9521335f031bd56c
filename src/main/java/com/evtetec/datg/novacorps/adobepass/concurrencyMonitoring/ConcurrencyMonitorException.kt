/*
 * Wraps an underlying failure with an error code and an optional evaluation result, which stays
 * null when none is supplied.
 */
package com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring

import com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring.models.EvaluationResult

/**
 * Passing the cause to Exception(cause) also makes the message the cause's toString().
 */
class ConcurrencyMonitorException(
    cause: Throwable,
    val errorCode: ErrorCode,
    val evaluationResult: EvaluationResult? = null
) : Exception(cause) {
    enum class ErrorCode {
        FETCH_METADATA,
        SKIP_CONCURRENCY_MONITORING,
        ACTION_REQUIRED,
        ADVICE
    }
}
