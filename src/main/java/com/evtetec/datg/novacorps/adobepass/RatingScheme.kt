/*
 * Lists two rating schemes whose toString gives each one's lowercase label.
 */
package com.evtetec.datg.novacorps.adobepass

/**
 * The possible rating schemes.
 */
enum class RatingScheme {
    VCHIP {
        override fun toString(): String {
            return "v-chip"
        }
    },
    MPAA {
        override fun toString(): String {
            return "mpaa"
        }
    }
}
