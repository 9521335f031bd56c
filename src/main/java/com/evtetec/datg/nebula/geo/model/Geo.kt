/*
 * Turns the geolocation service's JSON answer into one Geo. Flags and place strings are read
 * directly, the current affiliate and any error become nested objects, and the affiliates object
 * becomes a map keyed by each entry's "id". All reading happens in the constructor and every
 * setter is private, so the object does not change after parsing. A JSONException partway through
 * is logged and ends parsing, which leaves the fields after the failing one at their defaults.
 */
package com.evtetec.datg.nebula.geo.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.model.getArrayMapFromJsonObject
import org.json.JSONException
import org.json.JSONObject

/**
 * Answer of the geolocation service: whether the user may watch from where they are, the place
 * found, and the affiliates serving it.
 */
class Geo : BaseModel {

    /**
     * Stays false if reading it throws, because it is the first field parsed.
     */
    var isUserAllowed: Boolean = false
        private set
    var zipCode: String? = null
        private set
    var latitude: String? = null
        private set
    var longitude: String? = null
        private set
    var isp: String? = null
        private set

    /**
     * Empty (null id) when the answer names no current affiliate.
     */
    var currentAffiliate: Affiliate = Affiliate(JSONObject())
        private set

    /**
     * Affiliates by id.
     */
    var affiliates: Map<String, Affiliate>? = null
        private set
    var error: GeoError? = null
        private set

    /**
     * Reason the service gives for refusing the user.
     */
    class GeoError(json: JSONObject) {
        /**
         * Read once, when the error object is built, from its "message" field.
         */
        val message: String? = BaseModel.jsonString(json, KEY_MESSAGE)

        override fun toString(): String = "GeoError(message=$message)"
    }

    constructor(json: JSONObject) : super() {
        try {
            isUserAllowed = jsonBoolean(json, KEY_IS_USER_ALLOWED)
            zipCode = jsonString(json, KEY_ZIP_CODE)
            latitude = jsonString(json, KEY_LATITUDE)
            longitude = jsonString(json, KEY_LONGITUDE)
            isp = jsonString(json, KEY_ISP)
            // let runs only when the key holds an object, so an absent key keeps the placeholder
            // affiliate.
            jsonObject(json, KEY_CURRENT_AFFILIATE)?.let { currentAffiliate = Affiliate(it) }
            // Affiliate::class.java and KEY_ID tell the helper which type to build for each entry
            // and which field to key the map by.
            affiliates = jsonObject(json, KEY_AFFILIATES).getArrayMapFromJsonObject(Affiliate::class.java, KEY_ID)
            // error stays null unless the answer carries an "error" object.
            jsonObject(json, KEY_ERROR)?.let { error = GeoError(it) }
        } catch (e: JSONException) {
            Groot.error("Geo", "Error parsing Geo: $e")
        }
    }

    override fun toString(): String =
        "Geo(isUserAllowed=$isUserAllowed, zipCode=$zipCode, latitude=$latitude, longitude=$longitude, " +
            "isp=$isp, currentAffiliate=$currentAffiliate, affiliates=$affiliates, error=$error)"

    companion object {
        private const val KEY_IS_USER_ALLOWED = "isUserAllowed"
        private const val KEY_ZIP_CODE = "zipCode"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_ISP = "isp"
        private const val KEY_CURRENT_AFFILIATE = "currentAffiliate"
        private const val KEY_AFFILIATES = "affiliates"
        private const val KEY_ERROR = "error"
        private const val KEY_ID = "id"
        private const val KEY_MESSAGE = "message"
    }
}
