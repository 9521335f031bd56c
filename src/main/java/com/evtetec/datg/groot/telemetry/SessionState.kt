/*
 * Immutable pairing of a session id with its lifecycle event type.
 */
package com.evtetec.datg.groot.telemetry

data class SessionState(val type : SessionEvent.Type, val sessionId: String) {
}
