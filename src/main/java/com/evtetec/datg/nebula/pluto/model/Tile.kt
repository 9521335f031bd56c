package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * An entry of a tile group; [resource] is the URL of the layout it opens. Show and video tiles
 * carry their show or video.
 */
open class Tile : BaseModel, Parcelable {

    var id: String? = null
        private set
    var title: String? = null
        private set
    var resource: String = ""
        private set

    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            title = jsonString(json, KEY_TITLE)
            resource = nullGuard(jsonString(json, KEY_RESOURCE))
        } catch (e: JSONException) {
            Groot.error("Tile", "Error parsing Tile: $e")
        }
    }

    /**
     * Reads in the order writeToParcel writes; subclasses read their own fields after this.
     */
    protected constructor(source: Parcel) : super() {
        id = source.readString()
        title = source.readString()
        resource = nullGuard(source.readString())
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(resource)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Tile
        return id == other.id && title == other.title && resource == other.resource
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + resource.hashCode()
        return result
    }

    override fun toString(): String = "Tile(id=$id, title=$title, resource=$resource)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_RESOURCE = "resource"
        private const val KEY_TYPE = "type"
        private const val TYPE_SHOW = "show"
        private const val TYPE_VIDEO = "video"

        /**
         * Builds the tile for the "type" of the JSON: "show" a [ShowTile], "video" a [VideoTile],
         * anything else a plain [Tile].
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Tile = when (BaseModel.jsonString(json, KEY_TYPE)?.lowercase(Locale.US)) {
            TYPE_SHOW -> ShowTile(json)
            TYPE_VIDEO -> VideoTile(json)
            else -> Tile(json)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Tile> = object : Parcelable.Creator<Tile> {
            override fun createFromParcel(source: Parcel): Tile = Tile(source)
            override fun newArray(size: Int): Array<Tile?> = arrayOfNulls(size)
        }
    }
}
