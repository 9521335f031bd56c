/*
 * Carries one advice entry of four optional fields, built from a JSON object or from a Parcel and
 * written back to a Parcel so it can pass between Android components. The Parcel constructor and
 * writeToParcel must keep the same field order: three strings, then one int.
 */
package com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

data class Advice(
     var policyName: String? = null,
     var ruleName: String? = null,
     var attribute: String? = null,
     var threshold: Int? = null) : Parcelable {

    companion object {
        private const val KEY_POLICY_NAME = "policyName"
        private const val KEY_RULE_NAME = "ruleName"
        private const val KEY_ATTRIBUTE = "attribute"
        private const val KEY_THRESHOLD = "threshold"

        @JvmField
        val CREATOR: Parcelable.Creator<Advice> = object : Parcelable.Creator<Advice> {
            override fun createFromParcel(source: Parcel): Advice = Advice(source)
            override fun newArray(size: Int): Array<Advice?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so a threshold that was null comes
     * back as -1, not null.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(),
            source.readString(), source.readInt())

    constructor(json: JSONObject) : this() {
        try {
            // Each getter throws if its key is missing or mistyped, so fields read before the
            // failure keep their values and later ones stay null.
            policyName = json.getString(KEY_POLICY_NAME)
            ruleName = json.getString(KEY_RULE_NAME)
            attribute = json.getString(KEY_ATTRIBUTE)
            threshold = json.getInt(KEY_THRESHOLD)
        } catch (e: JSONException) {
            Groot.error("Error parsing Info: ${e.message}")
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(policyName)
        writeString(ruleName)
        writeString(attribute)
        if (threshold != null) writeInt(threshold!!) else writeInt(-1)
    }
}
