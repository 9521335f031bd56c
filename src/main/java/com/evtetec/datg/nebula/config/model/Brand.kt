/*
 * Lists channel brands, each with a short id, a three-digit legacy id, a resource name and an
 * analytics id that defaults to id. getBrandFromString maps any of several spellings, regardless
 * of letter case, to one constant, and logs and returns UNKNOWN for anything else.
 */
package com.evtetec.datg.nebula.config.model

import com.evtetec.datg.groot.Groot
import java.util.Locale
import kotlin.jvm.JvmStatic

@Suppress("DefaultLocale")
enum class Brand(val id: String, val legacyId: String, val resourceId: String, val analyticsId: String = id) {

    UNKNOWN("000", "000", "000"),
    ABC("abc", "001", "ABC"),
    ABC_FAMILY("abcf", "002", "ABCFamily"),
    ABC_NEWS("abcnews", "003", "ABC"),
    /**
     * analyticsId differs from id only for DISNEY and DISNEY_NOW; every other constant uses its
     * id.
     */
    DISNEY("dch", "004", "Disney", "dis"),
    OSCAR("oscar", "005", "ABC"),
    DISNEY_JR("djr", "008", "DisneyJunior"),
    DISNEY_XD("dxd", "009","DisneyXD"),
    DISNEY_NOW("dnow", "011","DisneyNow", "dnw");

    override fun toString(): String {
        return "Brand(id='$id', legacyId='$legacyId', resourceId='$resourceId', analyticsId=`$analyticsId`)"
    }

    companion object {
        @JvmStatic
        fun getBrandFromString(brand: String?): Brand {

            // Lowercasing with Locale.US keeps matching independent of the device locale;
            // "DisneyXD" becomes "disneyxd" and maps to DISNEY_XD. "000" has no branch, so it also
            // reaches else and returns UNKNOWN with a log entry.
            return when(BaseModel.nullGuard(brand).lowercase(Locale.US)) {
                "001", "abc" -> ABC
                "002", "abcf", "abcfamily" -> ABC_FAMILY
                "003", "abcnews" -> ABC_NEWS
                "004", "dch", "dis", "disney", "dc" -> DISNEY
                "005", "oscar", "osc" -> OSCAR
                "008", "djr", "disneyjunior" -> DISNEY_JR
                "009", "dxd", "disneyxd" -> DISNEY_XD
                "011", "dnow", "disneynow", "dnw" -> DISNEY_NOW
                else -> {
                    Groot.error("Error getting brand from String: $brand. Returning UNKNOWN.")
                    UNKNOWN
                }
            }
        }
    }
}
