/*
 * Extends LayoutModule with the video that is airing now. The JSON constructor lets the parent
 * parse the common fields, then reads the optional "currentVideo" object. The parcel form writes
 * the parent fields first and then the video as a serialized value, and the private reader takes
 * them back in that same order.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.pluto.model.Video
import org.json.JSONException
import org.json.JSONObject

/**
 * A channel schedule; [currentVideo] is the video airing now, if the schedule names one.
 */
class Schedule : LayoutModule {

    var currentVideo: Video? = null
        private set

    constructor(json: JSONObject) : super(json) {
        try {
            // When jsonObject gives null, currentVideo stays null; a JSONException is logged and
            // leaves the parent fields already parsed.
            jsonObject(json, KEY_CURRENT_VIDEO)?.let { currentVideo = Video(it) }
        } catch (e: JSONException) {
            Groot.error("Schedule", "Error parsing Schedule: $e")
        }
    }

    private constructor(source: Parcel) : super(source) {
        // Must follow super(source), because writeToParcel puts the video after the parent fields.
        currentVideo = source.readSerializable() as Video?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(currentVideo)
    }

    override fun toString(): String = "Schedule(id=$id, currentVideo=$currentVideo)"

    companion object {
        private const val KEY_CURRENT_VIDEO = "currentVideo"

        @JvmField
        val CREATOR: Parcelable.Creator<Schedule> = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(source: Parcel): Schedule = Schedule(source)
            override fun newArray(size: Int): Array<Schedule?> = arrayOfNulls(size)
        }
    }
}
