/*
 * Models a user profile with four nullable string fields filled from JSON or a Parcel, and writes
 * them back to a Parcel so they can pass between Android components. UserList builds one User per
 * element of its JSON array and restores them through CREATOR. The profileId setter is internal,
 * so other code in the module can change it after construction, while the other fields stay as
 * built.
 */
package com.evtetec.datg.nebula.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

class User : BaseModel, Parcelable {

    var profileId: String? = null
        internal set

    var username: String? = null
        private set

    var avatar: String? = null
        private set

    var group: String? = null
        private set

    /**
     * Parsing stops at the first missing key: without "avatar", for example, profileId and
     * username are set but avatar and group remain null, and the error is only logged.
     */
    constructor(json: JSONObject) {
        try {
            profileId = json.getString(KEY_PROFILE_ID)
            username = json.getString(KEY_USERNAME)
            avatar = json.getString(KEY_AVATAR)
            group = json.getString(KEY_GROUP)
        } catch (e: JSONException) {
            Groot.error("User", "Error parsing User: " + e)
        }
    }

    /**
     * Field order here must match writeToParcel exactly, since Parcel values are read by position.
     */
    constructor(source: Parcel) {
        profileId = source.readString()
        username = source.readString()
        avatar = source.readString()
        group = source.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as User

        if (profileId != other.profileId) return false
        if (username != other.username) return false
        if (avatar != other.avatar) return false
        if (group != other.group) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the four fields with the usual 31 multiplier so objects equal under equals get
        // equal hashes; a null field counts as 0.
        var result = profileId?.hashCode() ?: 0
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (group?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "User(profileId=$profileId, username=$username, avatar=$avatar, group=$group)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(profileId)
        dest.writeString(username)
        dest.writeString(avatar)
        dest.writeString(group)
    }

    companion object {
        private const val KEY_PROFILE_ID = "profileId"
        private const val KEY_USERNAME = "username"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_GROUP = "group"

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
