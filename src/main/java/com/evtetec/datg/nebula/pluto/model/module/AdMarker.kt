/*
 * A layout module that carries four ad strings, filled either from a JSON object or from a Parcel.
 * The JSON constructor reads its keys after the parent constructor has handled the same object; if
 * a JSONException is raised, the fields not yet read stay null and the error is only logged.
 * writeToParcel writes the parent's data first and then the four strings in the exact order the
 * Parcel constructor reads them back, so the two must change together. equals and hashCode add
 * these four fields on top of the parent's results.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents AdMarker data.
 */
class AdMarker : LayoutModule {

    var unit: String? = null
        private set
    var provider: String? = null
        private set
    var adResource: String? = null
        private set
    var params: String? = null
        private set

    private constructor(`in`: Parcel) : super(`in`) {
        unit = `in`.readString()
        provider = `in`.readString()
        adResource = `in`.readString()
        params = `in`.readString()
    }

    constructor(json: JSONObject) : super(json) {
        try {
            unit = BaseModel.jsonString(json, KEY_UNIT)
            provider = BaseModel.jsonString(json, KEY_PROVIDER)
            adResource = BaseModel.jsonString(json, KEY_AD_RESOURCE)
            params = BaseModel.jsonString(json, KEY_PARAMS)
        } catch (e: JSONException) {
            Groot.error("AdMarker", "Error parsing AdMarker: $e")
        }

    }

    /**
     * Objects of different runtime classes, including subclasses, are never equal, and the
     * parent's fields must match before the ad fields are compared.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val adMarker = o as AdMarker

        if (unit != adMarker.unit) return false
        if (provider != adMarker.provider) return false
        if (adResource != adMarker.adResource) return false
        // Null-safe comparison: two null params count as equal.
        return if (params != null) params == adMarker.params else adMarker.params == null

    }

    /**
     * Each field is folded in with the factor 31, and a null field contributes 0, so equal objects
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (unit?.hashCode() ?: 0)
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + (adResource?.hashCode() ?: 0)
        result = 31 * result + (if (params != null) params!!.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return ("AdMarker("
                + "unit=" + unit
                + ", provider=" + provider
                + ", adResource=" + adResource
                + ", params=" + params
                + ")")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(unit)
        dest.writeString(provider)
        dest.writeString(adResource)
        dest.writeString(params)
    }

    companion object {

        private const val KEY_UNIT = "unit"
        private const val KEY_PROVIDER = "provider"
        /**
         * The JSON key is "resource", while the property is named adResource.
         */
        private const val KEY_AD_RESOURCE = "resource"
        private const val KEY_PARAMS = "params"

        @JvmField
        val CREATOR: Parcelable.Creator<AdMarker> = object : Parcelable.Creator<AdMarker> {
            override fun createFromParcel(source: Parcel): AdMarker {
                return AdMarker(source)
            }

            override fun newArray(size: Int): Array<AdMarker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
