package com.evtetec.datg.nebula.pluto.model

import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONObject
import java.io.Serializable

/**
 * TV parental guideline rating of a video, such as "TV-PG"; empty when unrated.
 */
class Rating(json: JSONObject) : BaseModel(), Serializable {

    val value: String = BaseModel.nullGuard(BaseModel.jsonString(json, KEY_VALUE))

    override fun toString(): String = "Rating(value=$value)"

    companion object {
        private const val serialVersionUID = 1L
        private const val KEY_VALUE = "value"
    }
}
