/*
 * Parses one live channel entry from JSON into its id, title, access level, affiliate id and
 * fallback rating. It is Serializable, with a fixed serialVersionUID, so it can be written out
 * whole. A JSONException is logged and leaves the fields not yet read at their defaults.
 */
package com.evtetec.datg.nebula.pluto.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * A live channel of a video player module, usually one affiliate's stream.
 */
class Channel : BaseModel, Serializable {

    var id: String = ""
        private set
    var title: String? = null
        private set

    /**
     * "0" free, "1" needs an MVPD sign-in.
     */
    var accessLevel: String = "0"
        private set
    var affiliateId: String? = null
        private set

    /**
     * Rating used when the schedule names no rated current video; empty when unrated.
     */
    var tvRating: String = ""
        private set

    constructor(json: JSONObject) : super() {
        try {
            // nullGuard turns the nullable read into the non-null String that the field requires.
            id = nullGuard(jsonString(json, KEY_ID))
            title = jsonString(json, KEY_TITLE)
            // The level is read as a number and stored as its decimal text, so 1 becomes "1", and
            // comparisons against it must use strings.
            accessLevel = jsonInt(json, KEY_ACCESS_LEVEL).toString()
            affiliateId = jsonString(json, KEY_AFFILIATE_ID)
            // Also passed through nullGuard, so an unrated channel keeps a non-null rating value.
            tvRating = nullGuard(jsonString(json, KEY_TV_RATING))
        } catch (e: JSONException) {
            Groot.error("Channel", "Error parsing Channel: $e")
        }
    }

    override fun toString(): String =
        "Channel(id=$id, title=$title, accessLevel=$accessLevel, affiliateId=$affiliateId, tvRating=$tvRating)"

    companion object {
        /**
         * Fixed so that serialized channels stay readable while the fields stay compatible.
         */
        private const val serialVersionUID = 1L
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_ACCESS_LEVEL = "accessLevel"
        private const val KEY_AFFILIATE_ID = "affiliateId"
        private const val KEY_TV_RATING = "tvRating"
    }
}
