/*
 * Null-safe JSONObject readers return null when the receiver is null or the key is absent. Except
 * for jsonString, they also return null for a JSON null value. Otherwise they return what the
 * matching opt getter gives.
 */
package com.evtetec.datg.novacorps.adobepass

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject?.jsonArray(key: String): JSONArray? =
        if (this != null && this.has(key) && !this.isNull(key)) this.optJSONArray(key) else null

@Throws(JSONException::class)
fun JSONObject?.jsonLong(key: String): Long? =
        if (this != null && this.has(key) && !this.isNull(key)) this.optLong(key) else null

@Throws(JSONException::class)
fun JSONObject?.jsonObject(key: String): JSONObject? =
        if (this != null && this.has(key) && !this.isNull(key)) this.optJSONObject(key) else null

/**
 * Without an isNull check, a JSON null value is passed to optString instead of yielding null.
 */
@Throws(JSONException::class)
fun JSONObject?.jsonString(key: String): String? =
        if (this != null && this.has(key)) this.optString(key) else null
