/*
 * Issues two entitlement requests as Rx Observables: one for a play manifest and one that
 * authorizes playback and returns a session key. Each request looks up its web service by name
 * from ConfigurationManager. The configuration guard gets the first chance to answer; only if it
 * returns null is the real request built with Rocket, tracked, converted, and passed through the
 * shared API error handling under the NEBULA_ENTITLEMENT component.
 */
package com.evtetec.datg.nebula.entitlement

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.entitlement.model.PlayManifest
import com.evtetec.datg.nebula.entitlement.param.EntitlementParams
import com.evtetec.datg.rocket.Rocket
import com.evtetec.datg.rocket.json
import com.evtetec.datg.rocket.model
import org.json.JSONObject
import rx.Observable

object Entitlement {

    private val KEY_SESSION = "sessionKey"
    private val KEY_ENTITLEMENT = "entitlementData"
    private val KEY_ERRORS = "errors"
    private val KEY_UPLYNK = "uplynkData"

    const val PLAY_MANIFEST_WEB_SERVICE = "entitlement-playmanifest"
    const val AUTHORIZATION_WEBSERVICE = "entitlement-auth"

    internal val COMPONENT = Component.NEBULA_ENTITLEMENT

    /**
     * When configurationGuard returns a non-null Observable, that Observable is returned as is;
     * otherwise the HTTP response is mapped straight into a PlayManifest model.
     */
    @JvmStatic fun requestPlayManifest(params: EntitlementParams): Observable<PlayManifest> {
        val service = ConfigurationManager.getWebService(PLAY_MANIFEST_WEB_SERVICE)
        return service.configurationGuard(params, COMPONENT, Element.PLAY_MANIFEST_REQUEST)
            ?: Rocket.build(params, service!!).create()
                .track()
                .model(PlayManifest::class.java)
                .handleApiError(COMPONENT, Element.PLAY_MANIFEST_REQUEST)
    }

    /**
     * Unlike the manifest call, the raw JSON is reduced to a single session key string; exceptions
     * thrown in the mapping become errors handled by handleApiError.
     */
    @JvmStatic fun authorize(params: EntitlementParams): Observable<String> {
        val service = ConfigurationManager.getWebService(AUTHORIZATION_WEBSERVICE)
        return service.configurationGuard(params, COMPONENT, Element.AUTHORIZE)
            ?: Rocket.build(params, service!!).create()
                .track()
                .json()
                .map { json ->
                    mapAuthorizeResponse(json)
                }
                .handleApiError(COMPONENT, Element.AUTHORIZE)
    }

    /**
     * The errors check runs before the session key check, so a response with both a non-null
     * "errors" object and a session key still fails. An "errors" key holding JSON null counts as
     * no error. A missing "entitlementData" object makes getJSONObject throw before either check
     * runs.
     */
    private fun mapAuthorizeResponse(response: JSONObject): String {
        val entitlement = response.getJSONObject(KEY_ENTITLEMENT)
        val sessionKey = parseSessionKey(response)
        val isError = entitlement.has(KEY_ERRORS) && !entitlement.isNull(KEY_ERRORS)
        when {
            isError -> {
                throw Exception("Errors were present in entitlement: ${entitlement.getJSONObject(KEY_ERRORS)}")
            }
            sessionKey != null -> {
                return sessionKey.toString()
            }
            else -> {
                throw Exception("Session key not found")
            }
        }
    }

    /**
     * Returns null only when "uplynkData" is missing or is not an object, because optJSONObject
     * then yields null and the safe call skips the lookup.
     */
    private fun parseSessionKey(response: JSONObject): String? {
        val uplynk = response.optJSONObject(KEY_UPLYNK)
        val sessionKey = uplynk?.optString(KEY_SESSION)
        return sessionKey
    }
}
