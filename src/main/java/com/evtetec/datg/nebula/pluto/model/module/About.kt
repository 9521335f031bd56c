/*
 * Builds the about-page module from JSON or from a parcel by handing both straight to
 * LayoutModule; CREATOR lets Android rebuild it from a parcel as an About rather than as a plain
 * LayoutModule.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The "about" page module. Holds the common module fields only.
 */
class About : LayoutModule {

    constructor(json: JSONObject) : super(json)

    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<About> = object : Parcelable.Creator<About> {
            override fun createFromParcel(source: Parcel): About = About(source)
            override fun newArray(size: Int): Array<About?> = arrayOfNulls(size)
        }
    }
}
