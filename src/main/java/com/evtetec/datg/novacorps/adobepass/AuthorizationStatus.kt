package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.novacorps.adobepass.models.AuthorizationToken

/**
 * Result of an authorization check. adobeError marks a failure of the Adobe call itself rather
 * than a refusal, and errorMessage carries the reason when there is one.
 */
data class AuthorizationStatus(
        val authorization: AuthorizationToken?,
        val result: Boolean,
        val adobeError: Boolean,
        val errorMessage: String?)
