/*
 * Records session lifecycle telemetry at high priority. The constructor stores the user type as a
 * default property. Each session call builds a fresh property map from its arguments and passes it
 * to the inherited track method. The enum values supply the strings that are sent, so renaming a
 * constant does not change the payload.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties

class SessionEvent(userType: SessionUserType) : TelemetryLogEvent(name = "session_event", priority = TelemetryEvent.Priority.HIGH) {

    /**
     * Auth status goes out as the strings "1" and "0", not as booleans or constant names.
     */
    enum class AuthStatus(val value: String) {
        AUTHENTICATED("1"),
        UNAUTHENTICATED("0")
    }

    enum class SessionUserType(val value: String) {
        ANONYMOUS("anonymous"),
        ONE_ID("oneid")
    }

    enum class Type(val value: String) {
        START("session_started"),
        END("session_ended"),
        UPDATE("updated")
    }

    /**
     * The default map is built once per instance from the constructor argument, and session does
     * not modify it.
     */
    init {
        defaults = EventProperties()
                .apply {
                    put("user_type", userType.value)
                }
    }

    fun session(
        type: Type,
        sessionId: String,
        userId: String,
        userIdSender: String? = null,
        oneIdAuthStatus: AuthStatus,
        mvpdAuthStatus: AuthStatus,
        ipAddress: String? = null,
        lbsZipCode: String? = null,
        lbsLatitude: String? = null,
        lbsLongitude: String? = null,
        affiliate: String,
        mvpd: String? = null,
        mvpdId: String,
        mvpdMui: String,
        connectionType: String,
        entryScreen: String? = null,
        exitScreen: String? = null,
        referrer: String? = null,
        searchKeywords: String?
    ) {
        // Optional arguments are put even when they are null; how a null value is stored or
        // dropped is left to EventProperties.
        val properties = EventProperties()
                .apply {
                    put("event_type", type.value)
                    put("session_id", sessionId)
                    put("user_id", userId)
                    put("user_id_sender", userIdSender)
                    put("oneid_auth_status", oneIdAuthStatus.value)
                    put("mvpd_auth_status", mvpdAuthStatus.value)
                    put("ip", ipAddress)
                    put("lbs_zip_code", lbsZipCode)
                    put("lbs_lat", lbsLatitude)
                    put("lbs_long", lbsLongitude)
                    put("affiliate", affiliate)
                    put("mvpd", mvpd)
                    put("mvpd_id", mvpdId)
                    put("mui", mvpdMui)
                    put("connection_type", connectionType)
                    // Entry screen, referrer and search keywords are added only for START, and
                    // exit screen only for END. For UPDATE all four are ignored, so an UPDATE call
                    // with exitScreen set sends no exit_screen.
                    if (type == Type.START) {
                        put("entry_screen", entryScreen)
                        put("referrer", referrer)
                        put("search_keywords", searchKeywords)
                    }
                    if (type == Type.END) {
                        put("exit_screen", exitScreen)
                    }
                }

        track(properties)
    }
}
