/*
 * Reports a non-2xx response. The two-argument constructor writes type, URL, status code and body
 * into the message and keeps the request and response; after the one-argument constructor, reading
 * them throws.
 */
package com.evtetec.datg.rocket

class RocketException(detailMessage: String?) : Exception(detailMessage) {
    companion object {
        @JvmStatic
        internal fun toError(request: Request, response: Response) : String? {
            return "RocketException: The ${request.type} request to ${request.url} resulted in a ${response.code} status code." +
                   "\nThe response contained the following body: ${response.body}\n"
        }
    }

    lateinit var request: Request
    lateinit var response: Response

    constructor(request: Request, response: Response) : this(toError(request, response)) {
        this.request = request
        this.response = response
    }
}
