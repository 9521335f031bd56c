/*
 * A layout module that holds a list of ImageBundle items, parsed from the JSON array under "items"
 * or restored from a Parcel. Parcel reading and writing go through ParcelUtil's typed-list
 * helpers, and the list is always written after the parent's data so the Parcel constructor reads
 * both in the same order. equals and hashCode combine the parent's results with the list, and list
 * equality compares the bundles element by element, in order.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import com.evtetec.datg.nebula.pluto.model.ImageBundle
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents ImageList data.
 */
class ImageList : LayoutModule, Parcelable {

    var items: List<ImageBundle>? = null
        private set

    private constructor(`in`: Parcel) : super(`in`) {
        // ImageBundle.CREATOR rebuilds each element that writeParcelTypedList wrote.
        items = ParcelUtil.readParcelTypedList(`in`, ImageBundle.CREATOR)
    }

    /**
     * If the items array is missing, items stays null. If any bundle fails, items was already set and
     * nothing was added, so it ends up empty rather than partly filled.
     */
    constructor(json: JSONObject) : super(json) {
        try {
            val itemsArray = BaseModel.jsonArray(json, KEY_ITEMS) ?: return
            // The forEach below casts items to MutableList, which works only because an ArrayList
            // is assigned here.
            this.items = ArrayList<ImageBundle>()
            // All bundles are parsed before any is added to the list
            (0..itemsArray.length() - 1)
                    .map { ImageBundle(itemsArray.getJSONObject(it)) }
                    .forEach { (items as MutableList<ImageBundle>).add(it) }
        } catch (e: JSONException) {
            Groot.error("ImageList", "Error parsing ImageList: $e")
        }

    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val imageList = o as ImageList

        // A null list equals only another null list.
        return if (items != imageList.items) false else true

    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The list's own hash covers every bundle in order, so reordering the same bundles changes
        // the hash.
        result = 31 * result + if (items != null) items!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "ImageList(" + "items=" + items + ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // A null items value is handed to the helper as it is, and the Parcel constructor relies
        // on the same helper to read it back.
        ParcelUtil.writeParcelTypedList(dest, items)
    }

    companion object {

        private const val KEY_ITEMS = "items"

        @JvmField
        val CREATOR: Parcelable.Creator<ImageList> = object : Parcelable.Creator<ImageList> {
            override fun createFromParcel(source: Parcel): ImageList {
                return ImageList(source)
            }

            override fun newArray(size: Int): Array<ImageList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
