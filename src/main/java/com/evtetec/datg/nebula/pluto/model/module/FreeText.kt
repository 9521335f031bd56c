/*
 * Adds no fields to LayoutModule: both constructors pass their input straight to the parent.
 * CREATOR rebuilds a FreeText from a parcel, so the concrete type survives unparceling.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A free text module. Holds the common module fields only.
 */
class FreeText : LayoutModule {

    constructor(json: JSONObject) : super(json)

    /**
     * Private, so only CREATOR reads parcels, relying on LayoutModule's read order.
     */
    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FreeText> = object : Parcelable.Creator<FreeText> {
            override fun createFromParcel(source: Parcel): FreeText = FreeText(source)
            override fun newArray(size: Int): Array<FreeText?> = arrayOfNulls(size)
        }
    }
}
