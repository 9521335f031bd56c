/*
 * Parses one entry of a distributor's availabilities. Only the "affiliate" string is read; a
 * JSONException is logged and leaves the field null.
 */
package com.evtetec.datg.nebula.presentation.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * An affiliate a distributor (MVPD) carries.
 */
class Available : BaseModel {

    /**
     * Set only by the constructor.
     */
    var affiliate: String? = null
        private set

    constructor(json: JSONObject) : super() {
        try {
            affiliate = jsonString(json, KEY_AFFILIATE)
        } catch (e: JSONException) {
            Groot.error("Available", "Error parsing Available: $e")
        }
    }

    /**
     * Shows the affiliate only, since it is the sole field.
     */
    override fun toString(): String = "Available(affiliate=$affiliate)"

    companion object {
        private const val KEY_AFFILIATE = "affiliate"
    }
}
