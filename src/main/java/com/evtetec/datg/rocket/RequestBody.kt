/*
 * Raw body text with a tag for its format, STRING by default.
 */
package com.evtetec.datg.rocket

data class RequestBody(var contents: String, val bodyType: Type = Type.STRING) {
    enum class Type {
        STRING, JSON, XML, URL_ENCODED
    }
}
