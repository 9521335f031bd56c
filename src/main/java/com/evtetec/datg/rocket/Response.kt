/*
 * A Parcelable HTTP result. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel is read back in sequence.
 */
package com.evtetec.datg.rocket

import android.os.Parcel
import android.os.Parcelable

private fun <K, V> Parcel.readMap(): Map<K, V> {
    val map = HashMap<K, V>()
    // Fills a new HashMap from the parcel, using HashMap's class loader to unmarshal its entries.
    this.readMap(map, HashMap::class.java.classLoader)
    return map
}

data class Response(val code: Int, val requestUrl: String, val duration: Long, val contentLength: Long, val body: String? = null, val headers: Map<String, String>? = null): Parcelable {

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readLong(),
            source.readLong(),
            source.readString(),
            source.readMap()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(code)
        writeString(requestUrl)
        writeLong(duration)
        writeLong(contentLength)
        writeString(body)
        writeMap(headers)
    }

    companion object {
        /**
         * CREATOR is a JvmField so Android can find it as a static field when rebuilding a
         * Response from a Parcel.
         */
        @JvmField final val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
            override fun createFromParcel(source: Parcel): Response = Response(source)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
