/*
 * Turns an authentication result into either the same status or a thrown PlayerCreationException,
 * for use inside player-creation streams.
 */
package com.evtetec.datg.novacorps.player

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.novacorps.adobepass.AuthenticationStatus

/**
 * Passing `authenticated` as true lets an ADOBE_ERROR through. NOT_AUTHENTICATED and EXPIRED
 * always throw, each with its own exception Type.
 */
internal fun AuthenticationStatus.resultCheck(authenticated: Boolean): AuthenticationStatus {
    return when (result) {
        AuthenticationStatus.Result.NOT_AUTHENTICATED -> throw PlayerCreationException(
                errorMessage,
                null,
                Component.NOVA_CORPS_PLAYER,
                Element.VOD_PLAYER_CREATION,
                ErrorCode.DEFAULT,
                PlayerCreationException.Type.NOT_AUTHENTICATED)

        // An expired session is reported separately from never being authenticated, so callers can
        // react differently.
        AuthenticationStatus.Result.EXPIRED -> throw PlayerCreationException(
                errorMessage,
                null,
                Component.NOVA_CORPS_PLAYER,
                Element.VOD_PLAYER_CREATION,
                ErrorCode.DEFAULT,
                PlayerCreationException.Type.AUTHENTICATION_EXPIRED)

        // An ADOBE_ERROR is tolerated only when the caller already knows the user is
        // authenticated; otherwise it is reported as NOT_AUTHENTICATED.
        AuthenticationStatus.Result.ADOBE_ERROR -> {
            if (authenticated) {
                //Is authenticated for vod
                this
            } else {
                throw PlayerCreationException(
                        errorMessage,
                        null,
                        Component.NOVA_CORPS_PLAYER,
                        Element.VOD_PLAYER_CREATION,
                        ErrorCode.DEFAULT,
                        PlayerCreationException.Type.NOT_AUTHENTICATED)
            }
        }
        // The `when` covers all four results, so no else branch is needed.
        AuthenticationStatus.Result.AUTHENTICATED -> this
    }
}
