/*
 * Adds no fields to LayoutModule: both constructors pass their input to the parent. CREATOR
 * rebuilds a Slideshow from a parcel, so the concrete type survives unparceling.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A slideshow module. Holds the common module fields only.
 */
class Slideshow : LayoutModule {

    constructor(json: JSONObject) : super(json)

    /**
     * Private, so only CREATOR reads parcels, in LayoutModule's order.
     */
    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Slideshow> = object : Parcelable.Creator<Slideshow> {
            override fun createFromParcel(source: Parcel): Slideshow = Slideshow(source)
            override fun newArray(size: Int): Array<Slideshow?> = arrayOfNulls(size)
        }
    }
}
