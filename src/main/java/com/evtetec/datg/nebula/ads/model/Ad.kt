/*
 * Turns one ad entry from a JSON object into a model and carries it between Android components as
 * a Parcelable. The JSON constructor reads each key through helpers inherited from BaseModel, maps
 * the format and type strings onto enums, and then derives adType from those enums plus
 * apiFramework. isValid, isPlayable and isInteractive only read the stored fields, and the
 * companion's filter uses isValid to prune a list of ads. The Parcel constructor and writeToParcel
 * must handle the fields in exactly the same order, because a Parcel is read back positionally.
 */
package com.evtetec.datg.nebula.ads.model

import android.os.Parcel
import android.os.Parcelable
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.util.ParcelUtil
import org.json.JSONObject

/**
 * Every public property has a private setter, so values are only assigned by the two constructors
 * and stay fixed afterwards.
 */
class Ad : BaseModel, Parcelable {

    var id: String? = null
        private set
    var assetUrl: String? = null
        private set
    var format: Format? = null
        private set
    var assetType: AssetType? = null
        private set
    var start: Int = 0
        private set
    var end: Int = 0
        private set
    var duration: Int = 0
        private set
    var height: Int = 0
        private set
    var width: Int = 0
        private set
    var shouldAutoContinueOnEnd: Boolean = false
        private set
    var renditionId: String? = null
        private set
    var uplynkId: String? = null
        private set
    var advertiser: String? = null
        private set
    var category: String? = null
        private set
    var isAffiliate: Boolean = false
        private set
    var domain: String? = null
        private set
    var placement: String? = null
        private set
    var parameters: String? = null
        private set
    var label: String? = null
        private set
    var adType: AdType? = null
        private set
    var analyticsTrackers: List<AnalyticsTracker>? = null
        private set

    /**
     * apiFramework is only used to derive adType and is not written to the Parcel, so an Ad
     * rebuilt from a Parcel has it null while adType survives.
     */
    private var apiFramework: String? = null

    constructor(json: JSONObject) : super() {
        // Any exception stops parsing at the failing key and is passed to Groot.error; fields
        // assigned before that point keep their parsed values and the rest keep their defaults, so
        // a half-filled Ad can still be returned.
        try {
            assetUrl = jsonString(json, KEY_ASSET)
            format = jsonString(json, KEY_FORMAT).getFormat()
            assetType = jsonString(json, KEY_TYPE).getAssetType()
            // The integer values are scaled by 1000, e.g. a start of 5 is stored as 5000.
            start = jsonInt(json, KEY_START) * 1000
            end = jsonInt(json, KEY_END) * 1000
            // The value is multiplied as a float and truncated back to Int, e.g. 30 becomes 30000.
            duration = (jsonInt(json, KEY_DURATION) * 1000f).toInt()
            height = jsonInt(json, KEY_HEIGHT)
            width = jsonInt(json, KEY_WIDTH)
            shouldAutoContinueOnEnd = jsonBoolean(json, KEY_PLAY_THROUGH)
            id = jsonString(json, KEY_ID)
            renditionId = jsonString(json, KEY_RENDITION_ID)
            uplynkId = jsonString(json, KEY_UPLYNK_ID)
            isAffiliate = jsonBoolean(json, KEY_AFFILIATE)
            domain = jsonString(json, KEY_DOMAIN)
            placement = jsonString(json, KEY_PLACEMENT)
            parameters = jsonString(json, KEY_PARAMETERS)
            label = jsonString(json, KEY_LABEL)
            apiFramework = jsonString(json, KEY_API_FRAMEWORK)
            // This has to run after apiFramework, assetType and format are assigned, since
            // getAdType reads all three.
            adType = getAdType(apiFramework, assetType, format)

            // The info object is optional; without it category and advertiser stay null.
            jsonObject(json, KEY_INFO)?.let { info ->
                category = jsonString(info, KEY_CATEGORY)
                advertiser = jsonString(info, KEY_ADVERTISER)
            }

            // org.json's getJSONArray throws when the tracker key is absent, which lands in the
            // catch; every other field is already set by then, so only analyticsTrackers stays
            // null.
            jsonObject(json, KEY_ANALYTICS)?.let { analytics ->
                analytics.getJSONArray(KEY_TRACKER)?.let { trackers ->
                    analyticsTrackers = getTypedListFromJsonArray(trackers, AnalyticsTracker::class.java)
                }
            }
        } catch (e: Exception) {
            Groot.error("Ad", "Error parsing Ad: $e")
        }
    }

    /**
     * value holds the lowercase string that getFormat matches; any unmatched or null input maps to
     * UNKNOWN.
     */
    enum class Format(val value: String) {
        M3U8(FORMAT_M3U8),
        ULNK(FORMAT_ULNK),
        JS(FORMAT_JS),
        HTML(FORMAT_HTML),
        PNG(FORMAT_PNG),
        JPEG(FORMAT_JPEG),
        JPG(FORMAT_JPG),
        UNKNOWN("")
    }

    /**
     * Like Format, anything other than the three known lowercase values, including null, becomes
     * UNKNOWN.
     */
    enum class AssetType(val value: String) {
        VIDEO(ASSET_TYPE_VIDEO),
        LOGO(ASSET_TYPE_LOGO),
        PAUSE(ASSET_TYPE_PAUSE),
        UNKNOWN("")
    }

    enum class AdType {
        LINEAR_AD, NON_LINEAR_AD, VPAID_AD, UNKNOWN
    }

    /**
     * The suffix check is case-sensitive, so a URL ending in ".JS" only counts if format is JS.
     */
    val isInteractive: Boolean
        get() = assetUrl?.endsWith(".js") ?: false || format == Format.JS

    val isPlayable: Boolean
        // VPAID ads must always be treated as non-playable ads.
        get() = when {
            // This branch must stay first: a VPAID ad whose type is video and which has an
            // uplynkId would otherwise reach the third branch and report true.
            adType == AdType.VPAID_AD -> false
            assetUrl.isNullOrBlank().not() && (format == Format.M3U8 || format == Format.ULNK) -> true
            uplynkId.isNullOrBlank().not() && assetType == AssetType.VIDEO -> true
            else -> false
        }

    /**
     * Only video assets can be valid, and the id checked is uplynkId whenever it is non-null,
     * otherwise assetUrl. Example: assetUrl "a.m3u8" with format M3U8 but uplynkId "" gives
     * assetId "" and returns false; assetUrl with format PNG returns false even when uplynkId is
     * set, because the format check runs first.
     */
    override fun isValid(): Boolean {
            if (assetType == AssetType.VIDEO) {
                var assetId = ""
                assetUrl?.let {
                    // An asset URL is only usable in one of these formats
                    if (format != Format.M3U8 && format != Format.ULNK && format != Format.JS) {
                        return false
                    }
                    assetId = it
                }
                uplynkId?.let {
                    assetId = it
                }
                return assetId.isNotBlank()
            }
            return false
        }

    /**
     * Compares every public property; apiFramework is left out, and hashCode below combines the
     * same set of fields so equal ads hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Ad

        if (id != other.id) return false
        if (assetUrl != other.assetUrl) return false
        if (format != other.format) return false
        if (assetType != other.assetType) return false
        if (start != other.start) return false
        if (end != other.end) return false
        if (duration != other.duration) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (shouldAutoContinueOnEnd != other.shouldAutoContinueOnEnd) return false
        if (renditionId != other.renditionId) return false
        if (uplynkId != other.uplynkId) return false
        if (advertiser != other.advertiser) return false
        if (category != other.category) return false
        if (isAffiliate != other.isAffiliate) return false
        if (domain != other.domain) return false
        if (placement != other.placement) return false
        if (parameters != other.parameters) return false
        if (label != other.label) return false
        if (adType != other.adType) return false
        if (analyticsTrackers != other.analyticsTrackers) return false

        return true
    }

    /**
     * Standard 31-multiplier combination over the same fields as equals, with null contributing 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (assetUrl?.hashCode() ?: 0)
        result = 31 * result + (format?.hashCode() ?: 0)
        result = 31 * result + (assetType?.hashCode() ?: 0)
        result = 31 * result + start
        result = 31 * result + end
        result = 31 * result + duration
        result = 31 * result + height
        result = 31 * result + width
        result = 31 * result + shouldAutoContinueOnEnd.hashCode()
        result = 31 * result + (renditionId?.hashCode() ?: 0)
        result = 31 * result + (uplynkId?.hashCode() ?: 0)
        result = 31 * result + (advertiser?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + isAffiliate.hashCode()
        result = 31 * result + (domain?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (adType?.hashCode() ?: 0)
        result = 31 * result + (analyticsTrackers?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists the same fields as equals, wrapped as "Ad{...}".
     */
    override fun toString(): String {
        return StringBuilder("Ad{").run {
            append("id=$id,")
            append("assetUrl='$assetUrl',")
            append("format=$format,")
            append("assetType=$assetType,")
            append("start=$start,")
            append("end=$end,")
            append("duration=$duration,")
            append("height=$height,")
            append("width=$width,")
            append("shouldAutoContinueOnEnd=$shouldAutoContinueOnEnd,")
            append("renditionId=$renditionId,")
            append("uplynkId=$uplynkId,")
            append("advertiser=$advertiser,")
            append("category=$category,")
            append("isAffiliate=$isAffiliate,")
            append("domain=$domain,")
            append("placement=$placement,")
            append("parameters=$parameters,")
            append("label=$label,")
            append("adType=$adType,")
            append("analyticsTrackers=$analyticsTrackers")
            append("}").toString()
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private constructor(source: Parcel) : super() {
        assetUrl = source.readString()
        format = ParcelUtil.readParcelEnum(source, Format::class.java)
        assetType = ParcelUtil.readParcelEnum(source, AssetType::class.java)
        start = source.readInt()
        end = source.readInt()
        duration = source.readInt()
        height = source.readInt()
        width = source.readInt()
        // Booleans travel as a byte, and any non-zero byte reads as true.
        shouldAutoContinueOnEnd = source.readByte() != 0.toByte()
        id = source.readString()
        renditionId = source.readString()
        uplynkId = source.readString()
        advertiser = source.readString()
        category = source.readString()
        isAffiliate = source.readByte() != 0.toByte()
        domain = source.readString()
        placement = source.readString()
        parameters = source.readString()
        label = source.readString()
        adType = ParcelUtil.readParcelEnum(source, AdType::class.java)
        analyticsTrackers = ParcelUtil.readParcelTypedList(source, AnalyticsTracker.CREATOR)
    }

    /**
     * Enums and the tracker list go through ParcelUtil, which the reading constructor mirrors with
     * its matching read helpers.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(assetUrl)
            ParcelUtil.writeParcelEnum(this, format)
            ParcelUtil.writeParcelEnum(this, assetType)
            writeInt(start)
            writeInt(end)
            writeInt(duration)
            writeInt(height)
            writeInt(width)
            writeByte((if (shouldAutoContinueOnEnd) 1 else 0).toByte())
            writeString(id)
            writeString(renditionId)
            writeString(uplynkId)
            writeString(advertiser)
            writeString(category)
            writeByte((if (isAffiliate) 1 else 0).toByte())
            writeString(domain)
            writeString(placement)
            writeString(parameters)
            writeString(label)
            ParcelUtil.writeParcelEnum(this, adType)
            ParcelUtil.writeParcelTypedList(this, analyticsTrackers)
        }
    }

    /**
     * No file descriptors are carried, so 0 is returned.
     */
    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Ad> =
                object : Parcelable.Creator<Ad> {
                    override fun createFromParcel(source: Parcel): Ad =
                            Ad(source)

                    override fun newArray(size: Int): Array<Ad?> =
                            arrayOfNulls(size)
                }

//      JSON Ad Object Keys
        private const val KEY_ID = "id"
        private const val KEY_ASSET = "asset"
        private const val KEY_FORMAT = "format"
        private const val KEY_TYPE = "type"
        private const val KEY_START = "start"
        private const val KEY_END = "end"
        private const val KEY_DURATION = "duration"
        private const val KEY_HEIGHT = "height"
        private const val KEY_WIDTH = "width"
        private const val KEY_PLAY_THROUGH = "playthrough"
        private const val KEY_RENDITION_ID = "renditionId"
        private const val KEY_UPLYNK_ID = "uplynkid"
        private const val KEY_INFO = "info"
        private const val KEY_ADVERTISER = "advertiser"
        private const val KEY_CATEGORY = "category"
        private const val KEY_AFFILIATE = "affiliate"
        private const val KEY_DOMAIN = "domain"
        private const val KEY_PLACEMENT = "placement"
        private const val KEY_PARAMETERS = "parameters"
        private const val KEY_LABEL = "label"
        /**
         * This is compared against apiFramework as-is, so unlike format and type the match is
         * case-sensitive: "vpaid" does not yield VPAID_AD.
         */
        private const val KEY_VPAID_AD = "VPAID"
        private const val KEY_API_FRAMEWORK = "apiFramework"
        private const val KEY_ANALYTICS = "analytics"
        private const val KEY_TRACKER = "tracker"

        // JSON Format Values
        private const val FORMAT_M3U8 = "m3u8"
        private const val FORMAT_ULNK = "ulnk"
        private const val FORMAT_JS = "js"
        private const val FORMAT_HTML = "html"
        private const val FORMAT_PNG = "png"
        private const val FORMAT_JPEG = "jpeg"
        private const val FORMAT_JPG = "jpg"

        // JSON Asset Type Values
        private const val ASSET_TYPE_VIDEO = "video"
        private const val ASSET_TYPE_LOGO = "logo"
        private const val ASSET_TYPE_PAUSE = "pause"

        /**
         * Lowercases first, so "M3U8" and "m3u8" both map to M3U8; null falls through to UNKNOWN.
         */
        private fun String?.getFormat() = when (this?.lowercase()) {
            FORMAT_M3U8 -> Format.M3U8
            FORMAT_ULNK -> Format.ULNK
            FORMAT_JS -> Format.JS
            FORMAT_HTML -> Format.HTML
            FORMAT_PNG -> Format.PNG
            FORMAT_JPEG -> Format.JPEG
            FORMAT_JPG -> Format.JPG
            else -> Format.UNKNOWN
        }

        private fun String?.getAssetType() = when (this?.lowercase()) {
            ASSET_TYPE_VIDEO -> AssetType.VIDEO
            ASSET_TYPE_LOGO -> AssetType.LOGO
            ASSET_TYPE_PAUSE -> AssetType.PAUSE
            else -> AssetType.UNKNOWN
        }

        /**
         * Branch order decides overlaps. Examples: apiFramework "VPAID" with format JS gives
         * VPAID_AD whatever the asset type; video with ulnk gives LINEAR_AD; logo gives
         * NON_LINEAR_AD for any format; video with png gives UNKNOWN.
         */
        private fun getAdType(apiFramework: String?, assetType: AssetType?, format: Format?): AdType {
            return when {
                apiFramework == KEY_VPAID_AD && format == Format.JS -> AdType.VPAID_AD
                assetType == AssetType.VIDEO && (format == Format.M3U8 || format == Format.ULNK) -> AdType.LINEAR_AD
                assetType == AssetType.LOGO -> AdType.NON_LINEAR_AD
                else -> AdType.UNKNOWN
            }
        }

        /**
         * Keeps only ads passing isValid, in their original order, and returns null rather than an
         * empty list when none remain, so callers must handle null.
         */
        internal fun filter(ads: List<Ad>): List<Ad>? {
            val list = ads.filterTo(ArrayList(), Ad::isValid)

            return if (list.isNotEmpty()) {
                list
            } else {
                null
            }
        }
    }
}
