package com.evtetec.datg.nebula.config.model

import android.support.v4.util.ArrayMap
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Parameters of a web service call. Rocket.build sends [toJson] as the body of a JSON service and
 * [encodedUrl] as the body or query string of a URL-encoded one, and fills the placeholders of the
 * configured URL from [urlMapping].
 */
open class BaseParams {

    /**
     * Placeholder (such as "{id}") to value, applied to the web service URL. Null when the URL has
     * no placeholders.
     */
    open val urlMapping: ArrayMap<String, String>?
        get() = null

    /**
     * Extra request headers, or null.
     */
    open val headers: Map<String, String>?
        get() = null

    /**
     * The keys of [toJson] as "key=value&…", each part URL-encoded in UTF-8; null when there are
     * none.
     */
    open val encodedUrl: String?
        get() {
            val json = toJson()
            val parts = mutableListOf<String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                parts.add(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(json.get(key).toString(), "UTF-8"))
            }
            return if (parts.isEmpty()) null else parts.joinToString("&")
        }

    open fun hasValidParams(): Boolean = true

    open fun toJson(): JSONObject = JSONObject()
}
