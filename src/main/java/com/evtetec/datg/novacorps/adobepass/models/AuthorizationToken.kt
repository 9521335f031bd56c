/*
 * Holds an authorization token's fields and converts them to and from JSON, Android parcels and
 * decoded text. A token is built empty, from a JSONObject, or from a Parcel written by
 * writeToParcel. The parcel constructor and writeToParcel must handle the six fields in the same
 * order. base64DecodedToken decodes serializedToken again on every access.
 */
package com.evtetec.datg.novacorps.adobepass.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.novacorps.adobepass.SignatureGenerator
import com.evtetec.datg.novacorps.adobepass.jsonLong
import com.evtetec.datg.novacorps.adobepass.jsonString
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

/**
 * An Authorization Token
 *
 * @property mvpd The Multi Video Program Distributor
 * @property requestor The Authorization Requestor
 * @property serializedToken The Serialized Token
 * @property resource The encoded string presented during the Authorization call
 * @property userId The cached user id
 * @property expires The time expiry in epoch format
 */
data class AuthorizationToken(
    var mvpd: String? = null,
    var requestor: String? = null,
    var serializedToken: String? = null,
    var resource: String? = null,
    var userId: String? = null,
    var expires: Long? = null) : Parcelable {

    /**
     * These keys are used only by the JSON constructor, and the mvpd field is read from the
     * "mvpdId" key.
     */
    companion object {
        private const val KEY_MVPD = "mvpdId"
        private const val KEY_REQUESTOR = "requestor"
        private const val KEY_SERIALIZED_TOKEN = "serializedToken"
        private const val KEY_RESOURCE = "resource"
        private const val KEY_USER_ID = "userId"
        private const val KEY_EXPIRES = "expires"

        @JvmField
        val CREATOR: Parcelable.Creator<AuthorizationToken> = object : Parcelable.Creator<AuthorizationToken> {
            override fun createFromParcel(source: Parcel): AuthorizationToken = AuthorizationToken(source)
            override fun newArray(size: Int): Array<AuthorizationToken?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the five strings and then expires, in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(source.readString(),source.readString(),source.readString(), source.readString(), source.readString(),
        source.readValue(Long::class.java.classLoader) as Long?)

    /**
     * Fields are assigned one at a time, so a JSONException from one lookup leaves that field and
     * every later field null while earlier fields keep their values. The error is logged, not
     * rethrown.
     */
    constructor(json: JSONObject) : this() {
        try {
            mvpd = json.jsonString(KEY_MVPD)
            requestor = json.jsonString(KEY_REQUESTOR)
            resource = json.jsonString(KEY_RESOURCE)
            serializedToken = json.jsonString(KEY_SERIALIZED_TOKEN)
            userId = json.jsonString(KEY_USER_ID)
            expires = json.jsonLong(KEY_EXPIRES)
        } catch (e: JSONException) {
            Groot.error("Error parsing Authentication: ${e.message}")
        }
    }

    /**
     * A null result from base64Decode makes the !! throw NullPointerException; otherwise the bytes
     * are read as UTF-8.
     */
    val base64DecodedToken: String get() {
        val decodedBytes: ByteArray? = SignatureGenerator.base64Decode(serializedToken)
        return String(decodedBytes!!, Charsets.UTF_8)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mvpd)
        dest.writeString(requestor)
        dest.writeString(serializedToken)
        dest.writeString(resource)
        dest.writeString(userId)
        // writeValue is used for the nullable Long so that a null expires survives the round trip.
        dest.writeValue(expires)
    }
}
