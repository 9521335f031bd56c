/*
 * Pairs an optional Authentication and optional error message with one of four Result outcomes.
 */
package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.novacorps.adobepass.models.Authentication

data class AuthenticationStatus(
        val authentication: Authentication?,
        val result: AuthenticationStatus.Result,
        val errorMessage: String?) {

    enum class Result {
        AUTHENTICATED,
        NOT_AUTHENTICATED,
        ADOBE_ERROR,
        EXPIRED
    }
}
