/*
 * Maps errors to three-digit code strings through overridden toString: the 4xx and 5xx constants
 * carry standard HTTP status codes, the 6xx constants carry codes outside the HTTP range, and
 * DEFAULT carries "000". The companion's fromResponseCode turns a code string back into its
 * constant by comparing against those same toString results, so each code must stay unique.
 */
package com.evtetec.datg.groot.InstrumentationCode

enum class ErrorCode {
    DEFAULT {
        override fun toString(): String {
            return "000"
        }
    },
    /* HTTP Error Codes */
    BAD_REQUEST {
        override fun toString(): String {
            return "400"
        }
    },
    UNAUTHORIZED{
        override fun toString(): String {
            return "401"
        }
    },
    FORBIDDEN {
        override fun toString(): String {
            return "403"
        }
    },
    NOT_FOUND {
        override fun toString(): String {
            return "404"
        }
    },
    METHOD_NOT_ALLOWED {
        override fun toString(): String {
            return "405"
        }
    },
    NOT_ACCEPTABLE {
        override fun toString(): String {
            return "406"
        }
    },
    /**
     * TIMEOUT corresponds to HTTP 408 Request Timeout, not 504, which is GATEWAY_TIMEOUT.
     */
    TIMEOUT {
        override fun toString(): String {
            return "408"
        }
    },
    CONFLICT {
        override fun toString(): String {
            return "409"
        }
    },
    GONE {
        override fun toString(): String {
            return "410"
        }
    },
    LENGTH_REQUIRED {
        override fun toString(): String {
            return "411"
        }
    },
    PRECONDITION_FAILED {
        override fun toString(): String {
            return "412"
        }
    },
    ENTITY_TOO_LARGE {
        override fun toString(): String {
            return "413"
        }
    },
    URI_TOO_LONG {
        override fun toString(): String {
            return "414"
        }
    },
    UNSUPPORTED_MEDIA_TYPE {
        override fun toString(): String {
            return "415"
        }
    },
    RANGE_NOT_SATISFIABLE {
        override fun toString(): String {
            return "416"
        }
    },
    EXPECTATION_FAILED {
        override fun toString(): String {
            return "417"
        }
    },
    INTERNAL_SERVER_ERROR {
        override fun toString(): String {
            return "500"
        }
    },
    NOT_IMPLEMENTED {
        override fun toString(): String {
            return "501"
        }
    },
    BAD_GATEWAY {
        override fun toString(): String {
            return "502"
        }
    },
    SERVICE_UNAVAILABLE {
        override fun toString(): String {
            return "503"
        }
    },
    GATEWAY_TIMEOUT {
        override fun toString(): String {
            return "504"
        }
    },
    HTTP_VERSION_NOT_SUPPORTED {
        override fun toString(): String {
            return "505"
        }
    },

    /* Groot Error Codes */
    INVALID_PARAMS {
        override fun toString(): String {
            return "600"
        }
    },
    NO_WEBSERVICE {
        override fun toString(): String {
            return "601"
        }
    },
    CONFIG_NOT_INITIALIZED {
        override fun toString(): String {
            return "602"
        }
    },
    JSON_PARSING {
        override fun toString(): String {
            return "603"
        }
    },
    /**
     * The semicolon ends the constant list and is required before the companion object can be
     * declared.
     */
    ;

    companion object {
        /**
         * Lets Java callers write ErrorCode.fromResponseCode(code) without going through
         * Companion.
         */
        @JvmStatic
        fun fromResponseCode(responseCode: String) : ErrorCode? {
            // Linear scan in declaration order with exact string equality: "404" returns
            // NOT_FOUND, "000" returns DEFAULT, while " 404" or "4040" match nothing; values()
            // builds a fresh array on each call.
            for (errorCode in ErrorCode.values())
                if (errorCode.toString() == responseCode) return errorCode
            // Null, not DEFAULT, signals an unknown code, so callers must handle it.
            return null
        }
    }

}
