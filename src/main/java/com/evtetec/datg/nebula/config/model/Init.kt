/*
 * Holds startup settings read from a JSON object: two refresh intervals, two rating flags,
 * optional and forced update links, a store link, and a maintenance flag with its message. The
 * JSON constructor fills the fields through BaseModel helpers. The Parcel constructor and
 * writeToParcel carry the same nine values across an Android Parcel in one fixed order. Setters
 * are private, so only the two constructors set values, and equals, hashCode and toString cover
 * all nine fields.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class Init : BaseModel, Parcelable {

    var configRefreshInterval: Long = 0
        private set
    var sessionRefreshInterval: Long = 0
        private set
    var isIRateEnabled: Boolean = false
        private set
    var isRateThisAppEnabled: Boolean = false
        private set
    var optionalUpdateLink: String? = null
        private set
    var forceUpdateLink: String? = null
        private set
    var maintenanceMainMessage: String? = null
        private set
    var isMaintenanceState: Boolean = false
        private set
    var storeLink: String? = null
        private set

    /**
     * Fields are assigned one after another inside a single try. If a helper throws JSONException
     * partway, fields already read keep their parsed values and the rest stay at their defaults of
     * 0, false or null. The error is only logged, not rethrown, so a partly filled Init is still
     * built.
     */
    constructor(json: JSONObject) {
        try {
            configRefreshInterval = jsonLong(json, KEY_CONFIG_REFRESH_INTERVAL)
            sessionRefreshInterval = jsonLong(json, KEY_SESSION_REFRESH_INTERVAL)
            storeLink = jsonString(json, KEY_STORE_LINK)
            isIRateEnabled = jsonBoolean(json, KEY_IS_I_RATE_ENABLED)
            isRateThisAppEnabled = jsonBoolean(json, KEY_IS_RATE_THIS_APP_ENABLED)
            optionalUpdateLink = jsonString(json, KEY_OPTIONAL_UPDATE_LINK)
            forceUpdateLink = jsonString(json, KEY_FORCE_UPDATE_LINK)
            isMaintenanceState = jsonBoolean(json, KEY_IS_MAINTENANCE_STATE)
            maintenanceMainMessage = BaseModel.jsonString(json, KEY_MAINTENANCE_MAIN_MESSAGE)
        } catch (e: JSONException) {
            Groot.error("Init", "Error parsing Init: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means only objects of exactly
        // the same class can be equal.
        if (javaClass != other?.javaClass) return false

        other as Init

        if (configRefreshInterval != other.configRefreshInterval) return false
        if (sessionRefreshInterval != other.sessionRefreshInterval) return false
        if (storeLink != other.storeLink) return false
        if (isIRateEnabled != other.isIRateEnabled) return false
        if (isRateThisAppEnabled != other.isRateThisAppEnabled) return false
        if (optionalUpdateLink != other.optionalUpdateLink) return false
        if (forceUpdateLink != other.forceUpdateLink) return false
        if (isMaintenanceState != other.isMaintenanceState) return false
        if (maintenanceMainMessage != other.maintenanceMainMessage) return false

        return true
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 at each step. A
     * null link or message adds 0, so two Init objects that are equal always get the same hash.
     */
    override fun hashCode(): Int {
        var result = configRefreshInterval.hashCode()
        result = 31 * result + sessionRefreshInterval.hashCode()
        result = 31 * result + (storeLink?.hashCode() ?: 0)
        result = 31 * result + isIRateEnabled.hashCode()
        result = 31 * result + isRateThisAppEnabled.hashCode()
        result = 31 * result + (optionalUpdateLink?.hashCode() ?: 0)
        result = 31 * result + (forceUpdateLink?.hashCode() ?: 0)
        result = 31 * result + isMaintenanceState.hashCode()
        result = 31 * result + (maintenanceMainMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "Init(configRefreshInterval=$configRefreshInterval, " +
            "sessionRefreshInterval=$sessionRefreshInterval, storeLink=$storeLink, " +
            "isIRateEnabled=$isIRateEnabled, isRateThisAppEnabled=$isRateThisAppEnabled, " +
            "optionalUpdateLink=$optionalUpdateLink, forceUpdateLink=$forceUpdateLink, " +
            "isMaintenanceState=$isMaintenanceState, maintenanceMainMessage=$maintenanceMainMessage)"

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with storeLink third in
     * both. Swapping any pair would shift every value that follows. Each Boolean is stored as one
     * byte, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) {
        configRefreshInterval = parcel.readLong()
        sessionRefreshInterval = parcel.readLong()
        storeLink = parcel.readString()
        isIRateEnabled = parcel.readByte() != 0.toByte()
        isRateThisAppEnabled = parcel.readByte() != 0.toByte()
        optionalUpdateLink = parcel.readString()
        forceUpdateLink = parcel.readString()
        isMaintenanceState = parcel.readByte() != 0.toByte()
        maintenanceMainMessage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(configRefreshInterval)
        parcel.writeLong(sessionRefreshInterval)
        parcel.writeString(storeLink)
        // Parcel has no Boolean writer here, so each flag is written as byte 1 for true or 0 for
        // false.
        parcel.writeByte(if (isIRateEnabled) 1 else 0)
        parcel.writeByte(if (isRateThisAppEnabled) 1 else 0)
        parcel.writeString(optionalUpdateLink)
        parcel.writeString(forceUpdateLink)
        parcel.writeByte(if (isMaintenanceState) 1 else 0)
        parcel.writeString(maintenanceMainMessage)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        private const val KEY_CONFIG_REFRESH_INTERVAL = "configRefreshInterval"
        private const val KEY_SESSION_REFRESH_INTERVAL = "sessionRefreshInterval"
        private const val KEY_STORE_LINK = "storeLink"
        private const val KEY_IS_I_RATE_ENABLED = "isIRateEnabled"
        private const val KEY_IS_RATE_THIS_APP_ENABLED = "isRateThisAppEnabled"
        private const val KEY_OPTIONAL_UPDATE_LINK = "optionalUpdateLink"
        private const val KEY_FORCE_UPDATE_LINK = "forceUpdateLink"
        private const val KEY_MAINTENANCE_MAIN_MESSAGE = "maintenanceMainMessage"
        private const val KEY_IS_MAINTENANCE_STATE = "isMaintenanceState"

        @JvmField
        val CREATOR: Parcelable.Creator<Init> = object : Parcelable.Creator<Init> {
            override fun createFromParcel(parcel: Parcel): Init {
                return Init(parcel)
            }

            // Returns an array of nulls of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<Init?> {
                return arrayOfNulls(size)
            }
        }
    }
}
