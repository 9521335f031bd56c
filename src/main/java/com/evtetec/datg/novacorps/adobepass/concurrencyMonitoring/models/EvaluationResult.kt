/*
 * Holds the advice and obligation lists of one evaluation, parsed from JSON or rebuilt from a
 * Parcel. Both lists are written as typed lists, advice first, and read back in that order through
 * each element type's CREATOR. Neither constructor stores an empty list; it stays null instead.
 */
package com.evtetec.datg.novacorps.adobepass.concurrencyMonitoring.models

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

data class EvaluationResult(
        var associatedAdvice: List<Advice>? = null
        , var obligations: List<Obligation>? = null
) : Parcelable {

    companion object {
        private const val KEY_ASSOCIATED_ADVICE = "associatedAdvice"
        private const val KEY_OBLIGATIONS = "obligations"

        @JvmField
        val CREATOR: Parcelable.Creator<EvaluationResult> = object : Parcelable.Creator<EvaluationResult> {
            override fun createFromParcel(source: Parcel): EvaluationResult = EvaluationResult(source)
            override fun newArray(size: Int): Array<EvaluationResult?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads into fresh lists and keeps only non-empty ones, so a list that was null or empty
     * before parcelling is null afterwards.
     */
    constructor(source: Parcel) : this() {
        val advice = ArrayList<Advice>()
        val obligations = ArrayList<Obligation>()
        source.readTypedList(advice, Advice.CREATOR)
        source.readTypedList(obligations, Obligation.CREATOR)

        if (advice.size > 0) associatedAdvice = advice

        if (obligations.size > 0) this.obligations = obligations
    }

    constructor(json: JSONObject) : this() {
        try {
            // getJSONArray throws when the key is absent, which skips the rest of parsing, so a
            // missing associatedAdvice also leaves obligations null.
            val adviceInfo = json.getJSONArray(KEY_ASSOCIATED_ADVICE)
            val advice = ArrayList<Advice>()
            // The list is assigned before filling, so entries parsed before an error are kept
            if (adviceInfo.length() > 0) associatedAdvice = advice
            for (x in 0 until adviceInfo.length()) {
                val jsonObject: JSONObject = adviceInfo.getJSONObject(x)
                // Advice(jsonObject) catches its own parse errors, so a malformed entry is still
                // added with some fields left null.
                advice.add(Advice(jsonObject))
            }

            val obligationsInfo = json.getJSONArray(KEY_OBLIGATIONS)
            val obligations = ArrayList<Obligation>()
            if (obligationsInfo.length() > 0) this.obligations = obligations
            for (x in 0 until obligationsInfo.length()) {
                val jsonObject: JSONObject = obligationsInfo.getJSONObject(x)
                obligations.add(Obligation(jsonObject))
            }
        } catch (e: JSONException) {
            Groot.error("Error parsing Info: ${e.message}")
        }
    }

    override fun describeContents(): Int = 0
    /**
     * The order here, advice then obligations, must match the reads in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(associatedAdvice)
        writeTypedList(obligations)
    }

}
