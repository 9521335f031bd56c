/*
 * Models one click entry as a type string and a value string, built from a JSON object or restored
 * from a Parcel. AnalyticsTracker builds its lists of these through getTypedListFromJsonArray and
 * CREATOR. Either field may be null, and neither can change after construction.
 */
package com.evtetec.datg.nebula.ads.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONObject

class Click : BaseModel, Parcelable {

    var type: String? = null
        private set
    var value: String? = null
        private set

    /**
     * Reads type first, then value, matching the order writeToParcel uses.
     */
    private constructor(parcel: Parcel) {
        type = parcel.readString()
        value = parcel.readString()
    }

    constructor(json: JSONObject) {
        type = BaseModel.jsonString(json, KEY_TYPE)
        value = BaseModel.jsonString(json, KEY_VALUE)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two clicks are equal only when they have the same exact class and matching type and value,
     * with null equal to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Click

        if (type != other.type) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, type null and value "a" give 31 * 0 + "a".hashCode(), which is 97, so only
        // value contributes.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Click{" +
                "type=" + type + "," +
                "value=" + value +
                "}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(value)
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_VALUE = "value"

        @JvmField val CREATOR = object : Parcelable.Creator<Click> {
            override fun createFromParcel(source: Parcel): Click = Click(source)
            override fun newArray(size: Int): Array<Click?> = arrayOfNulls(size)
        }
    }
}
