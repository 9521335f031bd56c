/*
 * Builds a telemetry upload request. The events are turned into a JSON array by TelemetryParams,
 * the URL and the event count are logged, and a Rocket POST with that body and JSON headers is
 * returned as an Observable.
 */
package com.evtetec.datg.groot.telemetry.api

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.telemetry.TelemetryFileData
import com.evtetec.datg.rocket.RequestBody
import com.evtetec.datg.rocket.Response
import com.evtetec.datg.rocket.Rocket

import kotlin.jvm.JvmStatic

import rx.Observable

/**
 * For making telemetry events server requests.
 */
class TelemetryRequest {

    companion object {

        private const val TAG = "TelemetryRequest"

        @JvmStatic
        fun sendEvents(events: List<TelemetryFileData>, url: String): Observable<Response> {

            val params = TelemetryParams(events)
            val eventsJson = params.toJson()
            Groot.debug(TAG, "Telemetry web service url is: $url")
            // This logs the size of the input list, so it still counts entries that
            // TelemetryParams drops for having no name.
            Groot.debug(TAG, "Sending ${events.size} events.")

            return Rocket.post(url)
                    .header("Accept", "*/*")
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Accept-Encoding", "gzip,deflate")
                    .body(eventsJson, RequestBody.Type.JSON)
                    .create()
        }
    }
}
