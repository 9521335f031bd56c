/*
 * Builds the feedback module from JSON or from a parcel through the LayoutModule constructors
 * alone; CREATOR ensures that unparcelling yields a Feedback instance rather than a plain
 * LayoutModule.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The feedback form module. Holds the common module fields only.
 */
class Feedback : LayoutModule {

    constructor(json: JSONObject) : super(json)

    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feedback> = object : Parcelable.Creator<Feedback> {
            override fun createFromParcel(source: Parcel): Feedback = Feedback(source)
            override fun newArray(size: Int): Array<Feedback?> = arrayOfNulls(size)
        }
    }
}
