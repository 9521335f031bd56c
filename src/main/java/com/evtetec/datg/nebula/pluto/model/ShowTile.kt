/*
 * Extends a parsed tile with its show, read from the "show" object, and parcels that show by Java
 * serialization after the base tile fields. equals and hashCode come from Tile, so the show takes
 * no part in comparisons.
 */
package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A tile opening a show.
 */
class ShowTile : Tile {

    /**
     * A placeholder built from empty JSON keeps show non-null when there is no "show" key.
     */
    var show: Show = Show(JSONObject())
        private set

    constructor(json: JSONObject) : super(json) {
        jsonObject(json, KEY_SHOW)?.let { show = Show(it) }
    }

    /**
     * Must read after super, because writeToParcel writes the show after the base fields.
     */
    private constructor(source: Parcel) : super(source) {
        show = source.readSerializable() as Show
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(show)
    }

    override fun toString(): String = "ShowTile(resource=$resource, show=$show)"

    companion object {
        private const val KEY_SHOW = "show"

        @JvmField
        val CREATOR: Parcelable.Creator<ShowTile> = object : Parcelable.Creator<ShowTile> {
            override fun createFromParcel(source: Parcel): ShowTile = ShowTile(source)
            override fun newArray(size: Int): Array<ShowTile?> = arrayOfNulls(size)
        }
    }
}
