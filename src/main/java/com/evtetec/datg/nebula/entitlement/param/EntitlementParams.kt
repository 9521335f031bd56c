/*
 * Holds request parameters for the entitlement calls, built through Builder and read-only
 * afterwards. hasValidParams requires both the media id and the media type to be non-empty. toJson
 * writes only the non-null fields under fixed keys, which lets BaseParams send them as a JSON body
 * or URL-encoded text. The preferred bitrate is the only numeric field and is written as a JSON
 * number.
 */
package com.evtetec.datg.nebula.entitlement.param

import com.evtetec.datg.nebula.config.model.BaseParams
import org.json.JSONObject

/**
 * Parameters of the entitlement calls (play manifest and authorize): the media, the Adobe
 * authorization (MVPD, requestor, resource and the short media token), the preferred bitrate and
 * the user's location. Unset values are left out.
 */
class EntitlementParams private constructor(builder: Builder) : BaseParams() {

    val mediaId: String? = builder.mediaId
    val mediaType: String? = builder.mediaType
    val mvpdId: String? = builder.mvpdId
    val adobeRequestorId: String? = builder.adobeRequestorId
    val adobeResourceId: String? = builder.adobeResourceId
    val token: String? = builder.token
    /**
     * Null until the builder's setter is called. That setter takes a non-null Int, so once set it
     * cannot be cleared back to null.
     */
    val preferredBitrate: Int? = builder.preferredBitrate
    val zipCode: String? = builder.zipCode
    /**
     * Latitude and longitude are strings and are sent exactly as given, with no numeric checking.
     */
    val latitude: String? = builder.latitude
    val longitude: String? = builder.longitude
    val affiliateId: String? = builder.affiliateId

    /**
     * The media must be named.
     */
    override fun hasValidParams(): Boolean = !mediaId.isNullOrEmpty() && !mediaType.isNullOrEmpty()

    override fun toJson(): JSONObject = JSONObject().apply {
        // putOpt skips nulls. For example, a builder with only mediaId "m1" and mediaType "vod"
        // gives an object with just those two keys.
        putOpt(KEY_MEDIA_ID, mediaId)
        putOpt(KEY_MEDIA_TYPE, mediaType)
        putOpt(KEY_MVPD_ID, mvpdId)
        putOpt(KEY_ADOBE_REQUESTOR_ID, adobeRequestorId)
        putOpt(KEY_ADOBE_RESOURCE_ID, adobeResourceId)
        putOpt(KEY_TOKEN, token)
        // Written as a number in JSON, and as its decimal text when BaseParams URL-encodes the
        // parameters.
        putOpt(KEY_PREFERRED_BITRATE, preferredBitrate)
        putOpt(KEY_ZIP_CODE, zipCode)
        putOpt(KEY_LATITUDE, latitude)
        putOpt(KEY_LONGITUDE, longitude)
        putOpt(KEY_AFFILIATE_ID, affiliateId)
    }

    /**
     * Every field starts as null. Setters return the builder, and build copies the current values,
     * so later setter calls do not change an instance that was already built.
     */
    class Builder {
        internal var mediaId: String? = null
        internal var mediaType: String? = null
        internal var mvpdId: String? = null
        internal var adobeRequestorId: String? = null
        internal var adobeResourceId: String? = null
        internal var token: String? = null
        internal var preferredBitrate: Int? = null
        internal var zipCode: String? = null
        internal var latitude: String? = null
        internal var longitude: String? = null
        internal var affiliateId: String? = null

        fun mediaId(mediaId: String?) = apply { this.mediaId = mediaId }
        fun mediaType(mediaType: String?) = apply { this.mediaType = mediaType }
        fun mvpdId(mvpdId: String?) = apply { this.mvpdId = mvpdId }
        fun adobeRequestorId(adobeRequestorId: String?) = apply { this.adobeRequestorId = adobeRequestorId }
        fun adobeResourceId(adobeResourceId: String?) = apply { this.adobeResourceId = adobeResourceId }
        fun token(token: String?) = apply { this.token = token }
        /**
         * Takes a primitive Int, unlike the other setters, which accept null.
         */
        fun preferredBitrate(preferredBitrate: Int) = apply { this.preferredBitrate = preferredBitrate }
        fun zipCode(zipCode: String?) = apply { this.zipCode = zipCode }
        fun latitude(latitude: String?) = apply { this.latitude = latitude }
        fun longitude(longitude: String?) = apply { this.longitude = longitude }
        fun affiliateId(affiliateId: String?) = apply { this.affiliateId = affiliateId }
        fun build() = EntitlementParams(this)
    }

    companion object {
        private const val KEY_MEDIA_ID = "mediaId"
        private const val KEY_MEDIA_TYPE = "mediaType"
        private const val KEY_MVPD_ID = "mvpdId"
        private const val KEY_ADOBE_REQUESTOR_ID = "adobeRequestorId"
        private const val KEY_ADOBE_RESOURCE_ID = "adobeResourceId"
        private const val KEY_TOKEN = "token"
        private const val KEY_PREFERRED_BITRATE = "preferredBitrate"
        private const val KEY_ZIP_CODE = "zipCode"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_AFFILIATE_ID = "affiliateId"
    }
}
