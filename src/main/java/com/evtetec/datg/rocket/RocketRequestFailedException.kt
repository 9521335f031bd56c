/*
 * Wraps an exception thrown while running a request, joining the cause's message with the
 * request's text.
 */
package com.evtetec.datg.rocket

class RocketRequestFailedException(val request: Request, cause: Throwable, detailMessage: String? = cause.message) :
        Exception("Rocket request failed: $detailMessage\nRequest: $request", cause)
