/*
 * Describes one HTTP call; body and headers can still change after construction.
 */
package com.evtetec.datg.rocket

data class Request(
    val type: HttpType,
    val url: String,
    var body: RequestBody? = null,
    var headers: MutableMap<String, String> = mutableMapOf()
)
