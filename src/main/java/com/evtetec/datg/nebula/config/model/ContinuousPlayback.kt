/*
 * Holds continuous-playback settings (two timing values, a playlist size, an enabled flag and a
 * still-watching interval) that are parsed from JSON or restored from a Parcel. The Parcel
 * constructor reads the five fields in the same order that writeToParcel writes them.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class ContinuousPlayback : BaseModel, Parcelable {
  companion object {
    private const val KEY_TIMING = "timing"
    private const val KEY_SF = "sf"
    private const val KEY_LF = "lf"
    private const val KEY_PLAYLIST_SIZE = "playlistSize"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_ARE_YOU_STILL_WATCHING_INTERVAL = "areYouStillWatchingInterval"

    @JvmField val CREATOR: Parcelable.Creator<ContinuousPlayback> =
      object : Parcelable.Creator<ContinuousPlayback> {
        override fun createFromParcel(source: Parcel): ContinuousPlayback = ContinuousPlayback(source)
        override fun newArray(size: Int): Array<ContinuousPlayback?> = arrayOfNulls(size)
      }
  }

  var sfTiming: Long = 0
    private set
  var lfTiming: Long = 0
    private set
  var playlistSize: Int = 0
    private set
  var enabled: Boolean = false
    private set
  var areYouStillWatchingInterval: Long = 0
    private set

  /**
   * The order must match writeToParcel exactly: long, long, int, byte, long.
   */
  constructor(source: Parcel) : super() {
    sfTiming = source.readLong()
    lfTiming = source.readLong()
    playlistSize = source.readInt()
    // The Boolean travels as a byte; writeToParcel stores 1 for true, and any nonzero byte reads
    // back as true.
    enabled = source.readByte() != 0.toByte()
    areYouStillWatchingInterval = source.readLong()
  }

  constructor(json: JSONObject) : super() {
    try {
      // Both timing values come from a nested timing object; when that object is absent, both stay
      // 0.
      json.jsonObject(KEY_TIMING)?.let {
        sfTiming = it.jsonLong(KEY_SF)
        lfTiming = it.jsonLong(KEY_LF)
      }
      playlistSize = json.jsonInt(KEY_PLAYLIST_SIZE)
      enabled = json.jsonBoolean(KEY_ENABLED)
      areYouStillWatchingInterval = json.jsonLong(KEY_ARE_YOU_STILL_WATCHING_INTERVAL)
    } catch (e: JSONException) {
      Groot.error("ContinuousPlayback", "Error parsing ContinuousPlayback: $e")
    }
  }

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false
    other as ContinuousPlayback
    if (sfTiming != other.sfTiming) return false
    if (lfTiming != other.lfTiming) return false
    if (playlistSize != other.playlistSize) return false
    if (enabled != other.enabled) return false
    return areYouStillWatchingInterval == other.areYouStillWatchingInterval
  }

  /**
   * Combines the fields with the 31 multiplier; for example, with every number 0 and enabled false
   * the result is 1237 after the Boolean step (the JVM hash of false), then 31 * 1237 + 0 = 38347.
   */
  override fun hashCode(): Int {
    var result = sfTiming.hashCode()
    result = 31 * result + lfTiming.hashCode()
    // playlistSize is already an Int, so it is added directly without calling hashCode().
    result = 31 * result + playlistSize
    result = 31 * result + enabled.hashCode()
    result = 31 * result + areYouStillWatchingInterval.hashCode()
    return result
  }

  override fun toString(): String {
    return "ContinuousPlayback(sfTiming=$sfTiming, " +
      "lfTiming=$lfTiming, " +
      "playlistSize=$playlistSize, enabled=$enabled, " +
      "areYouStillWatchingInterval=$areYouStillWatchingInterval)"
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(sfTiming)
    dest.writeLong(lfTiming)
    dest.writeInt(playlistSize)
    // Writes 1 for true and 0 for false, which the Parcel constructor decodes by checking for
    // nonzero.
    dest.writeByte((if (enabled) 1 else 0).toByte())
    dest.writeLong(areYouStillWatchingInterval)
  }
}
