/*
 * A layout module that holds a list of search terms, read from the JSON array under "searchterms"
 * or restored from a Parcel. If that array is missing, terms stays null. If reading any term
 * throws JSONException, the list has already been assigned but nothing has been added, so it stays
 * empty instead of partly filled. equals and hashCode combine the parent's results with the list
 * of terms.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class SearchTerms : LayoutModule, Parcelable {
    var terms: List<String>? = null
        private set

    constructor (source: Parcel) : super(source) {
        // createStringArrayList returns null when writeStringList was given null, so a null terms
        // value survives a Parcel round trip; the read has to come after the parent's data,
        // matching writeToParcel.
        terms = source.createStringArrayList()
    }

    constructor (json: JSONObject) : super(json) {
        try {
            val termsArray = LayoutModule.jsonArray(json, KEY_SEARCH_TERMS) ?: return
            // The forEach below casts terms to MutableList, which holds only because an ArrayList
            // is assigned here.
            terms = ArrayList<String>()
            // All terms are read before any is added to the list
            (0..termsArray.length() - 1)
                    .map { termsArray.getString(it) }
                    .forEach { (terms as MutableList<String>).add(it) }
        } catch (e: JSONException) {
            Groot.error("SearchTerms", "Error parsing SearchTerms: $e")
        }

    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as SearchTerms

        // The lists are compared element by element, so the same terms in a different order are
        // not equal.
        return if (terms != that.terms) false else true

    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (terms?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("SearchTerms(")
        sb.append("terms=").append(terms)
        sb.append(")")
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The string list is written after the parent's data, because the Parcel constructor reads
        // it back in that order.
        dest.writeStringList(terms)
    }

    companion object {

        private const val KEY_SEARCH_TERMS = "searchterms"

        @JvmField
        val CREATOR: Parcelable.Creator<SearchTerms> = object : Parcelable.Creator<SearchTerms> {
            override fun createFromParcel(source: Parcel): SearchTerms {
                return SearchTerms(source)
            }

            override fun newArray(size: Int): Array<SearchTerms?> {
                return arrayOfNulls(size)
            }
        }
    }
}
