/*
 * An Oops raised while creating a player, carrying the instrumentation codes plus a Type that
 * tells callers which condition failed.
 */
package com.evtetec.datg.novacorps.player

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops

class PlayerCreationException(
    message: String? = null,
    cause: Throwable? = null,
    component: Component? = null,
    element: Element? = null,
    errorCode: ErrorCode? = null,
    val type: Type
) : Oops(message, cause, component, element, errorCode) {
    /**
     * The geo and manifest checks throw with GEO_ERROR, NOT_AUTHORIZED or ENTITLEMENT_ERROR, and
     * handlePlayerCreationError applies whatever type it is given.
     */
    enum class Type {
        NOT_AUTHENTICATED,
        AUTHENTICATION_EXPIRED,
        GEO_ERROR,
        NOT_AUTHORIZED,
        ENTITLEMENT_ERROR,
        AD_ERROR
    }
}
