/*
 * Holds one concurrency-monitoring obligation and builds it either from a server JSON object or
 * from a Parcel, so it can pass between Android components. Both paths give the same result for an
 * empty arguments list, which always ends up null rather than empty. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

/**
 * Obligation representation:
 * {
 *     "namespace": "",
 *     "action": "",
 *     "arguments": ["", "", ""],
 *     "threshold": 1
 * }
 */
data class Obligation(var namespace: String? = null,
                      var action: String? = null,
                      var arguments: MutableList<String>? = null,
                      var threshold: Int? = null): Parcelable {
    /**
     * Read order must match writeToParcel: namespace, action, the string list, then threshold. An empty list
     * is read back as null arguments, so both constructors give the same result for empty input.
     */
    constructor(source: Parcel): this(source.readString(), source.readString()) {
        val list = ArrayList<String>()
        source.readStringList(list)
        if (list.size > 0) {
            arguments = list
        }
        // readValue pairs with writeValue, so a null threshold comes back as null rather than
        // zero.
        threshold = source.readValue(Int::class.java.classLoader) as Int?
    }

    companion object {
        private const val KEY_NAMESPACE = "namespace"
        private const val KEY_ACTION = "action"
        private const val KEY_ARGUMENTS = "arguments"
        private const val KEY_THRESHOLD = "threshold"

        @JvmField
        val CREATOR: Parcelable.Creator<Obligation> = object : Parcelable.Creator<Obligation> {
            override fun createFromParcel(source: Parcel) = Obligation(source)
            override fun newArray(size: Int): Array<Obligation?> = arrayOfNulls(size)
        }
    }

    constructor(json: JSONObject): this() {
        try {
            namespace = json.getString(KEY_NAMESPACE)
            action = json.getString(KEY_ACTION)

            val argumentsJsonArray = json.getJSONArray(KEY_ARGUMENTS)
            // The list is created only for a non-empty array, so "arguments": [] leaves arguments
            // null, as the Parcel path does.
            if (argumentsJsonArray.length() > 0) {
                arguments = ArrayList()
            }
            for (i in 0 until argumentsJsonArray.length()) {
                val argument = argumentsJsonArray.getString(i)
                // The !! cannot fail here, because the loop body runs only when length() > 0, and
                // in that case the list was created above.
                arguments!!.add(argument)
            }
            // The threshold key is optional, so leaving it out keeps threshold null.
            if (json.has(KEY_THRESHOLD)) {
                threshold = json.getInt(KEY_THRESHOLD)
            }
        } catch (ex: JSONException) {
            // Fields set before the failing key are kept: a missing "action" leaves namespace
            // filled in and the other fields null.
            Groot.error("Error parsing Info: ${ex.message}")
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(namespace)
        dest.writeString(action)
        dest.writeStringList(arguments)
        dest.writeValue(threshold)
    }
}
