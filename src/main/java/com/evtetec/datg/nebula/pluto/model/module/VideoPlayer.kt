/*
 * Extends LayoutModule with one video, for VOD, and a list of live channels. The JSON constructor
 * reads the optional "video" object and "channels" array after the parent fields. The parcel form
 * writes the parent fields, then the video and the channel list as serialized values, and the
 * private reader takes them back in that order.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.pluto.model.Channel
import com.evtetec.datg.nebula.pluto.model.Video
import org.json.JSONException
import org.json.JSONObject

/**
 * The player module: the video to play (VOD) or the live channels.
 */
class VideoPlayer : LayoutModule {

    /**
     * Empty (blank id) when the module names no video, as for live.
     */
    var video: Video = Video(JSONObject())
        private set
    var channels: List<Channel> = emptyList()
        private set

    constructor(json: JSONObject) : super(json) {
        try {
            // Without the key, the blank default video is kept. If Video throws, the channels line
            // is skipped and channels stays empty.
            jsonObject(json, KEY_VIDEO)?.let { video = Video(it) }
            // A null list from the helper becomes empty, so channels is never null.
            channels = getTypedListFromJsonArray(jsonArray(json, KEY_CHANNELS), Channel::class.java) ?: emptyList()
        } catch (e: JSONException) {
            Groot.error("VideoPlayer", "Error parsing VideoPlayer: $e")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private constructor(source: Parcel) : super(source) {
        // The cast expects a non-null video; writeToParcel always writes one because the field is
        // non-nullable.
        video = source.readSerializable() as Video
        channels = source.readSerializable() as List<Channel>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(video)
        // Copied into an ArrayList, a Serializable type, because the List interface itself is not
        // declared Serializable.
        dest.writeSerializable(ArrayList(channels))
    }

    override fun toString(): String = "VideoPlayer(id=$id, video=$video, channels=$channels)"

    companion object {
        private const val KEY_VIDEO = "video"
        private const val KEY_CHANNELS = "channels"

        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlayer> = object : Parcelable.Creator<VideoPlayer> {
            override fun createFromParcel(source: Parcel): VideoPlayer = VideoPlayer(source)
            override fun newArray(size: Int): Array<VideoPlayer?> = arrayOfNulls(size)
        }
    }
}
