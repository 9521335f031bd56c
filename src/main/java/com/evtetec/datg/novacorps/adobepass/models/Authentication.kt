/*
 * Holds an authentication record that is built from a JSON object or a Parcel and written back
 * with writeToParcel. The Parcel constructor reads the fields in the order that writeToParcel
 * writes them. isExpired checks the stored expiry time against the device clock.
 */
package com.evtetec.datg.novacorps.adobepass.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.novacorps.adobepass.jsonLong
import com.evtetec.datg.novacorps.adobepass.jsonString
import org.json.JSONException
import org.json.JSONObject

data class Authentication(var mvpd: String? = null,
                          var userId: String? = null,
                          var requestor: String? = null,
                          var expires: Long? = null) : Parcelable {
    /**
     * The read order mvpd, userId, requestor, expires must match writeToParcel; readValue keeps a
     * null expires as null.
     */
    constructor(source: Parcel): this(source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?)

    companion object {
        private const val KEY_MVPD = "mvpd"
        private const val KEY_USER_ID = "userId"
        private const val KEY_REQUESTOR = "requestor"
        private const val KEY_EXPIRES = "expires"
        @JvmField
        val CREATOR: Parcelable.Creator<Authentication> = object : Parcelable.Creator<Authentication> {
            override fun createFromParcel(source: Parcel) = Authentication(source)
            override fun newArray(size: Int): Array<Authentication?> = arrayOfNulls(size)
        }
    }

    constructor(json: JSONObject): this() {
        try {
            mvpd = json.jsonString(KEY_MVPD)
            userId = json.jsonString(KEY_USER_ID)
            requestor = json.jsonString(KEY_REQUESTOR)
            expires = json.jsonLong(KEY_EXPIRES)
        } catch (ex: JSONException) {
            Groot.error("Error parsing Authentication: ${ex.message}")
        }
    }

    override fun describeContents() = 0

    /**
     * A missing expires counts as 0, so it is always reported expired. The comparison is strict:
     * with expires = 5000 it is not expired at millisecond 5000 and is expired at 5001, judged
     * against System.currentTimeMillis().
     */
    fun isExpired(): Boolean {
        val currentTime = System.currentTimeMillis()
        val currentExpires = expires ?: 0L
        return currentTime > currentExpires
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mvpd)
        dest.writeString(userId)
        dest.writeString(requestor)
        dest.writeValue(expires)
    }
}
