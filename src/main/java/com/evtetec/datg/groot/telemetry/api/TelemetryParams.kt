/*
 * Turns a list of TelemetryFileData into a JSON array string for upload. Each entry becomes a
 * one-key object that maps its event name to its property map, with null values and blank strings
 * left out.
 */
package com.evtetec.datg.groot.telemetry.api

import com.evtetec.datg.groot.telemetry.TelemetryFileData

import org.json.JSONArray
import org.json.JSONObject

class TelemetryParams(val events: List<TelemetryFileData>) {
    fun toJson(): String {
        val eventsArray = JSONArray()

        for (event in events) {
            val eventObj = JSONObject()
            val eventName = event.eventName
            // Entries with a null or empty name are skipped, so the array can be shorter than the
            // input; an empty list gives "[]".
            if (eventName.isNullOrEmpty().not()) {
                eventObj.put(eventName, event.event.getJson())

                eventsArray.put(eventObj)
            }
        }
        return eventsArray.toString()
    }

    private fun Map<String, Any?>.getJson(): JSONObject {
        val jsonObject = JSONObject()
        for ((key, value) in this) {
            jsonObject.putNotEmpty(key, value)
        }
        return jsonObject
    }

    // Skips null values and blank strings.
    fun JSONObject.putNotEmpty(key: String, value: Any?) {
        if (value == null || (value is String && value.isBlank())) {
            return
        }
        put(key, value)
    }
}
