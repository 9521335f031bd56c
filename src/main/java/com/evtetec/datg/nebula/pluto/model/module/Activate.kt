/*
 * Builds the activation module from JSON or from a parcel by passing each to the LayoutModule
 * constructors; its CREATOR makes Android rebuild parcelled instances as Activate, not as a plain
 * LayoutModule.
 */
package com.evtetec.datg.nebula.pluto.model.module

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The device activation module. Holds the common module fields only.
 */
class Activate : LayoutModule {

    constructor(json: JSONObject) : super(json)

    private constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Activate> = object : Parcelable.Creator<Activate> {
            override fun createFromParcel(source: Parcel): Activate = Activate(source)
            override fun newArray(size: Int): Array<Activate?> = arrayOfNulls(size)
        }
    }
}
