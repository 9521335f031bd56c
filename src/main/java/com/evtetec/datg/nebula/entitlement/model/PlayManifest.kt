/*
 * Parses the entitlement play-manifest JSON into the video's streams, a list of per-channel stream
 * sets, ad breaks, Uplynk session data and entitlement errors. Each nested class reads its own
 * object. The constructor builds them with BaseModel's readers and getTypedListFromJsonArray,
 * which finds each class's JSONObject constructor by reflection. video and uplynkData default to
 * empty objects rather than null when their part is missing, while adBreaks and entitlementErrors
 * can stay null.
 */
package com.evtetec.datg.nebula.entitlement.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Answer of the entitlement play-manifest service: the streams of the video (VOD) or of the
 * channels (live), the server-stitched ad breaks, the Uplynk session and any entitlement errors.
 */
class PlayManifest : BaseModel {

    /**
     * The streams of one video or channel.
     */
    class Media(json: JSONObject) {
        /**
         * A missing assets array gives an empty list, not null.
         */
        val assets: List<VideoAsset> =
            BaseModel.getTypedListFromJsonArray(BaseModel.jsonArray(json, KEY_ASSETS), VideoAsset::class.java) ?: emptyList()

        override fun toString(): String = "Media(assets=$assets)"
    }

    /**
     * The Uplynk session of the stream, used for the session pings.
     */
    class UplynkData(json: JSONObject) {
        /**
         * These reads are not caught here. When UplynkData is built directly by the PlayManifest
         * constructor, a wrong-typed value reaches that constructor's catch, and uplynkData keeps
         * its empty default.
         */
        val host: String? = BaseModel.jsonString(json, KEY_HOST)
        val sid: String? = BaseModel.jsonString(json, KEY_SID)
        val sessionKey: String? = BaseModel.jsonString(json, KEY_SESSION_KEY)

        override fun toString(): String = "UplynkData(host=$host, sid=$sid, sessionKey=$sessionKey)"
    }

    class EntitlementError(json: JSONObject) {
        val code: String? = BaseModel.jsonString(json, KEY_CODE)
        val message: String? = BaseModel.jsonString(json, KEY_MESSAGE)

        override fun toString(): String = "EntitlementError(code=$code, message=$message)"
    }

    /**
     * Built from an empty object, so a manifest with no video still gives a Media with an empty
     * asset list.
     */
    var video: Media = Media(JSONObject())
        private set
    var channels: List<Media> = emptyList()
        private set
    /**
     * Null when the answer has no adBreaks key, but an empty array gives an empty list.
     */
    var adBreaks: List<AdBreak>? = null
        private set
    var uplynkData: UplynkData = UplynkData(JSONObject())
        private set

    /**
     * Null when the service reports no entitlement error.
     */
    var entitlementErrors: List<EntitlementError>? = null
        private set

    /**
     * Fields are set in order. A JSONException stops the remaining reads, leaves those fields at
     * their defaults, and is logged instead of thrown.
     */
    constructor(json: JSONObject) : super() {
        try {
            jsonObject(json, KEY_VIDEO)?.let { video = Media(it) }
            channels = getTypedListFromJsonArray(jsonArray(json, KEY_CHANNELS), Media::class.java) ?: emptyList()
            adBreaks = getTypedListFromJsonArray(jsonArray(json, KEY_AD_BREAKS), AdBreak::class.java)
            jsonObject(json, KEY_UPLYNK_DATA)?.let { uplynkData = UplynkData(it) }
            // An empty array becomes null, so a non-null list always contains at least one error.
            entitlementErrors = getTypedListFromJsonArray(jsonArray(json, KEY_ENTITLEMENT_ERRORS), EntitlementError::class.java)
                ?.takeIf { it.isNotEmpty() }
        } catch (e: JSONException) {
            Groot.error("PlayManifest", "Error parsing PlayManifest: $e")
        }
    }

    override fun toString(): String =
        "PlayManifest(video=$video, channels=$channels, adBreaks=$adBreaks, uplynkData=$uplynkData, " +
            "entitlementErrors=$entitlementErrors)"

    companion object {
        private const val KEY_VIDEO = "video"
        private const val KEY_CHANNELS = "channels"
        private const val KEY_ASSETS = "assets"
        private const val KEY_AD_BREAKS = "adBreaks"
        private const val KEY_UPLYNK_DATA = "uplynkData"
        private const val KEY_HOST = "host"
        private const val KEY_SID = "sid"
        private const val KEY_SESSION_KEY = "sessionKey"
        private const val KEY_ENTITLEMENT_ERRORS = "entitlementErrors"
        private const val KEY_CODE = "code"
        private const val KEY_MESSAGE = "message"
    }
}
