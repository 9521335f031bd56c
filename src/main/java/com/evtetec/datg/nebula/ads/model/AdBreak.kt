/*
 * Models one ad break parsed from a JSON object and carries it across Android parcels. The JSON
 * constructor builds ad groups through AdGroup.filter, converts second-based times to
 * milliseconds, and picks one of two timing layouts. writeToParcel and the private parcel
 * constructor must handle the same fields in the same order. equals, hashCode and toString cover
 * every field, including the settable playback flags. The companion filter keeps only breaks that
 * pass isValid.
 */
package com.evtetec.datg.nebula.ads.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONObject

class AdBreak : BaseModel, Parcelable {

    /**
     * Null when the JSON has no group array or when AdGroup.filter leaves nothing, because that
     * filter returns null instead of an empty list.
     */
    var adGroups: List<AdGroup>? = null
        private set
    var type: String? = null
        private set
    /**
     * Gets the ad break index.
     * @return The index of the ad break.
     */
    var index: Int = 0
        private set

    /**
     * Gets the start position of this ad break.
     * @return The start position, in milliseconds.
     */
    var start: Int = 0
        private set

    /**
     * Gets the end position of this ad break.
     * @return The end position, in milliseconds.
     */
    var end: Int = 0
        private set

    /**
     * Gets the duration of this ad break.
     * @return The ad break duration, in milliseconds.
     */
    var duration: Int = 0
        private set

    /**
     * Whether the current ad break has been watched
     */
    var hasBeenWatched = false

    /**
     * Whether the ad event of this ad break has been started
     */
    var adEventStarted = false
    var id: String? = null
        private set
    /**
     * Never read from JSON, so it is set only by callers or restored from a parcel.
     */
    var transactionId: String? = null
    var analyticsTrackers: List<AnalyticsTracker>? = null
        private set

    /**
     * Determines whether this ad break is valid.
     * @return A value indicating whether this ad break is valid.
     */
    override fun isValid(): Boolean {
        // A break needs a non-negative start and at least one surviving ad group; isNullOrEmpty
        // covers both the null and empty cases.
        return start >= 0 && !adGroups.isNullOrEmpty()
    }

    /**
     * Determines whether this ad break has no playable ads in it
     *
     * @return True if this ad break has no playable ads, false otherwise
     */
    val isEmpty: Boolean
        get() {
            // Answers true for a break with no groups; otherwise it returns false at the first
            // group holding a playable ad.
            val groups = adGroups ?: return true
            for (adGroup in groups) {
                if (adGroup.ads?.any { ad -> ad.isPlayable } as Boolean) return false
            }
            return true
        }

    /**
     * Fields are filled in order because the duration branch below depends on adGroups already
     * being set.
     */
    constructor(json: JSONObject) : super() {
        id = jsonString(json, KEY_ID)
        adGroups = BaseModel.getTypedListFromJsonArray(
                jsonArray(json, KEY_AD_GROUP),
                AdGroup::class.java)?.let {
            AdGroup.filter(it)
        }
        type = jsonString(json, KEY_TYPE)
        index = jsonInt(json, KEY_NUM)

        val analyticsJson = jsonObject(json, KEY_ANALYTICS)
        // Trackers stay null when the break has no analytics object.
        analyticsJson?.getJSONArray(KEY_TRACKER)?.let {
            analyticsTrackers = BaseModel.getTypedListFromJsonArray(
                    it,
                    AnalyticsTracker::class.java)
        }

        // Uses start/end seconds when timePosition is absent or JSON null, e.g. start 30 and end
        // 45 give start 30000, end 45000, duration 15000. Duration stays 0 if no ad groups
        // survived.
        if (!json.has(KEY_TIME_POSITION) || json.isNull(KEY_TIME_POSITION)) {
            start = jsonInt(json, KEY_START) * MILLISECONDS_PER_SECOND
            end = jsonInt(json, KEY_END) * MILLISECONDS_PER_SECOND
            adGroups?.let {
                duration = end - start
            }
        } else {
            // Only start is known here, so end stays 0 and duration is the sum of group durations,
            // e.g. timePosition 60 with groups of 15000 and 30000 gives start 60000, duration
            // 45000.
            start = jsonInt(json, KEY_TIME_POSITION) * MILLISECONDS_PER_SECOND
            adGroups?.let { adGroupList ->
                duration = adGroupList.sumBy { it.duration }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as single bytes 1 or 0, and the field order must match the parcel
     * constructor exactly or every later read shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtil.writeParcelTypedList(dest, adGroups)
        dest.writeString(this.type)
        dest.writeInt(this.index)
        dest.writeInt(this.start)
        dest.writeInt(this.end)
        dest.writeInt(this.duration)
        dest.writeByte((if (this.hasBeenWatched) 1 else 0).toByte())
        dest.writeByte((if (this.adEventStarted) 1 else 0).toByte())
        dest.writeString(this.id)
        dest.writeString(this.transactionId)
        ParcelUtil.writeParcelTypedList(dest, analyticsTrackers)
    }

    private constructor(source: Parcel) : super() {
        this.adGroups = ParcelUtil.readParcelTypedList(source, AdGroup.CREATOR)
        this.type = source.readString()
        this.index = source.readInt()
        this.start = source.readInt()
        this.end = source.readInt()
        this.duration = source.readInt()
        // Any nonzero byte reads back as true.
        this.hasBeenWatched = source.readByte().toInt() != 0
        this.adEventStarted = source.readByte().toInt() != 0
        this.id = source.readString()
        this.transactionId = source.readString()
        this.analyticsTrackers = ParcelUtil.readParcelTypedList(source, AnalyticsTracker.CREATOR)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so subclass instances never compare equal.
        if (other?.javaClass != javaClass) return false

        other as AdBreak

        if (id != other.id) return false
        if (adGroups != other.adGroups) return false
        if (type != other.type) return false
        if (index != other.index) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (duration != other.duration) return false
        if (hasBeenWatched != other.hasBeenWatched) return false
        if (adEventStarted != other.adEventStarted) return false
        if (analyticsTrackers != other.analyticsTrackers) return false
        if (transactionId != other.transactionId) return false
        return true
    }

    /**
     * Mixes the same fields as equals with the factor 31, keeping equal breaks at equal hashes.
     * Since hasBeenWatched, adEventStarted and transactionId can be set from outside, changing
     * them changes the hash.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (adGroups?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + index
        result = 31 * result + start
        result = 31 * result + end
        result = 31 * result + duration
        result = 31 * result + hasBeenWatched.hashCode()
        result = 31 * result + adEventStarted.hashCode()
        result = 31 * result + (transactionId?.hashCode() ?: 0)
        result = 31 * result + (analyticsTrackers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdBreak{" +
                "id=$id," +
                "adGroups=$adGroups," +
                "type=$type," +
                "index=$index," +
                "start=$start," +
                "end=$end," +
                "duration=$duration," +
                "hasBeenWatched=$hasBeenWatched," +
                "adEventStarted=$adEventStarted," +
                "transactionId=$transactionId," +
                "analyticsTrackers=$analyticsTrackers" +
                "}"
    }

    companion object {

        /**
         * JSON times arrive in seconds and are multiplied by this to get milliseconds.
         */
        private val MILLISECONDS_PER_SECOND = 1000

        private val KEY_ID = "id"
        private val KEY_AD_GROUP = "adgroup"
        private val KEY_TYPE = "type"
        private val KEY_NUM = "num"
        private val KEY_START = "start"
        private val KEY_END = "end"
        private val KEY_ANALYTICS = "analytics"
        private val KEY_TRACKER = "tracker"
        private val KEY_TIME_POSITION = "timePosition"

        /**
         * This method returns the valid Breaks from the list passed in.
         *
         * @param adBreaks List of adBreaks
         * @return A list of AdBreaks
         */
        @JvmStatic
        fun filter(adBreaks: List<AdBreak>): List<AdBreak> {
            // Unlike AdGroup.filter, this returns an empty list rather than null when no break is
            // valid.
            return adBreaks.filter { it.isValid() }
        }

        /**
         * The framework uses this creator to rebuild breaks through the private parcel
         * constructor; newArray returns a null-filled array of the requested size.
         */
        @JvmField val CREATOR: Parcelable.Creator<AdBreak> = object : Parcelable.Creator<AdBreak> {
            override fun createFromParcel(source: Parcel): AdBreak {
                return AdBreak(source)
            }

            override fun newArray(size: Int): Array<AdBreak?> {
                return arrayOfNulls(size)
            }
        }
    }
}
