/*
 * Wraps a nullable list of User objects parsed from a JSON "data" array, and passes it through
 * Parcels with ParcelUtil, using User.CREATOR for each element.
 */
package com.evtetec.datg.nebula.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONException
import org.json.JSONObject

class UserList : BaseModel, Parcelable {

    var users: List<User>? = null
        private set

    constructor(json: JSONObject) {
        try {
            // A missing or JSON-null "data" leaves users null rather than empty; an empty array
            // gives an empty list.
            if (json.has(KEY_DATA) && !json.isNull(KEY_DATA)) {
                val data = json.getJSONArray(KEY_DATA)
                users = ArrayList(data.length())
                // Each element's own parse errors are absorbed by the User constructor, but a
                // non-object element makes getJSONObject throw, ending the loop with only the
                // users added before it.
                for (i in 0 until data.length()) {
                    (users as ArrayList<User>).add(User(data.getJSONObject(i)))
                }
            }
        } catch (e: JSONException) {
            Groot.error("UserList", "Error parsing UserList: " + e)
        }
    }

    constructor(source: Parcel) {
        users = ParcelUtil.readParcelTypedList(source, User.CREATOR)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as UserList

        // List equality compares elements pairwise, in order, with User.equals.
        if (users != other.users) return false

        return true
    }

    override fun hashCode(): Int {
        return users?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "UserList(users=$users)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must stay paired with the Parcel constructor, which reads the list back with
        // ParcelUtil.readParcelTypedList.
        ParcelUtil.writeParcelTypedList(dest, users)
    }

    companion object {
        private const val KEY_DATA = "data"

        @JvmField
        val CREATOR: Parcelable.Creator<UserList> = object : Parcelable.Creator<UserList> {
            override fun createFromParcel(source: Parcel): UserList {
                return UserList(source)
            }

            override fun newArray(size: Int): Array<UserList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
