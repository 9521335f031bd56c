/*
 * Flattens a JSON object of image groups into one list. A key whose value is an object adds one
 * Image, and a key whose value is an array adds one Image per element, all tagged with that key.
 * The list is parcelled through the ParcelUtil typed-list helpers with Image.CREATOR, and two
 * bundles are equal when their lists are equal.
 */
package com.evtetec.datg.nebula.pluto.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The images of a tile or image list item, keyed by their use (e.g. "keyart", "thumbnail"); each
 * key holds one image object or an array of them. [allImages] lists them all in key order.
 */
class ImageBundle : BaseModel, Parcelable {

    /**
     * One image; [type] is the key it was listed under.
     */
    class Image : Parcelable {
        /**
         * Set from the JSON key the bundle passes in, not from a field of the image object.
         */
        var type: String? = null
            private set
        var assetUrl: String? = null
            private set

        constructor(type: String?, json: JSONObject) {
            this.type = type
            // Only "assetUrl" is read from the image object; its other fields are dropped.
            assetUrl = BaseModel.jsonString(json, KEY_ASSET_URL)
        }

        /**
         * Reads type and then assetUrl, the same order writeToParcel writes them.
         */
        private constructor(source: Parcel) {
            type = source.readString()
            assetUrl = source.readString()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(assetUrl)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as Image
            return type == other.type && assetUrl == other.assetUrl
        }

        override fun hashCode(): Int {
            return 31 * (type?.hashCode() ?: 0) + (assetUrl?.hashCode() ?: 0)
        }

        override fun toString(): String = "Image(type=$type, assetUrl=$assetUrl)"

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
                override fun createFromParcel(source: Parcel): Image = Image(source)
                override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Assigned only after the loop finishes, so a JSONException partway through leaves it null
     * rather than partly filled; an empty JSON object gives an empty list.
     */
    var allImages: List<Image>? = null
        private set

    constructor(json: JSONObject) : super() {
        try {
            val images = mutableListOf<Image>()
            // The list follows the iterator's key order: {"keyart":{…},"thumbnail":[{…},{…}]}
            // gives keyart, thumbnail, thumbnail when the keys come in that order.
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values that are neither an object nor an array, such as strings or numbers,
                // match no branch and are skipped.
                when (val value = json.get(key)) {
                    is JSONObject -> images.add(Image(key, value))
                    is JSONArray -> for (i in 0 until value.length()) images.add(Image(key, value.getJSONObject(i)))
                }
            }
            allImages = images
        } catch (e: JSONException) {
            Groot.error("ImageBundle", "Error parsing ImageBundle: $e")
        }
    }

    private constructor(source: Parcel) : super() {
        // Pairs with writeParcelTypedList in writeToParcel, and Image.CREATOR rebuilds each
        // element.
        allImages = ParcelUtil.readParcelTypedList(source, Image.CREATOR)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtil.writeParcelTypedList(dest, allImages)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        return allImages == (other as ImageBundle).allImages
    }

    /**
     * A null list hashes to 0, which matches equals treating two null lists as equal.
     */
    override fun hashCode(): Int = allImages?.hashCode() ?: 0

    override fun toString(): String = "ImageBundle(allImages=$allImages)"

    companion object {
        private const val KEY_ASSET_URL = "assetUrl"

        @JvmField
        val CREATOR: Parcelable.Creator<ImageBundle> = object : Parcelable.Creator<ImageBundle> {
            override fun createFromParcel(source: Parcel): ImageBundle = ImageBundle(source)
            override fun newArray(size: Int): Array<ImageBundle?> = arrayOfNulls(size)
        }
    }
}
