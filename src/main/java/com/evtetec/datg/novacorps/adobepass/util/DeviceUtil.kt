/*
 * Maps a device code to a platform name, and any unmatched code, including null, yields "appletv".
 */
package com.evtetec.datg.novacorps.adobepass.util

internal object DeviceUtil {
    internal fun translateDeviceId(deviceId: String?): String = when (deviceId) {
        "015" -> "firetv"
        "030" -> "androidtv"
        "015_1" -> "firetv"
        else -> "appletv"
    }
}
