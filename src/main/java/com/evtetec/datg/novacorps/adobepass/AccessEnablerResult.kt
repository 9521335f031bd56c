/*
 * Holds a step marker plus a nullable MVPD list, MVPD URL and authentication status, all in one
 * type.
 */
package com.evtetec.datg.novacorps.adobepass

import com.adobe.adobepass.accessenabler.models.Mvpd

data class AccessEnablerResult(
        val step: AccessEnablerResult.Step,
        val mvpdList: ArrayList<Mvpd>?,
        val mvpdUrl: String?,
        val authenticationStatus: AuthenticationStatus?) {

    enum class Step {
        MVPD_LIST,
        MVPD_URL,
        AUTH_STATUS
    }
}
