/*
 * Holds paging and menu settings read from JSON: an initial request count, a page size, a scroll
 * threshold and a kid-safe category menu flag. The JSON constructor fills them through BaseModel
 * helpers. writeToParcel and the Parcel constructor carry the same four values over an Android
 * Parcel in one fixed order. equals and hashCode both use all four fields.
 */
package com.evtetec.datg.nebula.config.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import org.json.JSONException
import org.json.JSONObject

class Layout : BaseModel, Parcelable {

    var initialRequest: Int = 0
        private set
    var paginationSize: Int = 0
        private set
    var paginationScrollThreshold: Int = 0
        private set
    var kidSafeDisplayCategoryMenu: Boolean = false
        private set

    /**
     * A JSONException stops parsing at the failing field and is only logged. Fields read before it
     * keep their values, and later ones stay at 0 or false.
     */
    constructor(json: JSONObject) {
        try {
            initialRequest = jsonInt(json, KEY_INITIAL_REQUEST)
            paginationSize = jsonInt(json, KEY_PAGINATION_SIZE)
            paginationScrollThreshold = jsonInt(json, KEY_PAGINATION_SCROLL_THRESHOLD)
            kidSafeDisplayCategoryMenu = jsonBoolean(json, KEY_KID_SAFE_DISPLAY_CATEGORY_MENU)
        } catch (e: JSONException) {
            Groot.error("Layout", "Error parsing Layout: $e")
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Layout

        if (initialRequest != other.initialRequest) return false
        if (paginationSize != other.paginationSize) return false
        if (paginationScrollThreshold != other.paginationScrollThreshold) return false
        if (kidSafeDisplayCategoryMenu != other.kidSafeDisplayCategoryMenu) return false

        return true
    }

    /**
     * Example: initialRequest 1, paginationSize 2, paginationScrollThreshold 3 and a false flag
     * give ((1*31+2)*31+3)*31+1237 = 33043, because false hashes to 1237 on the JVM.
     */
    override fun hashCode(): Int {
        var result = initialRequest
        result = 31 * result + paginationSize
        result = 31 * result + paginationScrollThreshold
        result = 31 * result + kidSafeDisplayCategoryMenu.hashCode()
        return result
    }

    override fun toString(): String {
        return "Layout(initialRequest=$initialRequest, paginationSize=$paginationSize, " +
            "paginationScrollThreshold=$paginationScrollThreshold, " +
            "kidSafeDisplayCategoryMenu=$kidSafeDisplayCategoryMenu)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the reads in the Parcel constructor. The flag goes last as a
     * single byte, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(initialRequest)
        parcel.writeInt(paginationSize)
        parcel.writeInt(paginationScrollThreshold)
        parcel.writeByte(if (kidSafeDisplayCategoryMenu) 1 else 0)
    }

    /**
     * Reads the four values in the order writeToParcel wrote them. A nonzero flag byte becomes
     * true.
     */
    constructor(parcel: Parcel) {
        initialRequest = parcel.readInt()
        paginationSize = parcel.readInt()
        paginationScrollThreshold = parcel.readInt()
        kidSafeDisplayCategoryMenu = parcel.readByte() != 0.toByte()
    }

    companion object {
        private const val KEY_INITIAL_REQUEST = "initialRequest"
        private const val KEY_PAGINATION_SIZE = "paginationSize"
        private const val KEY_PAGINATION_SCROLL_THRESHOLD = "paginationScrollThreshold"
        private const val KEY_KID_SAFE_DISPLAY_CATEGORY_MENU = "kidSafeDisplayCategoryMenu"

        @JvmField
        val CREATOR: Parcelable.Creator<Layout> = object : Parcelable.Creator<Layout> {
            override fun createFromParcel(parcel: Parcel): Layout {
                return Layout(parcel)
            }

            override fun newArray(size: Int): Array<Layout?> {
                return arrayOfNulls(size)
            }
        }
    }
}
