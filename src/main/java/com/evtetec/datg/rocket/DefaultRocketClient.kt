/*
 * Implements RocketClient on OkHttp. execute turns a Request into an OkHttp call, runs it
 * synchronously on the calling thread, and maps the reply to a Response with the elapsed time,
 * size, body and headers. While a call runs it is kept in an identity map keyed by its Request, so
 * cancel can reach it from another thread. One in-memory cookie jar takes cookies from responses
 * and from addCookie. createCache and setTimeouts replace the volatile client with a rebuilt one,
 * which affects only calls started afterwards.
 */
package com.evtetec.datg.rocket

import okhttp3.Cache
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import java.io.File
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

/**
 * The [RocketClient] used when none is set: runs each request synchronously on OkHttp, keeping
 * cookies in memory. createCache and setTimeouts rebuild the OkHttp client for later requests.
 */
class DefaultRocketClient : RocketClient {

    override val defaultHeaders: MutableMap<String, String> = mutableMapOf()

    private val cookieJar = MemoryCookieJar()

    /**
     * Volatile, so a client swapped by createCache or setTimeouts is seen by threads calling
     * execute. newBuilder starts from the current client, so each rebuild keeps the earlier
     * settings and the same cookie jar.
     */
    @Volatile
    private var client: OkHttpClient = OkHttpClient.Builder().cookieJar(cookieJar).build()

    // Calls in flight, by request instance, so cancel can reach them.
    private val calls = IdentityHashMap<Request, Call>()

    override fun createCache(dir: File, size: Long) {
        client = client.newBuilder().cache(Cache(dir, size)).build()
    }

    override fun setTimeouts(connectTime: Long, writeTime: Long, readTime: Long) {
        client = client.newBuilder()
            .connectTimeout(connectTime, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
            .readTimeout(readTime, TimeUnit.MILLISECONDS)
            .build()
    }

    override fun execute(request: Request): Response {
        val builder = okhttp3.Request.Builder().url(request.url)
        request.headers.forEach { (key, value) -> builder.header(key, value) }

        // The media type follows the body type; for example, JSON becomes "application/json;
        // charset=utf-8".
        val body = request.body?.let {
            okhttp3.RequestBody.create(MediaType.parse(mediaType(it.bodyType)), it.contents)
        }
        when (request.type) {
            HttpType.GET -> builder.get()
            // OkHttp requires a body for POST and PUT, so a missing one becomes a zero-length
            // body.
            HttpType.POST -> builder.post(body ?: emptyBody())
            HttpType.PUT -> builder.put(body ?: emptyBody())
            // DELETE sends a body only when the request has one.
            HttpType.DELETE -> if (body != null) builder.delete(body) else builder.delete()
        }

        val call = client.newCall(builder.build())
        // Registered before execute blocks, so cancel can find the call while it runs. Identity
        // keys keep two equal but separate requests apart.
        synchronized(calls) { calls[request] = call }
        val start = System.currentTimeMillis()
        try {
            call.execute().use { response ->
                val responseBody = response.body()?.string()
                val headers = mutableMapOf<String, String>()
                // A header sent more than once is joined with commas into a single value.
                response.headers().names().forEach { name -> headers[name] = response.headers().values(name).joinToString(",") }
                // The size is the body's declared length when it is known (not negative);
                // otherwise it is the character length of the body string, or 0 when there is no
                // body.
                return Response(
                    response.code(),
                    request.url,
                    System.currentTimeMillis() - start,
                    response.body()?.contentLength()?.takeIf { it >= 0 } ?: (responseBody?.length?.toLong() ?: 0L),
                    responseBody,
                    headers
                )
            }
        } finally {
            // Removed in finally, so a failed or cancelled call does not stay in the map.
            synchronized(calls) { calls.remove(request) }
        }
    }

    override fun cancel(request: Request) {
        // Looks the call up under the lock and cancels it outside the lock; an unknown or finished
        // request does nothing.
        synchronized(calls) { calls[request] }?.cancel()
    }

    override fun addCookie(domain: String, cookie: String) {
        val url = cookieUrl(domain) ?: return
        Cookie.parse(url, cookie)?.let { cookieJar.add(it) }
    }

    override fun addCookie(name: String, value: String, domain: String, path: String?, expiresAt: Long?) {
        // Strips a leading dot, as removeCookie does, so both spellings of a domain refer to the
        // same stored cookie.
        val builder = Cookie.Builder().name(name).value(value).domain(domain.removePrefix("."))
        path?.let { builder.path(it) }
        expiresAt?.let { builder.expiresAt(it) }
        cookieJar.add(builder.build())
    }

    override fun removeCookie(name: String, domain: String): Boolean =
        cookieJar.remove(name, domain.removePrefix("."))

    private fun cookieUrl(domain: String): HttpUrl? =
        HttpUrl.parse(if (domain.contains("://")) domain else "http://${domain.removePrefix(".")}/")

    private fun emptyBody() = okhttp3.RequestBody.create(null, ByteArray(0))

    private fun mediaType(type: RequestBody.Type): String = when (type) {
        RequestBody.Type.JSON -> "application/json; charset=utf-8"
        RequestBody.Type.XML -> "application/xml; charset=utf-8"
        RequestBody.Type.URL_ENCODED -> "application/x-www-form-urlencoded; charset=utf-8"
        RequestBody.Type.STRING -> "text/plain; charset=utf-8"
    }

    /**
     * Cookies kept for the life of the client; expired ones are dropped when read.
     */
    private class MemoryCookieJar : CookieJar {
        private val cookies = mutableListOf<Cookie>()

        @Synchronized
        fun add(cookie: Cookie) {
            // Replaces any cookie with the same name, domain and path, so the jar holds at most
            // one of each.
            cookies.removeAll { it.name() == cookie.name() && it.domain() == cookie.domain() && it.path() == cookie.path() }
            cookies.add(cookie)
        }

        /**
         * Matches on name and domain only, so every path is removed; returns whether anything was
         * removed.
         */
        @Synchronized
        fun remove(name: String, domain: String): Boolean =
            cookies.removeAll { it.name() == name && it.domain() == domain }

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookies.forEach { add(it) }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            // Expired cookies are purged on each load before matching, so they are never sent.
            cookies.removeAll { it.expiresAt() < now }
            return cookies.filter { it.matches(url) }
        }
    }
}
