/*
 * Holds four optional link strings (terms of use, more info, ad choices and privacy policy), built
 * from JSON or restored from a Parcel. The Parcel constructor and writeToParcel both follow the
 * order termsOfUse, needMoreInfo, adChoices, privacyPolicy, and that order is the whole wire
 * format. A JSONException during parsing is logged and leaves any fields not yet assigned null
 * rather than failing construction. Value equality and hashing cover all four strings.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class Common : BaseModel, Parcelable {

    var termsOfUse: String? = null
        private set
    var needMoreInfo: String? = null
        private set
    var adChoices: String? = null
        private set
    var privacyPolicy: String? = null
        private set

    /**
     * Reads the four strings in the exact order writeToParcel writes them; adding a field means
     * adding it at the same position on both sides.
     */
    constructor(source: Parcel) : super() {
        termsOfUse = source.readString()
        needMoreInfo = source.readString()
        adChoices = source.readString()
        privacyPolicy = source.readString()
    }
    
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are assigned one by one, so if the third lookup throws, termsOfUse and needMoreInfo
     * keep their values while adChoices and privacyPolicy stay null.
     */
    constructor(json: JSONObject) : super() {
        try {
            termsOfUse = jsonString(json, KEY_TERMS_OF_USE)
            needMoreInfo = jsonString(json, KEY_NEED_MORE_INFO)
            adChoices = jsonString(json, KEY_AD_CHOICES)
            privacyPolicy = jsonString(json, KEY_PRIVACY_POLICY)

        } catch (e: JSONException) {
            Groot.error("Common", "Error parsing Common: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Common

        // Comparison is field by field with nullable equality, so two null values count as equal.
        if (termsOfUse != other.termsOfUse) return false
        if (needMoreInfo != other.needMoreInfo) return false
        if (adChoices != other.adChoices) return false
        if (privacyPolicy != other.privacyPolicy) return false

        return true
    }

    /**
     * With all four strings null the result is 0; with only privacyPolicy set it is
     * privacyPolicy.hashCode(), since each earlier 0 stays 0 after multiplying by 31.
     */
    override fun hashCode(): Int {
        var result = termsOfUse?.hashCode() ?: 0
        result = 31 * result + (needMoreInfo?.hashCode() ?: 0)
        result = 31 * result + (adChoices?.hashCode() ?: 0)
        result = 31 * result + (privacyPolicy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Common(termsOfUse=$termsOfUse," +
                " needMoreInfo=$needMoreInfo," +
                " adChoices=$adChoices," +
                " privacyPolicy=$privacyPolicy)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(termsOfUse)
        dest.writeString(needMoreInfo)
        dest.writeString(adChoices)
        dest.writeString(privacyPolicy)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Common> = object : Parcelable.Creator<Common> {
            override fun createFromParcel(source: Parcel): Common {
                return Common(source)
            }

            override fun newArray(size: Int): Array<Common?> {
                return arrayOfNulls(size)
            }
        }
        private const val KEY_TERMS_OF_USE = "termsOfUse"
        private const val KEY_NEED_MORE_INFO = "needMoreInfo"
        private const val KEY_AD_CHOICES = "adChoices"
        private const val KEY_PRIVACY_POLICY = "privacyPolicy"
    }
}
