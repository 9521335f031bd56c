/*
 * Holds the shared telemetry state for MVPD authentication: one MvpdAuthEvent, the component code
 * and the current mvpd. It also offers one-line reporters for expiry, login attempts, logout and
 * errors.
 */
package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.groot.telemetry.ErrorEvent
import com.evtetec.datg.groot.telemetry.MvpdAuthEvent

internal object Telemetry {

    internal val COMPONENT = Component.NOVA_CORPS_AUTH
    const val AUTH_CODE = ""
    internal val mvpdAuthEvent = MvpdAuthEvent()

    /**
     * Each read asks AccessEnablerManager afresh, using an empty string when it has none.
     */
    internal var mvpd: String = ""
        get() = AccessEnablerManager.getMvpd() ?: ""

    internal fun trackIfExpired(isTokenValid: Boolean?) {
        // Only an explicit false counts as expired; null and true report nothing.
        if (isTokenValid != null && !isTokenValid) {
            mvpdAuthEvent.authNExpired(mvpd)
        }
    }

    internal fun trackLoginAttempt() {
        Groot.info("Telemetry", "trackLoginAttempt $mvpd")
        mvpdAuthEvent.authAttempt(mvpd, AUTH_CODE)
    }

    internal fun trackLogout() {
        Groot.info("Telemetry", "trackLogout $mvpd")
        mvpdAuthEvent.authLogout(mvpd)
    }

    internal fun trackMvpdError(oops: Oops) {
        Groot.info("Telemetry", "trackError ${oops.instrumentationCode()} ${oops.message}")
        ErrorEvent().mvpdError(oops.instrumentationCode(), oops.message ?: "")
    }
}
