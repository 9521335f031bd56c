package com.evtetec.datg.nebula.presentation.param

import android.support.v4.util.ArrayMap
import com.evtetec.datg.nebula.config.model.BaseParams

/**
 * Parameters of the "distributors" web service: its URL may hold {brand}, {device} and
 * {affiliate} (comma-separated affiliate ids); the ISP is appended by Presentation as "&isp=".
 */
class DistributorParams : BaseParams() {

    var brandId: String? = null
    var deviceId: String? = null
    var isp: String? = null
    var affiliate: String? = null

    override val urlMapping: ArrayMap<String, String>?
        get() = ArrayMap<String, String>().apply {
            put("{brand}", brandId ?: "")
            put("{device}", deviceId ?: "")
            put("{affiliate}", affiliate ?: "")
        }

    override fun hasValidParams(): Boolean = brandId != null && deviceId != null
}
