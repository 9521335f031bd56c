package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.nebula.pluto.model.module.TileGroup
import org.json.JSONObject

/**
 * A tile group as the tile group, search, favorite, history and profile list resources return it;
 * it takes the place of the layout's module of that type.
 */
class AdaptiveTileGroup : TileGroup {

    constructor(json: JSONObject) : super(json)

    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdaptiveTileGroup> = object : Parcelable.Creator<AdaptiveTileGroup> {
            override fun createFromParcel(source: Parcel): AdaptiveTileGroup = AdaptiveTileGroup(source)
            override fun newArray(size: Int): Array<AdaptiveTileGroup?> = arrayOfNulls(size)
        }
    }
}
