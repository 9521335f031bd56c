package com.evtetec.datg.kyln

import android.content.Context
import android.content.SharedPreferences

/**
 * Small key-value store private to the app, kept in the SharedPreferences file [fileName].
 * Strings, numbers and booleans keep their type; any other value is stored as its toString().
 */
class KylnInternalStorage(fileName: String, context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The value under key, or null when there is none or it was stored with another type.
     * Primitive classes (such as Long::class.java) are accepted.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T? {
        val value = preferences.all[key] ?: return null
        val boxed = when (clazz) {
            java.lang.Long.TYPE -> java.lang.Long::class.java
            java.lang.Integer.TYPE -> java.lang.Integer::class.java
            java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
            java.lang.Float.TYPE -> java.lang.Float::class.java
            else -> clazz
        }
        return if (boxed.isInstance(value)) value as T else null
    }

    /**
     * Removes every value of the file; true when written.
     */
    fun clear(): Boolean = preferences.edit().clear().commit()
}
