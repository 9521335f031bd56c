/*
 * Logs HTTP responses under "api_event" at LOW priority. The Response overload pulls the status,
 * URL, duration, size and four routing headers out of a response. It then passes them to the
 * field-wise overload, which drops telemetry URLs and tracks one event for each remaining call.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties
import com.evtetec.datg.rocket.Response

class ApiEvent : TelemetryLogEvent("api_event", TelemetryEvent.Priority.LOW) {

    fun response(
        responseStatus: Int,
        requestUrl: String,
        responseDuration: Int,
        responseSize: Int,
        node: String?,
        dataCenter: String?,
        availabilityZone: String?,
        traceId: String?
    ) {
        // The match ignores case and can fall anywhere in the URL, so a host, path or query
        // holding "Telemetry" is skipped as well.
        if (requestUrl.contains("telemetry", true)) {
            // Requests to the telemetry API itself are not tracked
            return
        }
        track(
            EventProperties().apply {
                put("event_type", "api_event")
                put("response_status", responseStatus)
                put("request_url", requestUrl)
                put("response_duration", responseDuration)
                put("response_size", responseSize)
                put("node", node)
                put("data_center", dataCenter)
                put("availability_zone", availabilityZone)
                put("trace_id", traceId)
            }
        )
    }

    /**
     * Each header value must be a String or absent. toInt() on duration and
     * contentLength truncates: a value above Int.MAX_VALUE wraps to a negative number.
     */
    fun response(response: Response) {
        // headers may be null; the safe calls then make all four header values null rather than
        // failing.
        val headers = response.headers
        val node: String? = headers?.get("node")
        val dataCenter: String? = headers?.get("data_center")
        val availabilityZone: String? = headers?.get("availability_zone")
        val traceId: String? = headers?.get("X-DATG-Trace-Id")
        // Named arguments keep the several Int fields from being swapped.
        response(
            responseStatus = response.code,
            requestUrl = response.requestUrl,
            responseDuration = response.duration.toInt(),
            responseSize = response.contentLength.toInt(),
            node = node,
            dataCenter = dataCenter,
            availabilityZone = availabilityZone,
            traceId = traceId
        )
    }
}
