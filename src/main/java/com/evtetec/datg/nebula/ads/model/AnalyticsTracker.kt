/*
 * Holds one vendor's ad tracking data: a vendor name, five lists of beacon strings named for
 * playback points from start to completion, and a list of Click entries. An instance comes either
 * from a JSON object, through BaseModel helpers and the toStringList extension, or from a Parcel
 * filled by writeToParcel. Because of that, the private Parcel constructor and writeToParcel must
 * handle fields in the same order. Click entries are built through Click's own JSON constructor
 * and CREATOR. Setters are private, so values are fixed once construction ends.
 */
package com.evtetec.datg.nebula.ads.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONObject
import java.util.ArrayList

class AnalyticsTracker : BaseModel, Parcelable {

    var vendor: String? = null
        private set
    var startBeacons: List<String>? = null
        private set
    var firstQuartileBeacons: List<String>? = null
        private set
    var midPointBeacons: List<String>? = null
        private set
    var thirdQuartileBeacons: List<String>? = null
        private set
    var completesBeacons: List<String>? = null
        private set
    var clicks: List<Click>? = null
        private set

    /**
     * Reads fields in exactly the order writeToParcel writes them: vendor, the five beacon lists
     * from start to completes, then clicks through Click.CREATOR. Reordering either side would
     * misalign every later field.
     */
    private constructor(parcel: Parcel) {
        vendor = parcel.readString()
        startBeacons = ParcelUtil.readParcelList<String>(parcel, ArrayList::class.java.classLoader)
        firstQuartileBeacons = ParcelUtil.readParcelList<String>(parcel, ArrayList::class.java.classLoader)
        midPointBeacons = ParcelUtil.readParcelList<String>(parcel, ArrayList::class.java.classLoader)
        thirdQuartileBeacons = ParcelUtil.readParcelList<String>(parcel, ArrayList::class.java.classLoader)
        completesBeacons = ParcelUtil.readParcelList<String>(parcel, ArrayList::class.java.classLoader)
        clicks = ParcelUtil.readParcelTypedList(parcel, Click.CREATOR)
    }

    /**
     * The beacon lists end up as empty lists, never null, when their key yields no array, because
     * toStringList maps a null receiver to an empty list. By contrast, clicks stays null unless
     * the clicks array is present.
     */
    constructor(json: JSONObject) {
        vendor = BaseModel.jsonString(json, KEY_VENDOR)
        startBeacons = BaseModel.jsonArray(json, KEY_STARTS).toStringList()
        firstQuartileBeacons = BaseModel.jsonArray(json, KEY_FIRST_QUARTILES).toStringList()
        midPointBeacons = BaseModel.jsonArray(json, KEY_MIDS).toStringList()
        thirdQuartileBeacons = BaseModel.jsonArray(json, KEY_THIRD_QUARTILES).toStringList()
        completesBeacons = BaseModel.jsonArray(json, KEY_COMPLETES).toStringList()
        BaseModel.jsonArray(json, KEY_CLICKS)?.let {
            clicks = BaseModel.getTypedListFromJsonArray(it, Click::class.java)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals an AnalyticsTracker.
        // The list fields then compare element by element through List.equals.
        if (javaClass != other?.javaClass) return false

        other as AnalyticsTracker

        if (vendor != other.vendor) return false
        if (startBeacons != other.startBeacons) return false
        if (firstQuartileBeacons != other.firstQuartileBeacons) return false
        if (midPointBeacons != other.midPointBeacons) return false
        if (thirdQuartileBeacons != other.thirdQuartileBeacons) return false
        if (completesBeacons != other.completesBeacons) return false
        if (clicks != other.clicks) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same seven fields that equals checks, counting null as 0, so equal objects get
        // equal hashes. For example, with every field null the result stays 0 at each step.
        var result = vendor?.hashCode() ?: 0
        result = 31 * result + (startBeacons?.hashCode() ?: 0)
        result = 31 * result + (firstQuartileBeacons?.hashCode() ?: 0)
        result = 31 * result + (midPointBeacons?.hashCode() ?: 0)
        result = 31 * result + (thirdQuartileBeacons?.hashCode() ?: 0)
        result = 31 * result + (completesBeacons?.hashCode() ?: 0)
        result = 31 * result + (clicks?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The vendor is printed unquoted, while each list is wrapped in single quotes.
        return "AnalyticsTracker{" +
                "vendor=" + vendor + "," +
                "startBeacons='" + startBeacons + "'," +
                "firstQuartileBeacons='" + firstQuartileBeacons + "'," +
                "midPointBeacons='" + midPointBeacons + "'," +
                "thirdQuartileBeacons='" + thirdQuartileBeacons + "'," +
                "completesBeacons='" + completesBeacons + "'," +
                "clicks='" + clicks + "'" +
                "}"
    }

    /**
     * The flags argument is ignored. Any field added here must also be read at the same position
     * in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vendor)
        ParcelUtil.writeParcelList<String>(dest, startBeacons)
        ParcelUtil.writeParcelList<String>(dest, firstQuartileBeacons)
        ParcelUtil.writeParcelList<String>(dest, midPointBeacons)
        ParcelUtil.writeParcelList<String>(dest, thirdQuartileBeacons)
        ParcelUtil.writeParcelList<String>(dest, completesBeacons)
        ParcelUtil.writeParcelTypedList(dest, clicks)
    }

    companion object {
        private const val KEY_VENDOR = "vendor"
        /**
         * These four keys are public, while the vendor and clicks keys stay private to this class.
         */
        const val KEY_STARTS = "starts"
        const val KEY_FIRST_QUARTILES = "firstquartiles"
        const val KEY_MIDS = "mids"
        const val KEY_THIRD_QUARTILES = "thirdquartiles"
        const val KEY_COMPLETES = "completes"
        private const val KEY_CLICKS = "clicks"

        @JvmField val CREATOR = object : Parcelable.Creator<AnalyticsTracker> {
            override fun createFromParcel(source: Parcel): AnalyticsTracker = AnalyticsTracker(source)
            override fun newArray(size: Int): Array<AnalyticsTracker?> = arrayOfNulls(size)
        }
    }
}
