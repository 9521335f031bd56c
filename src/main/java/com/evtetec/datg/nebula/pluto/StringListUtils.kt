/*
 * Joins the distinct strings with commas in first-seen order, so ["a","b","a"] gives "a,b"; a null
 * list gives an empty string.
 */
@file:JvmName("StringListUtils")

package com.evtetec.datg.nebula.pluto

fun List<String>?.commaSeparate(): String {
    var sanitizedString = ""
    this?.distinct()?.run {
        sanitizedString = joinToString(separator = ",")
    }
    return sanitizedString
}
