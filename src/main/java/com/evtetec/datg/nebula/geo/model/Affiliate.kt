/*
 * Parses one affiliate entry of a geolocation answer into an id and a name, and gives it value
 * equality, so two affiliates parsed from the same id and name compare equal.
 */
package com.evtetec.datg.nebula.geo.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONException
import org.json.JSONObject

/**
 * A local TV station (affiliate) serving the user's area.
 */
class Affiliate : BaseModel {

    var id: String? = null
        private set
    var name: String? = null
        private set

    /**
     * If a read throws JSONException, it is logged and swallowed, so the caller still gets an
     * Affiliate; a failure on the id read also leaves the name null.
     */
    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            name = jsonString(json, KEY_NAME)
        } catch (e: JSONException) {
            Groot.error("Affiliate", "Error parsing Affiliate: $e")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Affiliate
        return id == other.id && name == other.name
    }

    /**
     * Combines the hashes as 31 * id + name, with null counting as 0, so affiliates that are equal
     * share a hash.
     */
    override fun hashCode(): Int = 31 * (id?.hashCode() ?: 0) + (name?.hashCode() ?: 0)

    override fun toString(): String = "Affiliate(id=$id, name=$name)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
    }
}
