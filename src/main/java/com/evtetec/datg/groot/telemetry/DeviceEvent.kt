/*
 * Reports device and app identity under "device_event" at HIGH priority, the only HIGH event among
 * these files. All fourteen arguments are required non-null values. They go into one
 * EventProperties with event_type "device_event", together with the user agent read at call time.
 */
package com.evtetec.datg.groot.telemetry

import com.evtetec.datg.groot.EventProperties
import com.evtetec.datg.rocket.Rocket

class DeviceEvent : TelemetryLogEvent("device_event", TelemetryEvent.Priority.HIGH) {

    fun deviceDetected(
        deviceId: String,
        brandId: String,
        deviceFamily: String,
        deviceModel: String,
        operatingSystem: String,
        osVersion: String,
        screenResolution: String,
        appName: String,
        appVersion: String,
        appBuildNumber: String,
        environment: Environment,
        advertiserId: String,
        vendorId: String,
        appId: String
    ) {
        track(
            EventProperties().apply {
                put("event_type", "device_event")
                put("device_id", deviceId)
                put("brand_id", brandId)
                put("device_family", deviceFamily)
                put("device_model", deviceModel)
                // operatingSystem is sent under the short key os.
                put("os", operatingSystem)
                put("os_version", osVersion)
                put("screen_resolution", screenResolution)
                put("app_name", appName)
                put("app_version", appVersion)
                put("app_build_number", appBuildNumber)
                // name gives the enum constant's name, such as PROD, not the digit code from
                // appEnvironment.
                put("environment", environment.name)
                put("advertiser_id", advertiserId)
                put("vendor_id", vendorId)
                put("app_id", appId)
                // The user agent comes from Rocket.getDefaultUserAgent() when the event is tracked, not
                // from the arguments.
                put("user_agent", Rocket.getDefaultUserAgent())
            }
        )
    }
}
