/*
 * Holds ad decision request parameters, built once through Builder with the content type fixed
 * when the builder is created. hasValidParams checks the id that matches the content type. toJson
 * writes the lowercase content type plus every field that is not null, and BaseParams sends that
 * JSON as the request body or query string.
 */
package com.evtetec.datg.nebula.ads

import com.evtetec.datg.nebula.config.model.BaseParams
import org.json.JSONObject
import java.util.Locale

/**
 * Parameters of an ad decision request for a video or a game. Unset values are left out.
 */
class AdParams private constructor(builder: Builder) : BaseParams() {

    enum class ContentType {
        VIDEO, GAME
    }

    val contentType: ContentType = builder.contentType
    val videoId: String? = builder.videoId
    val gameId: String? = builder.gameId
    val showId: String? = builder.showId

    /**
     * The advertising id of the device.
     */
    val adId: String? = builder.adId
    val type: String? = builder.type

    /**
     * A video request needs the video id, a game request the game id.
     */
    override fun hasValidParams(): Boolean = when (contentType) {
        // An empty string counts as missing, the same as null.
        ContentType.VIDEO -> !videoId.isNullOrEmpty()
        ContentType.GAME -> !gameId.isNullOrEmpty()
    }

    override fun toJson(): JSONObject = JSONObject().apply {
        // The content type is always written. For example, GAME becomes "game", and Locale.US
        // keeps the lowercasing independent of the device language.
        put(KEY_CONTENT_TYPE, contentType.name.lowercase(Locale.US))
        // putOpt skips null values, so unset builder fields are absent from the JSON rather than
        // written as JSON null.
        putOpt(KEY_VIDEO_ID, videoId)
        putOpt(KEY_GAME_ID, gameId)
        putOpt(KEY_SHOW_ID, showId)
        putOpt(KEY_AD_ID, adId)
        putOpt(KEY_TYPE, type)
    }

    /**
     * The content type is required by the constructor. Each setter returns the builder for
     * chaining, and build copies the current values into read-only properties.
     */
    class Builder(internal val contentType: ContentType) {
        internal var videoId: String? = null
        internal var gameId: String? = null
        internal var showId: String? = null
        internal var adId: String? = null
        internal var type: String? = null

        fun videoId(videoId: String?) = apply { this.videoId = videoId }
        fun gameId(gameId: String?) = apply { this.gameId = gameId }
        fun showId(showId: String?) = apply { this.showId = showId }
        fun adId(adId: String?) = apply { this.adId = adId }
        fun type(type: String?) = apply { this.type = type }
        fun build() = AdParams(this)
    }

    companion object {
        private const val KEY_CONTENT_TYPE = "contentType"
        private const val KEY_VIDEO_ID = "videoId"
        private const val KEY_GAME_ID = "gameId"
        private const val KEY_SHOW_ID = "showId"
        private const val KEY_AD_ID = "adId"
        private const val KEY_TYPE = "type"
    }
}
