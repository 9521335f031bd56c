package com.evtetec.datg.nebula.pluto.param

import android.support.v4.util.ArrayMap
import com.evtetec.datg.nebula.config.model.BaseParams
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import org.json.JSONObject

/**
 * Parameters of the "layout" web service: which layout, for which sign-in state. The service URL
 * may hold the placeholders {layout} and {authlevel}; the same values go in the JSON / URL-encoded
 * parameters as "layout" and "authlevel".
 */
class LayoutParams private constructor(builder: Builder) : BaseParams() {

    enum class LayoutType(val value: String) {
        ALL_SHOWS("allshows"),
        LIVE("live")
    }

    val layoutType: LayoutType = builder.layoutType
    val authLevel: LayoutAuthLevel = builder.authLevel

    override val urlMapping: ArrayMap<String, String>?
        get() = ArrayMap<String, String>().apply {
            put(PLACEHOLDER_LAYOUT, layoutType.value)
            put(PLACEHOLDER_AUTH_LEVEL, authLevel.value)
        }

    override fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_LAYOUT, layoutType.value)
        put(KEY_AUTH_LEVEL, authLevel.value)
    }

    class Builder(internal val layoutType: LayoutType) {
        internal var authLevel: LayoutAuthLevel = LayoutAuthLevel.UNAUTHENTICATED

        fun authLevel(authLevel: LayoutAuthLevel) = apply { this.authLevel = authLevel }
        fun build() = LayoutParams(this)
    }

    companion object {
        private const val PLACEHOLDER_LAYOUT = "{layout}"
        private const val PLACEHOLDER_AUTH_LEVEL = "{authlevel}"
        private const val KEY_LAYOUT = "layout"
        private const val KEY_AUTH_LEVEL = "authlevel"
    }
}
