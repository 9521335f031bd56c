/*
 * Holds two optional version strings, required and latest, built either from a JSON object or from
 * a Parcel. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * required then latest, or the two values swap on the way back. If JSON parsing throws a
 * JSONException, the error is logged and any field not yet assigned stays null. equals and
 * hashCode use both strings, so an instance parsed from JSON equals one restored from a Parcel
 * with the same values.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class AppVersion : BaseModel, Parcelable {

    var required: String? = null
        private set
    var latest: String? = null
        private set

    /**
     * Reads in exactly the order writeToParcel writes, so the two must be changed together.
     */
    constructor(source: Parcel) : super() {
        required = source.readString()
        latest = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(json: JSONObject) : super() {
        try {
            required = jsonString(json, KEY_REQUIRED)
            latest = jsonString(json, KEY_LATEST)

        } catch (e: JSONException) {
            Groot.error("AppVersion", "Error parsing AppVersion: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppVersion

        if (required != other.required) return false
        if (latest != other.latest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = required?.hashCode() ?: 0
        // With both strings null the hash is 0; with only latest set it equals latest.hashCode().
        result = 31 * result + (latest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppVersion(required=$required, latest=$latest)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(required)
        dest.writeString(latest)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersion> = object : Parcelable.Creator<AppVersion> {
            override fun createFromParcel(source: Parcel): AppVersion {
                return AppVersion(source)
            }

            override fun newArray(size: Int): Array<AppVersion?> {
                return arrayOfNulls(size)
            }
        }
        private const val KEY_REQUIRED = "required"
        private const val KEY_LATEST = "latest"
    }
}
