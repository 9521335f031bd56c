package com.evtetec.datg.nebula.entitlement.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * A playable stream of a play manifest's video or channel.
 */
class VideoAsset : BaseModel {

    /**
     * Stream URL; empty when the asset names none.
     */
    var url: String = ""
        private set

    constructor(json: JSONObject) : super() {
        try {
            url = nullGuard(jsonString(json, KEY_URL))
        } catch (e: JSONException) {
            Groot.error("VideoAsset", "Error parsing VideoAsset: $e")
        }
    }

    override fun toString(): String = "VideoAsset(url=$url)"

    companion object {
        private const val KEY_URL = "url"
    }
}
