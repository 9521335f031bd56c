/*
 * Gives each instrumented part of the program a fixed three-digit code string: every constant
 * overrides toString, so string templates, concatenation and logging print the code, not the
 * constant name. Codes run without gaps from "000" to "019" in declaration order, so each
 * constant's ordinal equals its numeric code, and no two constants share a code.
 */
package com.evtetec.datg.groot.InstrumentationCode

/**
 * Only toString is replaced; name and valueOf still use the identifiers, so valueOf("006") throws
 * IllegalArgumentException while valueOf("NEBULA_GEO") succeeds.
 */
enum class Component {
    DEFAULT {
        override fun toString(): String {
            // Returned as a String so the leading zeros survive; each code is exactly three
            // characters wide.
            return "000"
        }
    },
    /* Application */
    APPLICATION {
        override fun toString(): String {
            return "001"
        }
    },

    /* Configuration */
    CONFIGURATION_MANAGER {
        override fun toString(): String {
            return "002"
        }
    },

    /* Nebula components */
    NEBULA_PLUTO {
        override fun toString(): String {
            return "003"
        }
    },
    NEBULA_PROFILE {
        override fun toString(): String {
            return "004"
        }
    },
    NEBULA_PRESENTATION {
        override fun toString(): String {
            return "005"
        }
    },
    NEBULA_GEO {
        override fun toString(): String {
            return "006"
        }
    },
    NEBULA_ENTITLEMENT {
        override fun toString(): String {
            return "007"
        }
    },
    NEBULA_AD_MODELS {
        override fun toString(): String {
            return "008"
        }
    },
    NEBULA_ADS {
        override fun toString(): String {
            return "009"
        }
    },

    /* NovaCorps components */
    NOVA_CORPS_STARTUP {
        // Numbering carries on across the comment groups: this block starts at 010, one past
        // NEBULA_ADS.
        override fun toString(): String {
            return "010"
        }
    },
    NOVA_CORPS_GEO {
        override fun toString(): String {
            return "011"
        }
    },
    NOVA_CORPS_AUTH {
        override fun toString(): String {
            return "012"
        }
    },
    NOVA_CORPS_PLAYER {
        override fun toString(): String {
            return "013"
        }
    },

    /* Other components */
    KNOWHERE {
        override fun toString(): String {
            return "014"
        }
    },
    KYLN {
        override fun toString(): String {
            return "015"
        }
    },
    WALKMAN {
        override fun toString(): String {
            return "016"
        }
    },
    GROOT {
        override fun toString(): String {
            return "017"
        }
    },
    ROCKET {
        override fun toString(): String {
            return "018"
        }
    },
    DRAX {
        override fun toString(): String {
            return "019"
        }
    },
}
