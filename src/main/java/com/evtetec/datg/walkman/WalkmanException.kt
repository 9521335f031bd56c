/*
 * Wraps a player failure as an Oops with an instrumentation component, element and error code, and
 * adds the player's what and extra integers, each -1 by default.
 */
package com.evtetec.datg.walkman

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops

class WalkmanException(
        message: String?,
        cause: Throwable?,
        val what: Int = -1,
        val extra: Int = -1,
        component: Component?,
        element: Element?,
        errorCode: ErrorCode?
) : Oops(message, cause, component, element, errorCode)
