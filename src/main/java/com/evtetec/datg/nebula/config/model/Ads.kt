/*
 * Holds ad-playback settings read from a JSON config object, and lets them be passed between
 * Android components as a Parcelable. One constructor fills the fields from JSON keys. The other
 * restores them from a Parcel in the exact order writeToParcel writes them, so those two must
 * change together. Setters are private, so values are fixed once built, and equals and hashCode
 * compare all six fields.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class Ads : BaseModel, Parcelable {

	var adbreakUnlock: Long = 0
		private set
	var freeTime: Long = 0
		private set
	var overtimeTimeout: Long = 0
		private set
	var vpaidEnabled: Boolean = false
		private set
	var truexEnabled: Boolean = false
		private set
	var timeout: Long = 0
		private set

	/**
	 * Reads must follow writeToParcel's order: three longs, then two bytes for the booleans (any
	 * nonzero byte means true), then timeout.
	 */
	constructor(source: Parcel) {
		adbreakUnlock = source.readLong()
		freeTime = source.readLong()
		overtimeTimeout = source.readLong()
		vpaidEnabled = source.readByte() != 0.toByte()
		truexEnabled = source.readByte() != 0.toByte()
		timeout = source.readLong()
	}

	/**
	 * All reads share one try. If one throws JSONException, the error is logged and every field
	 * after it keeps its zero or false default, so the object is still built.
	 */
	constructor(json: JSONObject) {
		try {
			adbreakUnlock = jsonLong(json, KEY_ADBREAK_UNLOCK)
			freeTime = jsonLong(json, KEY_FREE_TIME)
			overtimeTimeout = jsonLong(json, KEY_OVERTIME_TIMEOUT)
			vpaidEnabled = jsonBoolean(json, KEY_VPAID_ENABLED)
			truexEnabled = jsonBoolean(json, KEY_TRUEX_ENABLED)
			timeout = jsonLong(json, KEY_TIMEOUT)
		} catch (ex: JSONException) {
			Groot.error("Ads", "Error parsing Ads: $ex")
		}
	}

	companion object {

		private const val KEY_ADBREAK_UNLOCK = "adbreakUnlock"
		private const val KEY_FREE_TIME = "freeTime"
		private const val KEY_OVERTIME_TIMEOUT = "overtimeTimeout"
		private const val KEY_VPAID_ENABLED = "vpaidEnabled"
		private const val KEY_TRUEX_ENABLED = "truexEnabled"
		private const val KEY_TIMEOUT = "timeout"

		@JvmField
		val CREATOR: Parcelable.Creator<Ads> = object : Parcelable.Creator<Ads> {
			override fun createFromParcel(source: Parcel): Ads = Ads(source)
			override fun newArray(size: Int): Array<Ads?> = arrayOfNulls(size)
		}
	}

	override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Ads

        if (adbreakUnlock != other.adbreakUnlock) return false
        if (freeTime != other.freeTime) return false
        if (overtimeTimeout != other.overtimeTimeout) return false
        if (vpaidEnabled != other.vpaidEnabled) return false
        if (truexEnabled != other.truexEnabled) return false
        if (timeout != other.timeout) return false

        return true
    }

    /**
     * Folds in each field that equals compares, with multiplier 31. For example, all-zero longs
     * and two false flags (Boolean hash 1237) give 1237, then 31*1237+1237 = 39584, then 31*39584
     * = 1227104.
     */
    override fun hashCode(): Int {
        var result = adbreakUnlock.hashCode()
        result = 31 * result + freeTime.hashCode()
        result = 31 * result + overtimeTimeout.hashCode()
        result = 31 * result + vpaidEnabled.hashCode()
        result = 31 * result + truexEnabled.hashCode()
        result = 31 * result + timeout.hashCode()
        return result
    }

    override fun toString(): String {
        return "Ads(adbreakUnlock=$adbreakUnlock, freeTime=$freeTime, overtimeTimeout=$overtimeTimeout, " +
                "hardwiredExternalDisplaysEnabled=$vpaidEnabled, secureExternalOutput=$truexEnabled, " +
                "timeout=$timeout)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(adbreakUnlock)
		dest.writeLong(freeTime)
		dest.writeLong(overtimeTimeout)
		dest.writeByte((if (vpaidEnabled) 1 else 0).toByte())
		dest.writeByte((if (truexEnabled) 1 else 0).toByte())
		dest.writeLong(timeout)
	}
}
