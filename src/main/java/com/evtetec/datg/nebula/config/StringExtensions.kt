/*
 * Null-tolerant string helpers used when building request URLs and encoded parameters.
 */
package com.evtetec.datg.nebula.config

import android.support.v4.util.ArrayMap

fun String?.urlMap(map: ArrayMap<String, String>): String? {
    var mappedString: String? = this

    // Replacements run in map order, each on the previous result.
    map.entries.forEach { entry -> mappedString = mappedString?.replace(entry.key, entry.value) }

    return mappedString
}

/**
 * Given "a=1", "b" and "d", this yields "a=1&brand=b&device=d"; a null receiver yields
 * "brand=b&device=d", and a null brand or device leaves the receiver unchanged.
 */
fun String?.appendBrandAndDevice(brand: String?, device: String?): String? {
    return if (brand != null && device != null)
        this?.let {
            "$it&brand=$brand&device=$device"
        } ?: "brand=$brand&device=$device"
    else this
}
