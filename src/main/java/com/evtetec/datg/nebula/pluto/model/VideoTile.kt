/*
 * Extends a tile with a video, a link and optional images, each read from its own JSON object when
 * present. Parcelling appends them after the base tile fields, in this order: the video by Java
 * serialization, the link as its id string, and the images as a nested Parcelable. The parcel
 * constructor reads them back in that same order.
 */
package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONObject

/**
 * A tile playing a video; [link] names what it opens (its id is the video id for the player).
 */
class VideoTile : Tile {

    /**
     * Target of a tile.
     */
    class Link(val id: String?) {
        override fun toString(): String = "Link(id=$id)"
    }

    var video: Video = Video(JSONObject())
        private set
    /**
     * Link(null) keeps link non-null; only a "link" object sets its id.
     */
    var link: Link = Link(null)
        private set
    /**
     * Null when the JSON has no "images" object; writeParcelable accepts null, and readParcelable
     * then gives null back.
     */
    var images: ImageBundle? = null
        private set

    constructor(json: JSONObject) : super(json) {
        jsonObject(json, KEY_VIDEO)?.let { video = Video(it) }
        jsonObject(json, KEY_LINK)?.let { link = Link(BaseModel.jsonString(it, KEY_ID)) }
        jsonObject(json, KEY_IMAGES)?.let { images = ImageBundle(it) }
    }

    private constructor(source: Parcel) : super(source) {
        video = source.readSerializable() as Video
        // Only the id is parcelled, because it is the whole state of a Link.
        link = Link(source.readString())
        // ImageBundle's class loader lets the framework find ImageBundle.CREATOR while
        // unparcelling.
        images = source.readParcelable(ImageBundle::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(video)
        dest.writeString(link.id)
        dest.writeParcelable(images, flags)
    }

    override fun toString(): String = "VideoTile(title=$title, resource=$resource, video=$video, link=$link, images=$images)"

    companion object {
        private const val KEY_VIDEO = "video"
        private const val KEY_LINK = "link"
        private const val KEY_IMAGES = "images"
        private const val KEY_ID = "id"

        @JvmField
        val CREATOR: Parcelable.Creator<VideoTile> = object : Parcelable.Creator<VideoTile> {
            override fun createFromParcel(source: Parcel): VideoTile = VideoTile(source)
            override fun newArray(size: Int): Array<VideoTile?> = arrayOfNulls(size)
        }
    }
}
