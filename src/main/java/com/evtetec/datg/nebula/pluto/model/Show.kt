/*
 * Parses the show summary attached to videos and tiles. It is Serializable, so Video and ShowTile
 * can write it as part of their own serialized or parcelled state. A JSONException is logged and
 * leaves the fields not yet read at their defaults.
 */
package com.evtetec.datg.nebula.pluto.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.config.model.Brand
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * The show a video or tile belongs to.
 */
class Show : BaseModel, Serializable {

    var id: String? = null
        private set
    var title: String? = null
        private set

    /**
     * Short code of the show, such as the key the app keeps for its full episodes.
     */
    var showPrefix: String? = null
        private set
    /**
     * Stays Brand.UNKNOWN when the JSON has no brand string.
     */
    var brand: Brand = Brand.UNKNOWN
        private set

    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            title = jsonString(json, KEY_TITLE)
            showPrefix = jsonString(json, KEY_SHOW_PREFIX)
            // Brand.getBrandFromString is consulted only when a "brand" string is present; the
            // mapping of that text to a Brand is decided there.
            jsonString(json, KEY_BRAND)?.let { brand = Brand.getBrandFromString(it) }
        } catch (e: JSONException) {
            Groot.error("Show", "Error parsing Show: $e")
        }
    }

    override fun toString(): String = "Show(id=$id, title=$title, showPrefix=$showPrefix, brand=$brand)"

    companion object {
        /**
         * Fixed so that serialized shows, including those nested in a Video, stay readable while
         * the fields stay compatible.
         */
        private const val serialVersionUID = 1L
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_SHOW_PREFIX = "showPrefix"
        private const val KEY_BRAND = "brand"
    }
}
