/*
 * Reports MVPD sign-in telemetry: every method builds a fresh EventProperties with an event_type
 * string and the provider name, adds the fields that event needs, and passes it to the inherited
 * track. Login attempt, success and failure carry the auth code; authN events carry the
 * authentication type, authZ events the video ID, and failure events an optional error message. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

class MvpdAuthEvent : TelemetryLogEvent("mvpd_auth_event", TelemetryEvent.Priority.LOW) {
    /**
     * Maps each authentication type to the lowercase string written under authN_type, so the
     * stored value does not depend on the enum constant's name.
     */
    enum class MvpdAuthNType(val value: String) {
        REGULAR("regular"),
        HBA("hba")
    }

    fun authAttempt(
        mvpd: String,
        authCode: String
    ) {

        val properties = EventProperties().apply {
            put("event_type", "login_attempt")
            put("mvpd", mvpd)
            put("auth_code", authCode)
        }

        track(properties)
    }

    fun authFailure(
        mvpd: String,
        authCode: String,
        errorMessage: String? = null
    ) {

        val properties = EventProperties().apply {
            put("event_type", "login_failure")
            put("mvpd", mvpd)
            put("auth_code", authCode)
            // error_message is put even when null; how a null value is stored depends on
            // EventProperties.
            put("error_message", errorMessage)
        }

        track(properties)
    }

    fun authLogout(
        mvpd: String
    ) {

        val properties = EventProperties().apply {
            put("event_type", "logout")
            put("mvpd", mvpd)
        }

        track(properties)
    }

    fun authSSO(
        mvpd: String
    ) {

        val properties = EventProperties().apply {
            put("event_type", "login_sso")
            put("mvpd", mvpd)
        }

        track(properties)
    }

    fun authSuccess(
        mvpd: String,
        authCode: String
    ) {

        val properties = EventProperties().apply {
            put("event_type", "login_success")
            put("mvpd", mvpd)
            put("auth_code", authCode)
        }

        track(properties)

    }

    fun authNExpired(mvpd: String) {
        val properties = EventProperties().apply {
            put("event_type", "authN_expired")
            put("mvpd", mvpd)
        }

        track(properties)
    }

    fun authNFailure(mvpd: String, authNType: MvpdAuthNType, errorMessage: String? = null) {
        val properties = EventProperties().apply {
            put("event_type", "authN_failure")
            put("mvpd", mvpd)
            put("authN_type", authNType.value)
            put("error_message", errorMessage)
        }

        track(properties)
    }

    fun authNSuccess(mvpd: String, authNType: MvpdAuthNType) {
        val properties = EventProperties().apply {
            put("event_type", "authN_success")
            put("mvpd", mvpd)
            put("authN_type", authNType.value)
        }

        track(properties)
    }

    /**
     * authZ events identify the video being authorized instead of carrying an auth code or
     * authentication type.
     */
    fun authZFailure(mvpd: String, videoId: String, errorMessage: String? = null) {
        val properties = EventProperties().apply {
            put("event_type", "authZ_failure")
            put("mvpd", mvpd)
            put("video_id", videoId)
            put("error_message", errorMessage)
        }

        track(properties)
    }

    fun authZSuccess(mvpd: String, videoId: String) {
        val properties = EventProperties().apply {
            put("event_type", "authZ_success")
            put("mvpd", mvpd)
            put("video_id", videoId)
        }

        track(properties)
    }
}
