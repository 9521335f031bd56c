/*
 * Parses a distributor's id and its "availabilities" array, turning each entry into an Available
 * through getTypedListFromJsonArray. Both fields are set only in the constructor. A JSONException
 * is logged and leaves any field not yet reached null; for example, a good id followed by a bad
 * array keeps the id and leaves availabilities null.
 */
package com.evtetec.datg.nebula.presentation.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * A TV provider (MVPD) and the affiliates it carries; [id] is the MVPD id.
 */
class Distributor : BaseModel {

    var id: String? = null
        private set
    /**
     * May stay null rather than empty, so callers have to check it before iterating.
     */
    var availabilities: List<Available>? = null
        private set

    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            availabilities = getTypedListFromJsonArray(jsonArray(json, KEY_AVAILABILITIES), Available::class.java)
        } catch (e: JSONException) {
            Groot.error("Distributor", "Error parsing Distributor: $e")
        }
    }

    override fun toString(): String = "Distributor(id=$id, availabilities=$availabilities)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_AVAILABILITIES = "availabilities"
    }
}
