package com.evtetec.datg.nebula.geo.param

import com.evtetec.datg.nebula.config.model.BaseParams
import org.json.JSONObject

/**
 * Parameters of the geolocation request. Empty, the service locates the user by the request's
 * address; with a device location, the postal code and coordinates are sent.
 */
class GeoParams() : BaseParams() {

    var postalCode: String? = null
        private set
    var latitude: Double? = null
        private set
    var longitude: Double? = null
        private set

    constructor(postalCode: String?, latitude: Double, longitude: Double) : this() {
        this.postalCode = postalCode
        this.latitude = latitude
        this.longitude = longitude
    }

    override fun toJson(): JSONObject = JSONObject().apply {
        putOpt(KEY_ZIP_CODE, postalCode)
        putOpt(KEY_LATITUDE, latitude)
        putOpt(KEY_LONGITUDE, longitude)
    }

    companion object {
        private const val KEY_ZIP_CODE = "zipCode"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
    }
}
