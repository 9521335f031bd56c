/*
 * Adds JSONArray-to-List conversions that accept a null array and return an empty list for it.
 */
@file:JvmName("JSONArrayExtensionKt")

package com.evtetec.datg.nebula.ads.model

import org.json.JSONArray

fun <T> JSONArray?.toList(transform: (JSONArray, Int) -> T): List<T> {
    this ?: return listOf()
    // Calls transform once for each index from 0 to length - 1, so a three-element array gives a
    // three-element list.
    return List(this.length(), { transform(this, it) })
}

fun JSONArray?.toStringList(): List<String> {
    return this.toList({ jsonArray, index -> jsonArray.getString(index) })
}
