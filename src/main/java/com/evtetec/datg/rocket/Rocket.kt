/*
 * Builds HTTP requests from static entry points that each wrap a new Request, lets the caller
 * chain headers, a body and a client, then turns the request into an Observable of the Response.
 * Process-wide state lives in the companion: a replaceable shared client and a global header map
 * guarded by synchronizing on the map itself. Cache, timeout and cookie calls go to whichever
 * client is the default when they are made. Nothing is sent until the Observable from create is
 * subscribed; at that point headers are merged and the request runs synchronously inside the
 * subscription.
 */
package com.evtetec.datg.rocket

import android.os.Build
import rx.Observable
import java.io.File

class Rocket private constructor() {

    companion object {
        /**
         * Shared client used by any Rocket without its own client, and by every cache, timeout and
         * cookie call in this companion.
         */
        internal var defaultClient: RocketClient = DefaultRocketClient()

        private val defaultHeaders: MutableMap<String, String> = mutableMapOf()

        @JvmStatic
        fun defaultClient(client: RocketClient) {
            // Affects later calls only; cache, timeouts and cookies already set on the previous
            // client are not copied to the new one here.
            defaultClient = client
        }

        @JvmStatic
        fun createCache(dir: File, size: Long) {
            defaultClient.createCache(dir, size)
        }

        @JvmStatic
        fun get(url: String): Rocket = build(HttpType.GET, url)

        @JvmStatic
        fun delete(url: String): Rocket = build(HttpType.DELETE, url)

        @JvmStatic
        fun post(url: String): Rocket = build(HttpType.POST, url)

        @JvmStatic
        fun put(url: String): Rocket = build(HttpType.PUT, url)

        @JvmStatic
        private fun build(type: HttpType, url: String): Rocket {
            // The constructor is private, so a Rocket exists only through these factories and the
            // lateinit request is always set before any builder method reads it.
            val rocket = Rocket()
            rocket.request = Request(type, url)

            return rocket
        }

        @JvmStatic
        fun setTimeouts(connectTime: Long, writeTime: Long, readTime: Long) {
            defaultClient.setTimeouts(connectTime, writeTime, readTime)
        }

        @JvmStatic
        fun getDefaultUserAgent(): String {
            // A set http-agent property wins outright; otherwise the result looks like
            // "Dalvik/<vm> (Linux; U; Android <release>; <model> Build/<id>)".
            val agent = System.getProperty("http-agent")
            if (agent != null)
                return agent

            val builder = StringBuilder(64)
            builder.append("Dalvik/")
            builder.append(System.getProperty("java.vm.version"))
            builder.append(" (Linux; U; Android ")

            val version = if (Build.VERSION.RELEASE.isNullOrEmpty()) "1.0" else Build.VERSION.RELEASE // default to "1.0"

            builder.append(version)

            // Add the model for the release build
            if (Build.VERSION.CODENAME == "REL") {
                val model = Build.MODEL
                if (model.isNotEmpty()) {
                    builder.append("; ")
                    builder.append(model)
                }
            }
            val id = Build.ID
            // Build.ID is treated as nullable; a null or empty value drops the whole " Build/"
            // segment.
            if (id?.isNotEmpty() ?: false) {
                builder.append(" Build/")
                builder.append(id)
            }
            builder.append(')')
            return builder.toString()
        }

        fun addGlobalHeader(key: String, value: String) {
            synchronized(defaultHeaders) { defaultHeaders.put(key, value) }
        }

        fun removeGlobalHeader(key: String) {
            synchronized(defaultHeaders) { defaultHeaders.remove(key) }
        }

        fun addCookie(domain: String, cookie: String) {
            defaultClient.addCookie(domain, cookie)
        }

        @JvmOverloads
        fun addCookie(name: String, value: String, domain: String, path: String? = null, expiresAt: Long? = null) {
            defaultClient.addCookie(name, value, domain, path, expiresAt)
        }

        fun removeCookie(name: String, domain: String) {
            defaultClient.removeCookie(name, domain)
        }
    }

    /**
     * Per-request override; when null, create uses defaultClient as it stands at subscription
     * time.
     */
    private var client: RocketClient? = null

    internal lateinit var request: Request

    fun withClient(client: RocketClient): Rocket {
        this.client = client
        return this
    }

    fun headers(headers: Map<String, String>): Rocket {
        // Later values replace earlier ones for the same key.
        this.request.headers.putAll(headers)
        return this
    }

    fun header(key: String, value: String): Rocket {
        request.headers[key] = value
        return this
    }

    fun body(contents: String, bodyType: RequestBody.Type = RequestBody.Type.STRING): Rocket {
        request.body = RequestBody(contents, bodyType)
        return this
    }

    /**
     * Each subscription repeats the header merge and the execute call, so subscribing twice sends
     * two requests.
     */
    fun create(): Observable<Response> = Observable.create<Response> { subscriber ->
        try {
            // Global headers first, then the default client's, then the request's own
            val headers = mutableMapOf<String, String>()
            synchronized(defaultHeaders) { headers.putAll(defaultHeaders) }
            headers.putAll(defaultClient.defaultHeaders)
            headers.putAll(request.headers)
            // Later maps override earlier ones for a key, so request headers beat client headers,
            // which beat global ones.
            request.headers = headers

            // Blocks inside the subscribe call; any exception it throws goes to the catch below.
            val response = (client ?: defaultClient).execute(request)

            // If the subscriber left during the call, nothing is emitted, not even an error.
            if (subscriber.isUnsubscribed) {
                return@create
            }

            when (response.code) {
            // Okay
                in 200..299 -> {
                    subscriber.onNext(response)
                    subscriber.onCompleted()
                }

            // Problem, but still… it is what it is. Let's let folks handle.
                else -> {
                    subscriber.onError(RocketException(request, response))
                }
            }

        } catch (e: Exception) {
            // Failures from merging headers or from execute are wrapped with the request, and are
            // dropped if the subscriber has already unsubscribed.
            if (!subscriber.isUnsubscribed) {
                subscriber.onError(RocketRequestFailedException(request, e))
            }
        }
    }
}
