/*
 * Carries an asset id, a ray string, a slice index and an optional AssetInfo, and writes them to
 * and rebuilds them from a Parcel through CREATOR.
 */
package com.evtetec.datg.walkman.model

import android.os.Parcel
import android.os.Parcelable

data class Metadata(var assetId: String? = null,
                    var ray: String? = null,
                    var sliceIndex: Int = -1,
                    var assetInfo: AssetInfo? = null): Parcelable {

    /**
     * Reads values in the exact order writeToParcel writes them, so any change to one side's order
     * would assign values to the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        assetId = parcel.readString()
        ray = parcel.readString()
        sliceIndex = parcel.readInt()
        assetInfo = parcel.readParcelable(AssetInfo::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(assetId)
        dest?.writeString(ray)
        dest?.writeInt(sliceIndex)
        dest?.writeParcelable(assetInfo, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
            override fun createFromParcel(source: Parcel?): Metadata {
                // A null source throws NullPointerException here.
                return Metadata(source!!)
            }

            override fun newArray(size: Int): Array<Metadata?> {
                // Negative sizes are clamped to 0.
                return arrayOfNulls(size.coerceAtLeast(0))
            }
        }
    }
}
