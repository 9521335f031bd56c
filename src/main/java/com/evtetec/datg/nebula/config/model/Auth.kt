/*
 * Carries authentication settings (two URLs, a requestor id, an init timeout, an sso flag and a
 * list of pre-auth brands), built from JSON or restored from a Parcel. writeToParcel and the
 * Parcel constructor share one fixed field order. sso travels as a single byte, and the brand list
 * goes through ParcelUtil. When JSON parsing throws, the error is logged and fields not yet
 * reached keep their defaults of null, 0L or false.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONException
import org.json.JSONObject

class Auth : BaseModel, Parcelable {

    var authUrl: String? = null
        private set
    var activationScreenUrl: String? = null
        private set
    var requestorId: String? = null
        private set
    var initTimeout = 0L
        private set
    var sso = false
        private set
    var preAuthChannels: List<Brand>? = null
        private set

    /**
     * Field order here must match writeToParcel exactly; reordering one side corrupts every later
     * field.
     */
    constructor(source: Parcel) : super() {
        authUrl = source.readString()
        activationScreenUrl = source.readString()
        requestorId = source.readString()
        initTimeout = source.readLong()
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        sso = source.readByte() != 0.toByte()
        preAuthChannels = ParcelUtil.readParcelList<Brand>(source, Brand::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(json: JSONObject) : super() {
        try {
            authUrl = jsonString(json, KEY_AUTH_URL)
            activationScreenUrl = jsonString(json, KEY_ACTIVATION_SCREEN_URL)
            requestorId = jsonString(json, KEY_REQUESTOR_ID)
            initTimeout = jsonLong(json, KEY_INIT_TIMEOUT)
            sso = jsonBoolean(json, KEY_SSO)
            // preAuthChannels stays null when jsonArray yields null, but becomes an empty list
            // when the array is present and empty, and equals treats those two as different.
            jsonArray(json, KEY_PRE_AUTH_CHANNELS)?.let {
                val preAuthChannels = mutableListOf<Brand>()
                // The list is assigned before it is filled, so if getString throws partway, the
                // field keeps the brands added so far instead of staying null.
                this.preAuthChannels = preAuthChannels
                for (i in 0 until it.length()) {
                    // Unrecognised entries become Brand.UNKNOWN rather than being dropped, for
                    // example ["abc", "xyz"] gives [ABC, UNKNOWN].
                    preAuthChannels.add(Brand.getBrandFromString(it.getString(i)))
                }

            }

        } catch (e: JSONException) {
            Groot.error("Auth", "Error parsing Auth: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Auth

        if (authUrl != other.authUrl) return false
        if (activationScreenUrl != other.activationScreenUrl) return false
        if (requestorId != other.requestorId) return false
        if (initTimeout != other.initTimeout) return false
        if (sso != other.sso) return false
        if (preAuthChannels != other.preAuthChannels) return false

        return true
    }

    /**
     * Combines the same six fields that equals compares, using the 31-multiplier scheme, so equal
     * instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = authUrl?.hashCode() ?: 0
        result = 31 * result + (activationScreenUrl?.hashCode() ?: 0)
        result = 31 * result + (requestorId?.hashCode() ?: 0)
        result = 31 * result + initTimeout.hashCode()
        result = 31 * result + sso.hashCode()
        result = 31 * result + (preAuthChannels?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Auth(authUrl=$authUrl," +
                " activationScreenUrl=$activationScreenUrl," +
                " requestorId=$requestorId," +
                " initTimeout=$initTimeout," +
                " sso=$sso," +
                " preAuthChannels=$preAuthChannels)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authUrl)
        dest.writeString(activationScreenUrl)
        dest.writeString(requestorId)
        dest.writeLong(initTimeout)
        dest.writeByte(if (sso) 1 else 0 )
        ParcelUtil.writeParcelList(dest, preAuthChannels)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Auth> = object : Parcelable.Creator<Auth> {
            override fun createFromParcel(source: Parcel): Auth {
                return Auth(source)
            }

            override fun newArray(size: Int): Array<Auth?> {
                return arrayOfNulls(size)
            }
        }
        private const val KEY_AUTH_URL = "authUrl"
        private const val KEY_ACTIVATION_SCREEN_URL = "activationScreenUrl"
        private const val KEY_REQUESTOR_ID = "requestorId"
        private const val KEY_INIT_TIMEOUT = "initTimeout"
        private const val KEY_SSO = "sso"
        private const val KEY_PRE_AUTH_CHANNELS = "preAuthChannels"
    }
}
