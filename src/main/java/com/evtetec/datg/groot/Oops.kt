/*
 * Exception that carries an optional component, element and error code, all of which can be
 * changed after construction.
 */
package com.evtetec.datg.groot

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode

open class Oops(message: String? = null,
                cause: Throwable? = null,
                var component: Component? = null,
                var element: Element? = null,
                var errorCode: ErrorCode? = null) : Exception(message, cause) {
    /**
     * Joins the three codes with dashes; an unset code shows up as the text null.
     */
    fun instrumentationCode(): String {
        return "$component - $element - $errorCode"
    }
}
