/*
 * Holds video player settings parsed from a configuration JSON object and carries them between
 * Android components as a Parcelable. One constructor reads the JSON keys into read-only
 * properties, including two nested models; the other rebuilds the same state from a Parcel.
 * writeToParcel and the Parcel constructor must stay in step, because a Parcel has no field names
 * and is read back purely by position. equals and hashCode cover the same seven properties, so
 * instances can be compared and used as map keys.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONException
import org.json.JSONObject

class VideoPlayer : BaseModel, Parcelable {

    /**
     * Every property has a private setter, so only the two constructors assign values and callers
     * get a read-only view.
     */
    var historyInterval: Long = 0
        private set
    var contentInterval: Long = 0
        private set
    var hardwiredExternalDisplaysEnabled: Boolean = false
        private set
    var secureExternalOutput: Boolean = false
        private set
    var ads: Ads? = null
        private set
    var continuousPlayback: ContinuousPlayback? = null
        private set
    var prerollOnResume: Boolean = false
        private set

    constructor(json: JSONObject) {
        // A JSONException stops parsing at the failing key: properties assigned before it keep
        // their parsed values, later ones keep their defaults (0, false or null), and the object
        // is still created once the error is logged.
        try {
            historyInterval = jsonLong(json, KEY_HISTORY_INTERVAL)
            contentInterval = jsonLong(json, KEY_CONTENT_INTERVAL)
            hardwiredExternalDisplaysEnabled = jsonBoolean(json, KEY_HARDWIRED_EXTERNAL_DISPLAYS_ENABLED)
            secureExternalOutput = jsonBoolean(json, KEY_SECURE_EXTERNAL_OUTPUT)
            prerollOnResume = jsonBoolean(json, KEY_PREROLL_ON_RESUME)
            // ads and continuousPlayback stay null unless jsonObject yields an object, which the
            // nested model then parses.
            jsonObject(json, KEY_ADS)?.let { ads = Ads(it) }
            jsonObject(json, KEY_CONTINUOUS_PLAYBACK)?.let { continuousPlayback = ContinuousPlayback(it) }
        } catch (e: JSONException) {
            Groot.error("VideoPlayer", "Error parsing VideoPlayer: $e")
        }

    }

    /**
     * Two instances are equal only when all seven properties match; nested models are compared
     * with their own equals, and null matches only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val videoPlayer = other as VideoPlayer?
        if (historyInterval != videoPlayer!!.historyInterval) return false
        if (contentInterval != videoPlayer.contentInterval) return false
        if (hardwiredExternalDisplaysEnabled != videoPlayer.hardwiredExternalDisplaysEnabled) return false
        if (secureExternalOutput != videoPlayer.secureExternalOutput) return false
        if (if (ads != null) ads != videoPlayer.ads else videoPlayer.ads != null) return false
        if (if (continuousPlayback != null)
                continuousPlayback != videoPlayer.continuousPlayback
            else
                videoPlayer.continuousPlayback != null)
            return false

        return prerollOnResume == videoPlayer.prerollOnResume
    }

    /**
     * Mixes the same seven properties as equals, multiplying by 31 at each step, so equal
     * instances produce equal hashes; a null nested model contributes 0.
     */
    override fun hashCode(): Int {
        var result = historyInterval.hashCode()
        result = 31 * result + contentInterval.hashCode()
        result = 31 * result + hardwiredExternalDisplaysEnabled.hashCode()
        result = 31 * result + secureExternalOutput.hashCode()
        result = 31 * result + if (ads != null) ads!!.hashCode() else 0
        result = 31 * result + if (continuousPlayback != null) continuousPlayback!!.hashCode() else 0
        result = 31 * result + prerollOnResume.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoPlayer(historyInterval=$historyInterval, contentInterval=$contentInterval," +
                " hardwiredExternalDisplaysEnabled=$hardwiredExternalDisplaysEnabled," +
                " secureExternalOutput=$secureExternalOutput, ads=$ads," +
                " continuousPlayback=$continuousPlayback, prerollOnResume=$prerollOnResume)"
    }


    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes two longs, then three flag bytes (1 for true, 0 for false), then ads and
     * continuousPlayback. The Parcel constructor reads in exactly this order, so any change here
     * must be mirrored there or later fields are read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.historyInterval)
        dest.writeLong(this.contentInterval)
        dest.writeByte((if (this.hardwiredExternalDisplaysEnabled) 1 else 0).toByte())
        dest.writeByte((if (this.secureExternalOutput) 1 else 0).toByte())
        dest.writeByte((if (this.prerollOnResume) 1 else 0).toByte())
        ParcelUtil.writeParcelParcelable(dest, this.ads, flags)
        ParcelUtil.writeParcelParcelable(dest, this.continuousPlayback, flags)
    }

    /**
     * Reads the fields back in write order; any non-zero flag byte becomes true. Each nested model
     * is read with its own class loader.
     */
    constructor(`in`: Parcel) : super() {
        this.historyInterval = `in`.readLong()
        this.contentInterval = `in`.readLong()
        this.hardwiredExternalDisplaysEnabled = `in`.readByte().toInt() != 0
        this.secureExternalOutput = `in`.readByte().toInt() != 0
        this.prerollOnResume = `in`.readByte().toInt() != 0
        this.ads = ParcelUtil.readParcelParcelable<Ads>(`in`, Ads::class.java.classLoader)
        this.continuousPlayback = ParcelUtil.readParcelParcelable<ContinuousPlayback>(`in`, ContinuousPlayback::class.java.classLoader)
    }

    companion object {

        private val KEY_HISTORY_INTERVAL = "historyInterval"
        private val KEY_CONTENT_INTERVAL = "contentInterval"
        private val KEY_HARDWIRED_EXTERNAL_DISPLAYS_ENABLED = "hardwiredExternalDisplaysEnabled"
        private val KEY_SECURE_EXTERNAL_OUTPUT = "secureExternalOutput"
        private val KEY_ADS = "ads"
        private val KEY_CONTINUOUS_PLAYBACK = "continuousPlayback"
        private val KEY_PREROLL_ON_RESUME = "prerollOnResume"

        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlayer> = object : Parcelable.Creator<VideoPlayer> {
            override fun createFromParcel(source: Parcel): VideoPlayer {
                return VideoPlayer(source)
            }

            override fun newArray(size: Int): Array<VideoPlayer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
