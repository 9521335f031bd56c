package com.evtetec.datg.nebula.pluto.model

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.config.model.BaseModel
import com.evtetec.datg.nebula.pluto.model.module.LayoutModule
import org.json.JSONException
import org.json.JSONObject

/**
 * A Pluto page: its modules in order. As parsed each module only names its type and resource;
 * Pluto then swaps in the loaded module.
 */
class Layout : BaseModel {

    var id: String? = null
        private set
    var title: String? = null
        private set
    var modules: MutableList<LayoutModule> = mutableListOf()
        private set

    constructor(json: JSONObject) : super() {
        try {
            id = jsonString(json, KEY_ID)
            title = jsonString(json, KEY_TITLE)
            modules = LayoutModule.modulesFrom(jsonArray(json, KEY_MODULES))
        } catch (e: JSONException) {
            Groot.error("Layout", "Error parsing Layout: $e")
        }
    }

    override fun toString(): String = "Layout(id=$id, title=$title, modules=$modules)"

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_MODULES = "modules"
    }
}
