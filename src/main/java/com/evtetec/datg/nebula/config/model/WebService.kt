/*
 * Models one configured web service, parsed from JSON and passed between components as a
 * Parcelable. The JSON constructor reads the name, URL, method and content type. The Parcel
 * constructor reads the same four values in the order writeToParcel writes them. equals and
 * hashCode use all four fields, so entries with equal values compare equal.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * One entry of the configuration's "webservices": where a named service lives, the HTTP method
 * and how its parameters are sent.
 */
class WebService : BaseModel, Parcelable {

    var name: String? = null
        private set
    var url: String? = null
        private set
    var method: String? = null
        private set
    /**
     * Defaults to JSON, and that value remains when parsing fails before the content type is read.
     */
    var contentType: ContentType = ContentType.JSON
        private set

    /**
     * How the parameters are sent: JSON body, URL-encoded body (query string for GET), or none
     * with an XML reply.
     */
    enum class ContentType {
        JSON, URL_ENCODED, XML;

        companion object {
            /**
             * Accepts a plain name ("json", "urlencoded", "xml") or a MIME type; anything else, or
             * a missing value, is JSON.
             */
            @JvmStatic
            fun fromString(value: String?): ContentType {
                val v = BaseModel.nullGuard(value).lowercase(Locale.US)
                return when {
                    // The urlencoded check runs before the xml check. For example,
                    // "application/x-www-form-urlencoded" maps to URL_ENCODED, "text/xml" maps to
                    // XML, and "application/json" matches neither and falls through to JSON.
                    v.contains("urlencoded") || v.contains("url_encoded") || v.contains("form") -> URL_ENCODED
                    v.contains("xml") -> XML
                    else -> JSON
                }
            }
        }
    }

    /**
     * A JSONException from a wrong-typed field is logged, not thrown. Fields read before it keep
     * their values, and the rest stay at their defaults.
     */
    constructor(json: JSONObject) : super() {
        try {
            name = jsonString(json, KEY_NAME)
            url = jsonString(json, KEY_URL)
            method = jsonString(json, KEY_METHOD)
            contentType = ContentType.fromString(jsonString(json, KEY_CONTENT_TYPE))
        } catch (e: JSONException) {
            Groot.error("WebService", "Error parsing WebService: $e")
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the values land in the wrong fields.
     */
    constructor(source: Parcel) : super() {
        name = source.readString()
        url = source.readString()
        method = source.readString()
        // An enum written as null (-1) comes back as JSON.
        contentType = ParcelUtil.readParcelEnum(source, ContentType::class.java) ?: ContentType.JSON
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(method)
        // The enum is stored by ordinal, so it reads back correctly only while ContentType has the
        // same constants in the same order at read time.
        ParcelUtil.writeParcelEnum(dest, contentType)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as WebService
        return name == other.name && url == other.url && method == other.method && contentType == other.contentType
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (method?.hashCode() ?: 0)
        result = 31 * result + contentType.hashCode()
        return result
    }

    override fun toString(): String =
        "WebService(name=$name, url=$url, method=$method, contentType=$contentType)"

    companion object {
        private const val KEY_NAME = "name"
        private const val KEY_URL = "url"
        private const val KEY_METHOD = "method"
        private const val KEY_CONTENT_TYPE = "contentType"

        /**
         * Android's Parcelable contract requires this creator to rebuild instances and arrays from
         * a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WebService> = object : Parcelable.Creator<WebService> {
            override fun createFromParcel(source: Parcel): WebService = WebService(source)
            override fun newArray(size: Int): Array<WebService?> = arrayOfNulls(size)
        }
    }
}
