/*
 * Defines what Rocket needs from an HTTP backend: run a Request synchronously to a Response, plus
 * cache, timeout, cancellation and cookie handling. The mutable defaultHeaders map is copied into
 * each request between the global headers and the request's own.
 */
package com.evtetec.datg.rocket

import java.io.File

interface RocketClient {

    // Headers added to every request
    val defaultHeaders: MutableMap<String, String>

    fun addDefaultHeader(key: String, value: String) {
        defaultHeaders.put(key, value)
    }

    fun removeDefaultHeader(key: String) {
        defaultHeaders.remove(key)
    }

    fun createCache(dir: File, size: Long)

    fun execute(request: Request): Response
    fun cancel(request: Request)
    fun setTimeouts(connectTime: Long, writeTime: Long, readTime: Long)

    // Cookies
    fun addCookie(domain: String, cookie: String)
    fun addCookie(name: String, value: String, domain: String, path: String? = null, expiresAt: Long? = null)
    fun removeCookie(name: String, domain: String): Boolean

}
