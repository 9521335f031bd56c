/*
 * Parses a video from JSON: scalar fields, a nested show and rating, a list of stream assets, and
 * an air time that may arrive as epoch milliseconds or ISO 8601 text. Each nested field starts
 * from a placeholder or empty value, so a video stays usable when keys are absent. A JSONException
 * is logged and leaves the fields not yet read at their defaults. Asset, Show and Rating are
 * Serializable too, so VideoTile can write the whole video with writeSerializable.
 */
package com.evtetec.datg.nebula.pluto.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A video (episode or clip) as Pluto describes it. Serializable so it can travel in an Intent.
 */
class Video : BaseModel, Serializable {

    var id: String = ""
        private set
    var type: String? = null
        private set
    var title: String? = null
        private set
    var description: String? = null
        private set

    /**
     * "0" free, "1" needs an MVPD sign-in.
     */
    var accessLevel: String = "0"
        private set
    var show: Show = Show(JSONObject())
        private set
    var rating: Rating = Rating(JSONObject())
        private set
    /**
     * Never null: a missing list falls back to empty.
     */
    var assets: List<Asset> = emptyList()
        private set

    /**
     * First air date; the epoch when unknown.
     */
    var airTime: Date = Date(0)
        private set

    /**
     * Length in milliseconds.
     */
    var duration: Int = 0
        /**
         * An Int of milliseconds tops out at Int.MAX_VALUE, about 24.8 days.
         */
        private set

    /**
     * One stream of the video.
     */
    class Asset(json: JSONObject) : Serializable {
        val storageType: String? = BaseModel.jsonString(json, KEY_STORAGE_TYPE)
        val url: String? = BaseModel.jsonString(json, KEY_URL)

        override fun toString(): String = "Asset(storageType=$storageType, url=$url)"

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    constructor(json: JSONObject) : super() {
        try {
            id = nullGuard(jsonString(json, KEY_ID))
            type = jsonString(json, KEY_TYPE)
            title = jsonString(json, KEY_TITLE)
            description = jsonString(json, KEY_DESCRIPTION)
            // The numeric level is stored as its text, so 1 becomes "1".
            accessLevel = jsonInt(json, KEY_ACCESS_LEVEL).toString()
            jsonObject(json, KEY_SHOW)?.let { show = Show(it) }
            jsonObject(json, KEY_RATING)?.let { rating = Rating(it) }
            // Each array element is built as an Asset; a null result from the helper becomes an
            // empty list through the elvis.
            assets = getTypedListFromJsonArray(jsonArray(json, KEY_ASSETS), Asset::class.java) ?: emptyList()
            // opt returns the raw value, so parseDate can tell numbers apart from strings.
            airTime = parseDate(json.opt(KEY_AIR_TIME))
            duration = jsonInt(json, KEY_DURATION)
        } catch (e: JSONException) {
            Groot.error("Video", "Error parsing Video: $e")
        }
    }

    override fun toString(): String =
        "Video(id=$id, type=$type, title=$title, accessLevel=$accessLevel, show=$show, rating=$rating, " +
            "assets=$assets, airTime=$airTime, duration=$duration)"

    companion object {
        private const val serialVersionUID = 1L
        private const val KEY_ID = "id"
        private const val KEY_TYPE = "type"
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_ACCESS_LEVEL = "accessLevel"
        private const val KEY_SHOW = "show"
        private const val KEY_RATING = "rating"
        private const val KEY_ASSETS = "assets"
        private const val KEY_STORAGE_TYPE = "storageType"
        private const val KEY_URL = "url"
        private const val KEY_AIR_TIME = "airTime"
        private const val KEY_DURATION = "duration"

        /**
         * Epoch milliseconds, or an ISO 8601 date such as "2018-05-01T20:00:00-04:00" (or with
         * "Z"); anything else gives the epoch.
         */
        internal fun parseDate(value: Any?): Date {
            // A JSON number is taken as epoch milliseconds, so 0 gives the same Date as the
            // unknown fallback.
            if (value is Number) return Date(value.toLong())
            // A trailing "Z" becomes an explicit offset, so "2018-05-01T20:00:00Z" is parsed as
            // "2018-05-01T20:00:00+00:00"; null, booleans and other non-strings give the epoch.
            val text = (value as? String)?.replace(Regex("Z$"), "+00:00") ?: return Date(0)
            return try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe; text with fractional seconds, such as "20:00:00.000Z", does not
                // match the pattern and falls to the epoch.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(text) ?: Date(0)
            } catch (e: ParseException) {
                Date(0)
            }
        }
    }
}
