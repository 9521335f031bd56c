/*
 * Holds one profile group read from JSON, with an id, a title and a default flag. The JSON
 * constructor fills the fields through BaseModel helpers. It logs a JSONException instead of
 * throwing, so fields it did not reach stay null or false. writeToParcel and the Parcel
 * constructor carry the same three values in matching order.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class ProfileGroup : BaseModel, Parcelable {

    var id: String? = null
        private set
    var title: String? = null
        private set
    var default: Boolean = false
        private set

    constructor(json: JSONObject) {
        try {
            id = jsonString(json, KEY_ID)
            title = jsonString(json, KEY_TITLE)
            default = jsonBoolean(json, KEY_DEFAULT)
        } catch (e: JSONException) {
            Groot.error("ProfileGroup", "Error parsing ProfileGroup: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileGroup

        if (id != other.id) return false
        if (title != other.title) return false
        if (default != other.default) return false

        return true
    }

    /**
     * A null id or title adds 0. For example, a group with neither set and default false hashes to
     * (0*31+0)*31+1237 = 1237.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + default.hashCode()
        return result
    }

    override fun toString(): String =
        "ProfileGroup(id=$id, title=$title, default=$default)"

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor: id, then title, then the flag as byte 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeByte(if (default) 1 else 0)
    }

    constructor(parcel: Parcel) {
        id = parcel.readString()
        title = parcel.readString()
        // Any nonzero byte reads as true, matching the 1 written for a default group.
        default = parcel.readByte() != 0.toByte()
    }

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_DEFAULT = "default"

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileGroup> = object : Parcelable.Creator<ProfileGroup> {
            override fun createFromParcel(parcel: Parcel): ProfileGroup {
                return ProfileGroup(parcel)
            }

            override fun newArray(size: Int): Array<ProfileGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
