package com.evtetec.datg.nebula.config.model

import com.evtetec.datg.rocket.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the JSON models. The helpers read a key the same way: a missing key or a JSON null gives
 * null (or 0 / false for the primitive readers), and a value of the wrong type throws
 * JSONException, which the models catch and log.
 */
open class BaseModel {

    /**
     * The raw response the model was parsed from; only set by modelWithResponse.
     */
    var response: Response? = null

    /**
     * Models with required content override this; by default every parsed model counts as valid.
     */
    open fun isValid(): Boolean = true

    companion object {

        @JvmStatic
        fun nullGuard(value: String?): String = value ?: ""

        private fun JSONObject.hasValue(key: String) = has(key) && !isNull(key)

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonString(json: JSONObject, key: String): String? =
            if (json.hasValue(key)) json.getString(key) else null

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonInt(json: JSONObject, key: String): Int =
            if (json.hasValue(key)) json.getInt(key) else 0

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonLong(json: JSONObject, key: String): Long =
            if (json.hasValue(key)) json.getLong(key) else 0L

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonBoolean(json: JSONObject, key: String): Boolean =
            if (json.hasValue(key)) json.getBoolean(key) else false

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObject(json: JSONObject, key: String): JSONObject? =
            if (json.hasValue(key)) json.getJSONObject(key) else null

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArray(json: JSONObject, key: String): JSONArray? =
            if (json.hasValue(key)) json.getJSONArray(key) else null

        /**
         * Builds one T per array element through T's public (JSONObject) constructor. A null array
         * gives null.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun <T> getTypedListFromJsonArray(array: JSONArray?, clazz: Class<T>): List<T>? {
            array ?: return null
            val constructor = clazz.getConstructor(JSONObject::class.java)
            val list = ArrayList<T>(array.length())
            for (i in 0 until array.length()) {
                list.add(constructor.newInstance(array.getJSONObject(i)))
            }
            return list
        }
    }
}

// Receiver forms of the readers, for models that chain on a JSONObject.

@Throws(JSONException::class)
fun JSONObject.jsonObject(key: String): JSONObject? = BaseModel.jsonObject(this, key)

@Throws(JSONException::class)
fun JSONObject.jsonInt(key: String): Int = BaseModel.jsonInt(this, key)

@Throws(JSONException::class)
fun JSONObject.jsonLong(key: String): Long = BaseModel.jsonLong(this, key)

@Throws(JSONException::class)
fun JSONObject.jsonBoolean(key: String): Boolean = BaseModel.jsonBoolean(this, key)

@Throws(JSONException::class)
fun <T> JSONObject.getTypedListFromJsonObject(key: String, clazz: Class<T>): List<T>? =
    BaseModel.getTypedListFromJsonArray(BaseModel.jsonArray(this, key), clazz)

/**
 * Builds a map of T from an object whose values are objects, or arrays of objects. Each T is keyed
 * by the string in its keyField, or by its key in this object when the field is absent. A null
 * receiver gives null.
 */
@Throws(JSONException::class)
fun <T> JSONObject?.getArrayMapFromJsonObject(clazz: Class<T>, keyField: String): Map<String, T>? {
    this ?: return null
    val constructor = clazz.getConstructor(JSONObject::class.java)
    val map = android.support.v4.util.ArrayMap<String, T>()
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val value = get(key)
        val items = when (value) {
            is JSONArray -> (0 until value.length()).map { value.getJSONObject(it) }
            is JSONObject -> listOf(value)
            else -> throw JSONException("Value at $key is not an object or an array")
        }
        items.forEach { item ->
            map.put(item.optString(keyField, key), constructor.newInstance(item))
        }
    }
    return map
}
