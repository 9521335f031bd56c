package com.evtetec.datg.walkman.model

import android.os.Parcel
import android.os.Parcelable
import com.uplynk.media.UplynkAssetInfo
import org.json.JSONObject

/**
 * Uplynk asset information of the slice being played: whether it is an ad, the slice length in
 * seconds and thumbnail prefix used for seek previews, and the ratings. Ratings are -1 when the
 * asset has none.
 */
data class AssetInfo(var isAd: Boolean = false,
                     var assetId: String? = null,
                     var sliceDuration: Double = 0.0,
                     var thumbnailPrefix: String? = null,
                     var movieRating: Int = -1,
                     var tvRating: Int = -1,
                     var ratingFlags: Int = -1) : Parcelable {

    /**
     * From the asset info JSON of the Uplynk CDN (player/assetinfo/<asset id>.json).
     */
    constructor(json: JSONObject) : this(
            json.optInt(KEY_IS_AD, 0) == 1,
            if (json.isNull(KEY_ASSET)) null else json.optString(KEY_ASSET),
            json.optDouble(KEY_SLICE_DURATION, 0.0),
            if (json.isNull(KEY_THUMB_PREFIX)) null else json.optString(KEY_THUMB_PREFIX),
            json.optInt(KEY_MOVIE_RATING, -1),
            json.optInt(KEY_TV_RATING, -1),
            json.optInt(KEY_RATING_FLAGS, -1))

    /**
     * From the asset info that the Uplynk player hands over with its metadata.
     */
    constructor(assetInfo: UplynkAssetInfo) : this(
            assetInfo.isAd,
            assetInfo.asset,
            assetInfo.sliceDuration,
            assetInfo.thumbPrefix,
            assetInfo.movieRating,
            assetInfo.tvRating,
            assetInfo.ratingFlags)

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readString(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isAd) 1 else 0)
        dest.writeString(assetId)
        dest.writeDouble(sliceDuration)
        dest.writeString(thumbnailPrefix)
        dest.writeInt(movieRating)
        dest.writeInt(tvRating)
        dest.writeInt(ratingFlags)
    }

    companion object {
        private const val KEY_IS_AD = "is_ad"
        private const val KEY_ASSET = "asset"
        private const val KEY_SLICE_DURATION = "slice_dur"
        private const val KEY_THUMB_PREFIX = "thumb_prefix"
        private const val KEY_MOVIE_RATING = "movie_rating"
        private const val KEY_TV_RATING = "tv_rating"
        private const val KEY_RATING_FLAGS = "rating_flags"

        @JvmField
        val CREATOR: Parcelable.Creator<AssetInfo> = object : Parcelable.Creator<AssetInfo> {
            override fun createFromParcel(source: Parcel): AssetInfo = AssetInfo(source)
            override fun newArray(size: Int): Array<AssetInfo?> = arrayOfNulls(size)
        }
    }
}
