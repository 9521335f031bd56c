/*
 * Holds an anonymous binding's jwt and profileId, read either from a JSON object or from a Parcel,
 * and written back to a Parcel in the same order the Parcel constructor reads them. Equality,
 * hashing and toString are all built from those two nullable fields.
 */
package com.evtetec.datg.nebula.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

class AnonymousBind : BaseModel, Parcelable {
    var jwt: String? = null
        private set

    var profileId: String? = null
        private set

    /**
     * Keys are read in order, so if profileId is missing the jwt already read stays set; a
     * JSONException is logged rather than thrown, leaving unread fields null.
     */
    constructor(json: JSONObject) {
        try {
            jwt = json.getString(KEY_JWT)
            profileId = json.getString(KEY_PROFILE_ID)
        } catch (e: JSONException) {
            Groot.error("AnonymousBind", "Error parsing AnonymousBind: " + e)
        }
    }

    /**
     * Reads jwt then profileId, matching the order writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    private constructor(parcel: Parcel) {
        jwt = parcel.readString()
        profileId = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so a subclass instance never equals an AnonymousBind.
        if (other?.javaClass != javaClass) return false

        other as AnonymousBind

        if (jwt != other.jwt) return false
        if (profileId != other.profileId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = jwt?.hashCode() ?: 0
        result = 31 * result + (profileId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AnonymousBind(jwt=$jwt, profileId=$profileId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jwt)
        dest.writeString(profileId)
    }

    companion object {
        private const val KEY_JWT = "jwt"
        private const val KEY_PROFILE_ID = "profileId"

        @JvmField
        val CREATOR: Parcelable.Creator<AnonymousBind> = object : Parcelable.Creator<AnonymousBind> {
            override fun createFromParcel(source: Parcel): AnonymousBind {
                return AnonymousBind(source)
            }

            override fun newArray(size: Int): Array<AnonymousBind?> {
                return arrayOfNulls(size)
            }
        }
    }
}
