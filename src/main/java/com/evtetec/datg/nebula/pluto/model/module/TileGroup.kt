/*
 * Adds a list of tiles to LayoutModule, building each one from an object in the "tiles" array with
 * Tile.fromJson. Parsing and parceling both handle the parent fields first and the tiles after, so
 * the parcel reader sees the order the writer used. The class is open and its parcel constructor
 * is protected, so subclasses can chain to it and read their own fields after the tiles.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.util.ParcelUtil
import com.evtetec.datg.nebula.pluto.model.Tile
import org.json.JSONException
import org.json.JSONObject

/**
 * A list of tiles (shows, videos, ...), built per tile "type" by [Tile.fromJson].
 */
open class TileGroup : LayoutModule {

    var tiles: List<Tile> = emptyList()
        private set

    constructor(json: JSONObject) : super(json) {
        try {
            val array = jsonArray(json, KEY_TILES)
            if (array != null) {
                // Maps each index 0..length-1 to a tile. If any entry throws, the assignment never
                // runs, tiles stays empty and the exception is logged.
                tiles = (0 until array.length()).map { Tile.fromJson(array.getJSONObject(it)) }
            }
        } catch (e: JSONException) {
            Groot.error("TileGroup", "Error parsing TileGroup: $e")
        }
    }

    protected constructor(source: Parcel) : super(source) {
        // Written with their class, so show and video tiles come back as such.
        tiles = ParcelUtil.readParcelList<Tile>(source, Tile::class.java.classLoader) ?: emptyList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent fields, matching the read order of the parcel constructor.
        ParcelUtil.writeParcelList(dest, tiles)
    }

    /**
     * super.equals returns false unless other has the same class, so the cast only runs on a
     * TileGroup.
     */
    override fun equals(other: Any?): Boolean = super.equals(other) && tiles == (other as TileGroup).tiles

    /**
     * Folds the tiles into the parent hash, so objects that are equal under equals also hash
     * alike.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + tiles.hashCode()

    override fun toString(): String = "TileGroup(id=$id, name=$name, tiles=$tiles)"

    companion object {
        private const val KEY_TILES = "tiles"

        @JvmField
        val CREATOR: Parcelable.Creator<TileGroup> = object : Parcelable.Creator<TileGroup> {
            override fun createFromParcel(source: Parcel): TileGroup = TileGroup(source)
            override fun newArray(size: Int): Array<TileGroup?> = arrayOfNulls(size)
        }
    }
}
