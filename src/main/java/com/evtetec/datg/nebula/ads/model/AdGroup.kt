package com.evtetec.datg.nebula.ads.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONObject

/**
 * Parsed from JSON or restored from a Parcel. Its duration is the sum of its ads' durations.
 */
class AdGroup : BaseModel, Parcelable {

    var ads: List<Ad>? = null
        private set
    var type: String? = null
        private set
    var label: String? = null
        private set
    var duration: Int = 0
        private set

    /**
     * Determines whether or not this ad group has any ads
     *
     * @return True if the ad group contains ads
     */
    override fun isValid(): Boolean {
        // Ads are already passed through Ad.filter, so only retained ads count.
        return !ads.isNullOrEmpty()
    }

    /**
     * Determines whether or not this ad group has interactive ads
     *
     * @return True if the ad group has an interactive ad
     */
    fun containsInteractiveAd(): Boolean {
        // A null ads list yields false instead of throwing.
        return ads?.any { it.isInteractive } ?: false
    }

    /**
     * Determines whether or not this ad group has playable ads
     *
     * @return True if the ad group has a playable ad
     */
    fun containsPlayableAd(): Boolean {
        return ads?.any { it.isPlayable } ?: false
    }

    constructor(json: JSONObject) : super() {
        // Parsed ads go through Ad.filter before they are stored.
        ads = jsonArray(json, KEY_AD).toList { array, i ->
            Ad(array.getJSONObject(i))
        }?.let { Ad.filter(it) }

        label = jsonString(json, KEY_LABEL)
        type = jsonString(json, KEY_TYPE)
        // With no ads list, duration keeps its default of 0. For example, ads of 15 and 30 give
        // 45.
        duration = ads?.sumBy { it.duration } ?: duration
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order must match the Parcel constructor exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtil.writeParcelTypedList(dest, ads)
        dest.writeString(this.type)
        dest.writeString(this.label)
        dest.writeInt(this.duration)
    }

    private constructor(source: Parcel) : super() {
        this.ads = ParcelUtil.readParcelTypedList(source, Ad.CREATOR)
        this.type = source.readString()
        this.label = source.readString()
        this.duration = source.readInt()
    }

    /**
     * This compares the same fields as hashCode. Keep both lists in sync.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AdGroup

        if (ads != other.ads) return false
        if (type != other.type) return false
        if (label != other.label) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ads?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + duration
        return result
    }

    override fun toString(): String {
        return "AdGroup{" +
                "ads=$ads," +
                "type=$type," +
                "label=$label," +
                "duration=$duration" +
                "}"
    }

    companion object {

        private val KEY_AD = "ad"
        private val KEY_LABEL = "label"
        private val KEY_TYPE = "type"

        /**
         * This method removes invalid AdGroups from the list passed in and
         * returns it. Returns null if the resulting list is empty.
         *
         * @param adGroups List of AdGroups
         * @return A list of AdGroups
         */
        internal fun filter(adGroups: List<AdGroup>): List<AdGroup>? {
            // Returns null instead of an empty list, so callers see "no groups" as null.
            return adGroups.filter { it.isValid() }.takeIf { it.isNotEmpty() }
        }

        @JvmField val CREATOR: Parcelable.Creator<AdGroup> = object : Parcelable.Creator<AdGroup> {
            override fun createFromParcel(source: Parcel): AdGroup {
                return AdGroup(source)
            }

            override fun newArray(size: Int): Array<AdGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
