/*
 * Rx 1 operators for building a player: geo results are screened, channels are authorized with
 * each status paired to its geo status, play manifest entitlement errors become typed exceptions,
 * and any failure can be rewrapped as a PlayerCreationException of a chosen type. The checks throw
 * inside map, so RxJava delivers the exception downstream as onError.
 */
package com.evtetec.datg.novacorps.player

import android.content.Context

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.nebula.pluto.model.Channel
import com.evtetec.datg.novacorps.adobepass.AuthorizationStatus
import com.evtetec.datg.novacorps.adobepass.AuthorizationWorkflow
import com.evtetec.datg.novacorps.adobepass.RatingScheme
import com.evtetec.datg.novacorps.geo.GeoStatus

import rx.Observable

internal fun Observable<GeoStatus>.checkAuthZ(context: Context, channel: Channel, brand: Brand, rating: String, authorizationWorkflow: AuthorizationWorkflow)
        : Observable<Pair<AuthorizationStatus, GeoStatus>> {
    // Because flatMap is used, each geo status emitted starts its own authorization, and each
    // result is paired with the geo status that triggered it.
    return flatMap { geoStatus ->
        // Access level "1" means the channel needs authorization
        if (channel.accessLevel == "1") {
            authorizationWorkflow.authorizeVideo(context, brand.resourceId, channel.id,  channel.title?: "", RatingScheme.VCHIP, rating)
                    .onErrorReturn {
                        Groot.error("Live Player", "AuthZ Error: $it")
                        AuthorizationStatus(null, true, true, it.message)
                    }
                    .map { it to geoStatus }
        } else {
            // Any other access level skips the authorization call and gets a fixed status with no
            // message.
            Observable.just(AuthorizationStatus(null, true, false, null) to geoStatus)
        }
    }
}

internal fun Observable<GeoStatus>.checkGeoErrors(affiliateId: String?): Observable<GeoStatus> {
    // A geo status passes through unchanged only if it succeeded and, when an affiliate id is
    // given, lists that affiliate; a null affiliateId skips the affiliate check.
    return map { geoStatus ->
        if (!geoStatus.result) {
            throw PlayerCreationException(geoStatus.geo?.error?.message,
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.GEO_REQUEST,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.GEO_ERROR)
        } else if (affiliateId != null && geoStatus.geo?.affiliates?.containsKey(affiliateId) != true) {
            // Comparing with true treats a missing geo, a missing affiliates map and an absent key
            // alike: with affiliates null, the check gives null != true, so this throws.
            throw PlayerCreationException("Not in a supported area for the given affiliate",
                    component = Component.NOVA_CORPS_PLAYER,
                    element = Element.GEO_REQUEST,
                    errorCode = ErrorCode.DEFAULT,
                    type = PlayerCreationException.Type.GEO_ERROR)
        }
        geoStatus
    }
}

internal fun Observable<Pair<PlayManifest, AuthorizationStatus>>.checkPlayManifestErrors(): Observable<PlayManifest> {
    // Emits the manifest itself when it has no entitlement errors; otherwise it always throws.
    return map { (playManifest, authorizationStatus) ->
        playManifest.apply {
            entitlementErrors?.run {
                // A message on the authorization status takes precedence, so the error is reported
                // as NOT_AUTHORIZED instead of using the first entitlement error.
                if (authorizationStatus.errorMessage != null) {
                    throw PlayerCreationException(authorizationStatus.errorMessage,
                            component = Component.NOVA_CORPS_PLAYER,
                            element = Element.LIVE_PLAYER_CREATION,
                            errorCode = ErrorCode.DEFAULT,
                            type = PlayerCreationException.Type.NOT_AUTHORIZED)
                } else {
                    throw PlayerCreationException(first().message,
                            component = Component.NOVA_CORPS_PLAYER,
                            element = Element.PLAY_MANIFEST_REQUEST,
                            errorCode = ErrorCode.DEFAULT,
                            type = PlayerCreationException.Type.ENTITLEMENT_ERROR)
                }
            }
        }
    }
}

internal fun <T> Observable<T>.handlePlayerCreationError(type: PlayerCreationException.Type) : Observable<T>{
    // Replaces every upstream error with a new exception of the given type, copying the
    // instrumentation codes from any Oops (including an earlier PlayerCreationException, whose
    // type is replaced) and using player-level defaults otherwise; no message or cause is carried
    // over.
    return onErrorResumeNext {
        with(PlayerCreationException(type = type)) {
            when (it) {
                is Oops -> {
                    component = it.component
                    element = it.element
                    errorCode = it.errorCode
                }
                else -> {
                    component = Component.NOVA_CORPS_PLAYER
                    element = Element.VOD_PLAYER_CREATION
                    errorCode = ErrorCode.DEFAULT
                }
            }
            Observable.error<T>(this)
        }
    }
}
