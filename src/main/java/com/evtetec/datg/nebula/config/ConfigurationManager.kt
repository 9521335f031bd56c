/*
 * Holds the app's configuration as process-wide state. `initialize` fetches a JSON document with
 * Rocket, parses it into a `Configuration` and stores it in `configuration`. Every read-only
 * accessor reads through that field, so each returns null until a fetch has parsed, or after
 * `clear`. The parse runs inside `map`, so nothing is stored until the returned `Observable` is
 * subscribed and the response parses. `profileJwt` and `swId` are set by callers and are separate
 * from the fetched configuration.
 */
package com.evtetec.datg.nebula.config

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.model.Ads
import com.evtetec.datg.nebula.config.model.AnalyticSuite
import com.evtetec.datg.nebula.config.model.AppVersion
import com.evtetec.datg.nebula.config.model.Auth
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.nebula.config.model.Common
import com.evtetec.datg.nebula.config.model.Configuration
import com.evtetec.datg.nebula.config.model.ContinuousPlayback
import com.evtetec.datg.nebula.config.model.Init
import com.evtetec.datg.nebula.config.model.Layout
import com.evtetec.datg.nebula.config.model.ProfileGroup
import com.evtetec.datg.nebula.config.model.VideoPlayer
import com.evtetec.datg.nebula.config.model.WebService
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.Rocket
import org.json.JSONObject
import rx.Observable

object ConfigurationManager {
    @JvmStatic
    var profileJwt: String? = null
    /**
     * Internal so that `Rocket.build` can read the brand directly as its default argument.
     */
    internal var configuration: Configuration? = null

    /**
     * Matches hex in 8-4-4-4-12 groups, ignoring case, where the third group starts with 1–5 and
     * the fourth with 8, 9, a or b.
     */
    val SWID_REGEX = """^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$""".toRegex(RegexOption.IGNORE_CASE)

    @JvmStatic
    var swId: String? = null
        set(value) {
            // Null is accepted and clears the value; any other string must match the whole
            // pattern, or the setter throws and the previous value stays.
            if (value != null && !value.matches(SWID_REGEX)) {
                throw IllegalArgumentException("Invalid swId format")
            }
            field = value
        }

    /**
     * Reached through `videoPlayer`, so this is null when either `configuration` or its
     * `videoPlayer` is null; `continuousPlayback` behaves the same way.
     */
    val ads: Ads?
        get() = videoPlayer?.ads

    val analytics: Map<String, AnalyticSuite>?
        get() = configuration?.analytics

    val appVersion: AppVersion?
        get() = configuration?.appVersion

    val auth: Auth?
        get() = configuration?.auth

    val brand: Brand?
        get() = configuration?.brand

    val common: Common?
        get() = configuration?.common

    val continuousPlayback: ContinuousPlayback?
        get() = videoPlayer?.continuousPlayback

    /**
     * `Rocket.build` appends this as the device parameter, and skips the append while it is null.
     */
    val device: String?
        get() = configuration?.deviceId

    val groups: List<ProfileGroup>?
        get() = configuration?.groups

    val init: Init?
        get() = configuration?.init

    val layouts: Map<String, Layout>?
        get() = configuration?.layouts

    val version: String?
        get() = configuration?.version

    val videoPlayer: VideoPlayer?
        get() = configuration?.videoPlayer

    @JvmStatic
    fun clear() {
        // Only the fetched configuration is dropped; `profileJwt` and `swId` keep their values.
        configuration = null
    }

    @JvmStatic
    fun getWebService(webService: String): WebService? =
        configuration?.webServices?.get(webService)

    @JvmStatic
    fun initialize(
        url: String,
        brand: Brand,
        deviceId: String,
        appVersion: String
    ): Observable<Response> {
        // Set before the request is built, so the configuration fetch carries it.
        Rocket.addGlobalHeader("User-Agent", Rocket.getDefaultUserAgent())
        return Rocket.get(url)
            .create().track()
            .map {
                // A malformed body makes `JSONObject` throw `JSONException`, which
                // `handleApiError` maps to `JSON_PARSING`; `configuration` then keeps its previous
                // value.
                val json = JSONObject(it.body)
                configuration = Configuration(json, brand, deviceId, appVersion)
                // Emits the raw `Response`; callers read the parsed result through the accessors.
                it
            }
            .handleApiError(
                Component.CONFIGURATION_MANAGER,
                Element.CONFIG_INITIALIZATION
            )
    }

    @JvmStatic
    fun isConfigured() = configuration != null

}
