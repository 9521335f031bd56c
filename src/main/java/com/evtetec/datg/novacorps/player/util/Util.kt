/*
 * Derives player values from stream data and device state. A thumbnail image URL is built from a
 * playback time, a positional time is turned into a content time by removing ad-break time, and
 * integer rating codes become label strings, with the movie rating tried before the TV rating. The
 * advertising ID comes from Google Play services when available, otherwise from secure system
 * settings, falling back to the configured SWID or a fresh random UUID. Every member is stateless
 * apart from reading ConfigurationManager.
 */
package com.evtetec.datg.novacorps.player.util

import android.content.Context
import android.provider.Settings
import com.evtetec.datg.groot.Groot
import com.evtetec.datg.nebula.ads.model.AdBreak
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.walkman.model.AssetInfo
import com.evtetec.datg.walkman.model.Metadata
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.UUID
import java.util.concurrent.TimeUnit

object Util {

    private const val MV_G = 1
    private const val MV_PG = 2
    private const val MV_PG_13 = 3
    private const val MV_R = 4
    private const val MV_NC_17 = 5
    private const val MV_X = 6
    private const val MV_NR = 7

    private const val TV_Y = 1
    private const val TV_Y7 = 2
    private const val TV_G = 3
    private const val TV_PG = 4
    private const val TV_14 = 5
    private const val TV_MA = 6
    private const val TV_NR = 7

    /**
     * True when currentPosition lies within 200 of checkPosition, bounds included; for a
     * checkPosition of 1000, any value from 800 to 1200 matches.
     */
    fun checkWithinRefreshRange(checkPosition: Int, currentPosition: Int): Boolean {
        return (currentPosition >= (checkPosition - 200L))
                && (currentPosition <= (checkPosition + 200L))
    }

    fun generateThumbnailUrl(millis: Int, currentMetadata: Metadata?): String {
        val assetInfo: AssetInfo? = currentMetadata?.assetInfo
        return if (assetInfo != null) {
            // millis / 1000 is integer division, so the slice index is floored; 125000 ms with a
            // sliceDuration of 10 gives index 12, hex "C", and a name ending "0000000C.jpg".
            val hexVal = Integer.toHexString(Math.floor((millis / 1000 / assetInfo.sliceDuration).toDouble()).toInt())
            val hex = hexVal.uppercase()
            val zeros = "00000000"
            // pad with leading 0s to eight digits
            val zeroPadding = zeros.substring(hex.length)
            assetInfo.thumbnailPrefix + zeroPadding + hex + ".jpg"
        } else {
            ""
        }
    }

    fun getAdvertisingId(context: Context): String {
        // Grab SWID as the default return
        val sWIDString = ConfigurationManager.swId ?: UUID.randomUUID().toString()

        val googlePlayServiceCheckResult =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        return when (googlePlayServiceCheckResult) {
            // getAdvertisingIdInfo is a blocking Play services call, so this method must not run
            // on the main thread; a null ID gives an empty string rather than the SWID.
            ConnectionResult.SUCCESS, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adInfo?.id ?: ""
            }
            else -> {
                try {
                    val limitAdTrackingEnabled =
                        Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking") != 0
                    if (!limitAdTrackingEnabled) {
                        Settings.Secure.getString(context.contentResolver, "advertising_id") ?: sWIDString
                    } else {
                        // Use SWID as user has limited their ad tracking
                        sWIDString
                    }
                } catch (e: Settings.SettingNotFoundException) {
                    Groot.warn("AdvertisingId", "Not able to retrieve advertising Id for Kindle.")
                    sWIDString
                }
            }
        }
    }

    fun getContentPositionFromStreamPosition(
        adBreaks: List<AdBreak>?,
        streamPosition: Int, timeUnit: TimeUnit = TimeUnit.MILLISECONDS
    ): Int {
        val adBreakCount = ((adBreaks?.size ?: 0))

        if (adBreakCount < 1) {
            return streamPosition
        }

        var contentPosition = streamPosition
        // The count check above guarantees adBreaks is non-null. Breaks are assumed sorted by
        // start, since the loop stops at the first break that starts after the position.
        for (adBreak in adBreaks!!) {
            if (streamPosition < adBreak.start) {
                break
            }
            // A fully passed break removes its whole duration, and a break in progress removes
            // only the elapsed part. With a break running from 10000 to 40000 with duration 30000,
            // position 50000 gives 20000 and position 25000 gives 10000.
            contentPosition -= if (streamPosition >= adBreak.end) {
                adBreak.duration
            } else {
                streamPosition - adBreak.start
            }
        }

        // Positions are taken as milliseconds, clamped at zero, then converted to timeUnit and
        // truncated to Int.
        return timeUnit.convert(Math.max(contentPosition, 0).toLong(), TimeUnit.MILLISECONDS).toInt()
    }

    internal fun translateMovieRating(movieRating: Int): String {
        return when(movieRating) {
            MV_G -> "G"
            MV_PG -> "PG"
            MV_PG_13 -> "PG-13"
            MV_R -> "R"
            MV_NC_17 -> "NC-17"
            MV_X -> "X"
            MV_NR -> "NR"
            else -> "N/A"
        }
    }

    internal fun translateRating(assetInfo: AssetInfo?): String {
        // A null assetInfo or an unknown code maps to -1, so both lookups give "N/A".
        val translatedMovieRating = translateMovieRating(assetInfo?.movieRating ?: -1)
        return if ("N/A" != translatedMovieRating) {
            translatedMovieRating
        } else {
            translateTVRating(assetInfo?.tvRating ?: -1, assetInfo?.ratingFlags ?: -1)
        }
    }

    internal fun translateTVRating(tvRating: Int, flags: Int): String {
        // The FV suffix is added only to TV_Y7, and only when flags equals exactly 4.
        val containsFV = flags != -1 && flags == 4
        return when (tvRating) {
            TV_Y -> "TV-Y"
            TV_G -> "TV-G"
            TV_Y7 -> {
                if (containsFV) {
                    "TV-Y7-FV"
                } else {
                    "TV-Y7"
                }
            }
            TV_PG -> "TV-PG"
            TV_14 -> "TV-14"
            TV_MA -> "TV-MA"
            TV_NR -> "NR"
            else -> "N/A"
        }
    }
}
