/*
 * Joins the distinct legacy IDs of the brands with commas; an empty list gives "0" and a null list
 * gives null.
 */
@file:JvmName("BrandListUtils")

package com.evtetec.datg.nebula.pluto

import com.evtetec.datg.nebula.config.model.Brand

fun List<Brand>?.toLegacyString(): String? {
    return this?.run {
        if (isEmpty()) {
            return "0"
        }
        map { it.legacyId }.commaSeparate()
    }
}
