/*
 * Holds one analytics integration's settings, parsed from a JSON object and passed between Android
 * components as a Parcelable. These are an id, an enabled flag, a log level, endpoint strings, a
 * timeout and type names. The JSON constructor and the Parcel constructor fill the same eleven
 * fields, and the Parcel path depends on matching writeToParcel's field order exactly. All setters
 * are private, so an instance does not change after construction, and equals, hashCode and
 * toString cover every field.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class AnalyticSuite : BaseModel, Parcelable {

    var id: String? = null
        private set
    var enabled: Boolean = false
        private set
    var logLevel: Int = 0
        private set
    var server: String? = null
        private set
    var account: String? = null
        private set
    var sfCode: String? = null
        private set
    var timeout: Long = 0
        private set
    var url: String? = null
        private set
    var trackingType: String? = null
        private set
    var adLoadType: String? = null
        private set
    var adModelType: String? = null
        private set

    /**
     * Order mirrors writeToParcel: id, the enabled byte (nonzero is true), logLevel as an int,
     * three strings, timeout as a long, then four more strings. Strings written as null come back
     * as null.
     */
    constructor(source: Parcel) {
        id = source.readString()
        enabled = source.readByte() != 0.toByte()
        logLevel = source.readInt()
        server = source.readString()
        account = source.readString()
        sfCode = source.readString()
        timeout = source.readLong()
        url = source.readString()
        trackingType = source.readString()
        adLoadType = source.readString()
        adModelType = source.readString()
    }

    /**
     * One try wraps all eleven reads. A JSONException from any key logs an error and leaves that
     * field and the ones after it at their initial values (null, false, 0) instead of aborting
     * construction.
     */
    constructor(json: JSONObject) {
        try {
            id = jsonString(json, KEY_ID)
            enabled = jsonBoolean(json, KEY_ENABLED)
            logLevel = jsonInt(json, KEY_LOG_LEVEL)
            server = jsonString(json, KEY_SERVER)
            account = jsonString(json, KEY_ACCOUNT)
            sfCode = jsonString(json, KEY_SF_CODE)
            timeout = jsonLong(json, KEY_TIMEOUT)
            url = jsonString(json, KEY_URL)
            trackingType = jsonString(json, KEY_TRACKING_TYPE)
            adLoadType = jsonString(json, KEY_AD_LOAD_TYPE)
            adModelType = jsonString(json, KEY_AD_MODEL_TYPE)
        } catch (ex: JSONException) {
            Groot.error("AnalyticSuite", "Error parsing AnalyticSuite: $ex")
        }
    }

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val KEY_ID = "id"
        private const val KEY_LOG_LEVEL = "logLevel"
        private const val KEY_SERVER = "server"
        private const val KEY_ACCOUNT = "account"
        /**
         * This JSON key is snake_case, unlike the camelCase keys around it. Renaming it to match
         * would stop sfCode from being read.
         */
        private const val KEY_SF_CODE = "sf_code"
        private const val KEY_TIMEOUT = "timeout"
        private const val KEY_URL = "url"
        private const val KEY_AD_LOAD_TYPE = "adLoadType"
        private const val KEY_AD_MODEL_TYPE = "adModelType"
        private const val KEY_TRACKING_TYPE = "trackingType"

        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticSuite> = object : Parcelable.Creator<AnalyticSuite> {
            override fun createFromParcel(source: Parcel): AnalyticSuite = AnalyticSuite(source)
            override fun newArray(size: Int): Array<AnalyticSuite?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AnalyticSuite

        if (enabled != other.enabled) return false
        if (logLevel != other.logLevel) return false
        if (server != other.server) return false
        if (account != other.account) return false
        if (id != other.id) return false
        if (sfCode != other.sfCode) return false
        if (timeout != other.timeout) return false
        if (url != other.url) return false
        if (trackingType != other.trackingType) return false
        if (adLoadType != other.adLoadType) return false
        if (adModelType != other.adModelType) return false

        return true
    }

    /**
     * Starts from enabled's hash and folds in each field with multiplier 31. Null strings add 0,
     * so instances with the same nulls hash alike, consistent with equals over the same eleven
     * fields.
     */
    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + logLevel
        result = 31 * result + (server?.hashCode() ?: 0)
        result = 31 * result + (account?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (sfCode?.hashCode() ?: 0)
        result = 31 * result + timeout.hashCode()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (trackingType?.hashCode() ?: 0)
        result = 31 * result + (adLoadType?.hashCode() ?: 0)
        result = 31 * result + (adModelType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AnalyticSuite(enabled=$enabled, logLevel=$logLevel, server=$server, " +
                "account=$account, id=$id, sfCode=$sfCode, timeout=$timeout, url=$url, " +
                "trackingType=$trackingType, adLoadType=$adLoadType, adModelType=$adModelType)"
    }

    /**
     * Each write must stay aligned with a read in the Parcel constructor. A new field goes at the
     * same position in both, or every later field is read from the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeByte((if (enabled) 1 else 0).toByte())
        dest.writeInt(logLevel)
        dest.writeString(server)
        dest.writeString(account)
        dest.writeString(sfCode)
        dest.writeLong(timeout)
        dest.writeString(url)
        dest.writeString(trackingType)
        dest.writeString(adLoadType)
        dest.writeString(adModelType)
    }
}
