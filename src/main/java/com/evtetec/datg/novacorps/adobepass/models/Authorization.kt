/*
 * Holds an authorization for one resource, built from a JSON object or a Parcel and written back
 * with writeToParcel. Because the Parcel constructor reads fields by position, its order must
 * follow writeToParcel exactly, with the nullable expires sent as a boxed value in third place.
 */
package com.evtetec.datg.novacorps.adobepass.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.novacorps.adobepass.jsonLong
import com.evtetec.datg.novacorps.adobepass.jsonString
import org.json.JSONException
import org.json.JSONObject

data class Authorization(var mvpd: String? = null,
                         var requestor: String? = null,
                         var expires: Long? = null,
                         var resource: String? = null) : Parcelable {
    /**
     * Fields are read positionally as mvpd, requestor, expires, resource; reordering either side
     * would shift every later value.
     */
    constructor(source: Parcel): this(source.readString(),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString())

    companion object {
        private const val KEY_MVPD = "mvpd"
        private const val KEY_REQUESTOR = "requestor"
        private const val KEY_EXPIRES = "expires"
        private const val KEY_RESOURCE = "resource"
        @JvmField
        val CREATOR: Parcelable.Creator<Authorization> = object : Parcelable.Creator<Authorization> {
            override fun createFromParcel(source: Parcel) = Authorization(source)
            override fun newArray(size: Int): Array<Authorization?> = arrayOfNulls(size)
        }
    }

    constructor(json: JSONObject): this() {
        try {
            mvpd = json.jsonString(KEY_MVPD)
            requestor = json.jsonString(KEY_REQUESTOR)
            expires = json.jsonLong(KEY_EXPIRES)
            resource = json.jsonString(KEY_RESOURCE)
        } catch (ex: JSONException) {
            Groot.error("Error parsing Authorization: ${ex.message}")
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mvpd)
        dest.writeString(requestor)
        dest.writeValue(expires)
        dest.writeString(resource)
    }
}
