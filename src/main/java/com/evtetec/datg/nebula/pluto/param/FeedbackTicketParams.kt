/*
 * Collects a feedback ticket's caller-supplied values and device details and turns them into a
 * JSON request body. A Builder gathers the optional strings, and build() hands it to the public
 * constructor. That constructor first runs the context constructor, which reads brand and device
 * from ConfigurationManager and the device type and ANDROID_ID from the platform, then copies
 * every builder field. hasValidParams() checks only brand and device. toJson() puts those two at
 * the top level and everything else under a nested fields object keyed by percent-wrapped names.
 */
package com.evtetec.datg.nebula.pluto.param

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.model.BaseParams
import org.json.JSONObject

/**
 * Values are plain mutable properties, so changes made after build() still reach toJson(), which
 * reads them at call time.
 */
class FeedbackTicketParams : BaseParams {

    /**
     * Ticket content set by the caller. Each stays null unless its Builder setter was called, and
     * a null value leaves its key out of the JSON.
     */
    var email: String? = null
    var comment: String? = null
    var issueId: String? = null

    var userIp: String? = null
    var userXff: String? = null
    var proxyType: String? = null
    var userCountry: String? = null
    var userCity: String? = null
    var userZip: String? = null
    var userState: String? = null
    var connectionType: String? = null
    var userAllowed: String? = null
    var operatingSystem: String? = null
    var appVersion: String? = null
    var show: String? = null
    var episode: String? = null
    var proxyIp: String? = null
    var lbsPermitted: String? = null
    var lbsCapable: String? = null
    var adobeAuthentication: String? = null
    var tvProvider: String? = null
    var localAffiliates: String? = null

    /**
     * Internal, so only this module can set them. The context constructor fills all four, and none
     * has a Builder setter.
     */
    internal var brand: String? = null
    internal var device: String? = null
    internal var deviceId: String? = null
    internal var deviceType: String? = null

    /**
     * brand and device are read from ConfigurationManager once, at construction, so a later change
     * there does not reach an existing instance. legacyId is read through a safe call, so a null
     * brand leaves brand null and hasValidParams() false.
     */
    internal constructor(context: Context) {
        val brand = ConfigurationManager.brand
        this.brand = brand?.legacyId
        device = ConfigurationManager.device
        // Joins three platform strings with hyphens: manufacturer Acme, model X1 and device x1
        // give Acme-X1-x1.
        deviceType = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.DEVICE
        // Settings.Secure.getString can return null, and a null here leaves the device-ID key out
        // of fields.
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * The delegated context constructor runs first, so the device values are set before the
     * builder's fields are copied. No builder value can replace brand, device, deviceType or
     * deviceId.
     */
    constructor(builder: Builder) : this(builder.context) {
        email = builder.email
        comment = builder.comment
        issueId = builder.issueId
        userIp = builder.userIp
        userXff = builder.userXff
        proxyType = builder.proxyType
        userCountry = builder.userCountry
        userCity = builder.userCity
        userZip = builder.userZip
        userState = builder.userState
        connectionType = builder.connectionType
        userAllowed = builder.userAllowed
        operatingSystem = builder.operatingSystem
        appVersion = builder.appVersion
        show = builder.show
        episode = builder.episode
        proxyIp = builder.proxyIp
        lbsPermitted = builder.lbsPermitted
        lbsCapable = builder.lbsCapable
        adobeAuthentication = builder.adobeAuthentication
        tvProvider = builder.tvProvider
        localAffiliates = builder.localAffiliates
    }

    /**
     * Only the two top-level values are checked, so every fields entry may be null and the params
     * still count as valid. A ConfigurationManager with no brand yields false whatever email or
     * comment holds.
     */
    override fun hasValidParams(): Boolean {
        return !(brand == null || device == null)
    }

    /**
     * Builds a fresh object on each call. org.json's put with a null value removes the key instead
     * of storing JSON null, so absent values are omitted. With only email set, fields holds
     * %EMAIL% plus the device type, and the device ID when the platform returned one.
     */
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put(KEY_BRAND, brand)
        jsonObject.put(KEY_DEVICE, device)

        // The nested object uses the percent-delimited key constants. deviceType and deviceId go
        // here, not at the top level beside brand and device.
        val fieldsJson = JSONObject()
        fieldsJson.put(KEY_EMAIL, email)
        fieldsJson.put(KEY_COMMENT, comment)
        fieldsJson.put(KEY_ISSUE_ID, issueId)
        fieldsJson.put(KEY_USER_IP, userIp)
        fieldsJson.put(KEY_USER_XFF, userXff)
        fieldsJson.put(KEY_PROXY_TYPE, proxyType)
        fieldsJson.put(KEY_USER_COUNTRY, userCountry)
        fieldsJson.put(KEY_USER_CITY, userCity)
        fieldsJson.put(KEY_USER_ZIP, userZip)
        fieldsJson.put(KEY_USER_STATE, userState)
        fieldsJson.put(KEY_CONNECTION_TYPE, connectionType)
        fieldsJson.put(KEY_USER_ALLOWED, userAllowed)
        fieldsJson.put(KEY_OPERATING_SYSTEM, operatingSystem)
        fieldsJson.put(KEY_DEVICE_TYPE, deviceType)
        fieldsJson.put(KEY_APP_VERSION, appVersion)
        fieldsJson.put(KEY_DEVICE_ID, deviceId)
        fieldsJson.put(KEY_SHOW, show)
        fieldsJson.put(KEY_EPISODE, episode)
        fieldsJson.put(KEY_PROXY_IP, proxyIp)
        fieldsJson.put(KEY_LBS_PERMITTED, lbsPermitted)
        fieldsJson.put(KEY_LBS_CAPABLE, lbsCapable)
        fieldsJson.put(KEY_ADOBE_AUTHENTICATION, adobeAuthentication)
        fieldsJson.put(KEY_TV_PROVIDER, tvProvider)
        fieldsJson.put(KEY_LOCAL_AFFILIATES, localAffiliates)

        // fieldsJson is a non-null object, so the fields key is always present, even when every
        // entry in it was null and it is empty.
        jsonObject.put(KEY_FIELDS, fieldsJson)

        return jsonObject
    }

    /**
     * Holds the Context until build(). The setters take non-null strings, so through them a field
     * can only be left unset, not cleared back to null.
     */
    class Builder(val context: Context) {

        internal var email: String? = null
        internal var comment: String? = null
        internal var issueId: String? = null
        internal var userIp: String? = null
        internal var userXff: String? = null
        internal var proxyType: String? = null
        internal var userCountry: String? = null
        internal var userCity: String? = null
        internal var userZip: String? = null
        internal var userState: String? = null
        internal var connectionType: String? = null
        internal var userAllowed: String? = null
        internal var operatingSystem: String? = null
        internal var appVersion: String? = null
        internal var show: String? = null
        internal var episode: String? = null
        internal var proxyIp: String? = null
        internal var lbsPermitted: String? = null
        internal var lbsCapable: String? = null
        internal var adobeAuthentication: String? = null
        internal var tvProvider: String? = null
        internal var localAffiliates: String? = null

        /**
         * Each setter overwrites any earlier value for its field and returns the same builder, so
         * calls can be chained.
         */
        fun email(email: String): Builder {
            this.email = email
            return this
        }

        fun comment(comment: String): Builder {
            this.comment = comment
            return this
        }

        fun issueId(issueId: String): Builder {
            this.issueId = issueId
            return this
        }

        fun userIp(userIp: String): Builder {
            this.userIp = userIp
            return this
        }

        fun userXff(userXff: String): Builder {
            this.userXff = userXff
            return this
        }

        fun proxyType(proxyType: String): Builder {
            this.proxyType = proxyType
            return this
        }

        fun userCountry(userCountry: String): Builder {
            this.userCountry = userCountry
            return this
        }

        fun userCity(userCity: String): Builder {
            this.userCity = userCity
            return this
        }

        fun userZip(userZip: String): Builder {
            this.userZip = userZip
            return this
        }

        fun userState(userState: String): Builder {
            this.userState = userState
            return this
        }

        fun connectionType(connectionType: String): Builder {
            this.connectionType = connectionType
            return this
        }

        fun userAllowed(userAllowed: String): Builder {
            this.userAllowed = userAllowed
            return this
        }

        fun operatingSystem(operatingSystem: String): Builder {
            this.operatingSystem = operatingSystem
            return this
        }

        fun appVersion(appVersion: String): Builder {
            this.appVersion = appVersion
            return this
        }

        fun show(show: String): Builder {
            this.show = show
            return this
        }

        fun episode(episode: String): Builder {
            this.episode = episode
            return this
        }

        fun proxyIp(proxyIp: String): Builder {
            this.proxyIp = proxyIp
            return this
        }

        fun lbsPermitted(lbsPermitted: String): Builder {
            this.lbsPermitted = lbsPermitted
            return this
        }

        fun lbsCapable(lbsCapable: String): Builder {
            this.lbsCapable = lbsCapable
            return this
        }

        fun adobeAuthentication(adobeAuthentication: String): Builder {
            this.adobeAuthentication = adobeAuthentication
            return this
        }

        fun tvProvider(tvProvider: String): Builder {
            this.tvProvider = tvProvider
            return this
        }

        fun localAffiliates(localAffiliates: String): Builder {
            this.localAffiliates = localAffiliates
            return this
        }

        /**
         * Each call creates a new instance that re-reads ConfigurationManager and the platform
         * values. The builder can be reused, and later setter calls do not change params already
         * built, since the strings were copied at construction.
         */
        fun build(): FeedbackTicketParams {
            return FeedbackTicketParams(this)
        }
    }

    /**
     * The top-level keys are plain names, while the field keys are literal strings with a percent
     * sign at each end, written into the JSON exactly as they stand.
     */
    companion object {
        const val KEY_BRAND = "brand"
        const val KEY_DEVICE = "device"
        const val KEY_FIELDS = "fields"

        const val KEY_EMAIL = "%EMAIL%"
        const val KEY_COMMENT = "%COMMENT%"
        const val KEY_ISSUE_ID = "%ISSUE_ID%"
        const val KEY_USER_IP = "%USER_IP%"
        const val KEY_USER_XFF = "%USER_XFF%"
        const val KEY_PROXY_TYPE = "%PROXY_TYPE%"
        const val KEY_USER_COUNTRY = "%USER_COUNTRY%"
        const val KEY_USER_CITY = "%USER_CITY%"
        const val KEY_USER_ZIP = "%USER_ZIP%"
        const val KEY_USER_STATE = "%USER_STATE%"
        const val KEY_CONNECTION_TYPE = "%CONNECTION_TYPE%"
        const val KEY_USER_ALLOWED = "%USER_ALLOWED%"
        const val KEY_OPERATING_SYSTEM = "%OPERATING_SYSTEM%"
        const val KEY_DEVICE_TYPE = "%DEVICE_TYPE%"
        const val KEY_APP_VERSION = "%APP_VERSION%"
        const val KEY_DEVICE_ID = "%DEVICE_ID%"
        const val KEY_SHOW = "%SHOW%"
        const val KEY_EPISODE = "%EPISODE%"
        const val KEY_PROXY_IP = "%PROXY_IP%"
        const val KEY_LBS_PERMITTED = "%LBS_PERMITTED%"
        const val KEY_LBS_CAPABLE = "%LBS_CAPABLE%"
        const val KEY_ADOBE_AUTHENTICATION = "%ADOBE_AUTHENTICATION%"
        const val KEY_TV_PROVIDER = "%TV_PROVIDER%"
        const val KEY_LOCAL_AFFILIATES = "%LOCAL_AFFILIATES%"
    }
}
