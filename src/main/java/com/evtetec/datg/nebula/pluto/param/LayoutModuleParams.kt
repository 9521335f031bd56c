package com.evtetec.datg.nebula.pluto.param

import android.support.v4.util.ArrayMap
import com.evtetec.datg.nebula.config.model.BaseParams
import com.evtetec.datg.nebula.pluto.LayoutAuthLevel
import org.json.JSONObject

/**
 * Parameters for the modules of a layout (paging, schedule window, affiliate, item ids), and of
 * the "menu" web service. The menu URL may hold the placeholders {id}, {authlevel}, {start},
 * {size} and {affiliate}; the same values go in the JSON / URL-encoded parameters.
 */
class LayoutModuleParams private constructor(builder: Builder) : BaseParams() {

    val authLevel: LayoutAuthLevel = builder.authLevel
    val id: String? = builder.id
    val start: Int = builder.start
    val size: Int = builder.size
    val affiliateId: String? = builder.affiliateId

    /**
     * Schedule window ("yyyyMMdd-kkmm") and zone offset ("-0500"); null lets the schedule request
     * use now to one day later in the current zone.
     */
    var startTime: String? = null
    var endTime: String? = null
    var offset: String? = null

    var itemIds: List<String>? = null

    override val urlMapping: ArrayMap<String, String>?
        get() = ArrayMap<String, String>().apply {
            put(PLACEHOLDER_ID, id ?: "")
            put(PLACEHOLDER_AUTH_LEVEL, authLevel.value)
            put(PLACEHOLDER_START, this@LayoutModuleParams.start.toString())
            put(PLACEHOLDER_SIZE, this@LayoutModuleParams.size.toString())
            put(PLACEHOLDER_AFFILIATE, affiliateId ?: "-1")
        }

    override fun toJson(): JSONObject = JSONObject().apply {
        putOpt(KEY_ID, id?.takeIf { it.isNotEmpty() })
        put(KEY_AUTH_LEVEL, authLevel.value)
        put(KEY_START, start)
        put(KEY_SIZE, size)
        putOpt(KEY_AFFILIATE, affiliateId)
    }

    class Builder(internal val authLevel: LayoutAuthLevel) {
        internal var id: String? = null
        internal var start: Int = 0
        internal var size: Int = 10
        internal var affiliateId: String? = null

        fun id(id: String?) = apply { this.id = id }
        fun start(start: Int) = apply { this.start = start }
        fun size(size: Int) = apply { this.size = size }
        fun affiliateId(affiliateId: String?) = apply { this.affiliateId = affiliateId }
        fun build() = LayoutModuleParams(this)
    }

    companion object {
        private const val PLACEHOLDER_ID = "{id}"
        private const val PLACEHOLDER_AUTH_LEVEL = "{authlevel}"
        private const val PLACEHOLDER_START = "{start}"
        private const val PLACEHOLDER_SIZE = "{size}"
        private const val PLACEHOLDER_AFFILIATE = "{affiliate}"
        private const val KEY_ID = "id"
        private const val KEY_AUTH_LEVEL = "authlevel"
        private const val KEY_START = "start"
        private const val KEY_SIZE = "size"
        private const val KEY_AFFILIATE = "affiliate"
    }
}
