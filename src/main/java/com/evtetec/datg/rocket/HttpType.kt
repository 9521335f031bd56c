package com.evtetec.datg.rocket

/**
 * HTTP method of a [Request]; the constant names are the method names.
 */
enum class HttpType {
    GET, POST, PUT, DELETE
}
