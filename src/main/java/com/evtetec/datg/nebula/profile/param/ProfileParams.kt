/*
 * Carries the operation and the brand for the personalization calls. Only the brand goes into the
 * JSON body, under "brand", and hasValidParams reports false until a brand is set.
 */
package com.evtetec.datg.nebula.profile.param

import com.evtetec.datg.nebula.config.model.BaseParams
import org.json.JSONObject

/**
 * Parameters of the personalization web services. Profile sets [operation] and [brandId] on each
 * call; the brand is sent as "brand".
 */
class ProfileParams : BaseParams() {

    enum class Operation {
        GET_FAVORITES,
        ADD_FAVORITE_SHOW,
        REMOVE_FAVORITE_SHOW,
        CLEAR_HISTORY,
        GET_HISTORY,
        ADD_VIDEO_TO_HISTORY,
        REMOVE_VIDEO_FROM_HISTORY,
        ADD_TO_SEARCH_HISTORY,
        DELETE_SEARCH_HISTORY,
        ADD_TO_WATCHLIST,
        REMOVE_FROM_WATCHLIST,
        GET_WATCHLIST,
        GET_VIDEO_PROGRESS,
        ANONYMOUS_BIND,
        CREATE_PROFILE,
        EDIT_PROFILE,
        DELETE_PROFILE,
        GET_PROFILES
    }

    /**
     * Not written to JSON and not checked by hasValidParams, so a null operation still passes
     * validation.
     */
    var operation: Operation? = null
    var brandId: String? = null

    override fun hasValidParams(): Boolean = brandId != null

    override fun toJson(): JSONObject = JSONObject().apply {
        // putOpt skips a null brand, leaving an empty object; hasValidParams reports false in that
        // case.
        putOpt(KEY_BRAND, brandId)
    }

    companion object {
        private const val KEY_BRAND = "brand"
    }
}
