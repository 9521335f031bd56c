/*
 * Adds no fields to LayoutModule: each constructor passes its input to the parent. CREATOR
 * rebuilds a Help from a parcel, so the concrete type comes back after unparceling.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The help page module. Holds the common module fields only.
 */
class Help : LayoutModule {

    constructor(json: JSONObject) : super(json)

    /**
     * Private, so only CREATOR calls it; the parent reads every field.
     */
    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Help> = object : Parcelable.Creator<Help> {
            override fun createFromParcel(source: Parcel): Help = Help(source)
            override fun newArray(size: Int): Array<Help?> = arrayOfNulls(size)
        }
    }
}
