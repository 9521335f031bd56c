/*
 * Resolves the user's geo status, using the device's precise location when location services are
 * on and fine-location permission is granted, and otherwise a parameterless geo request. In the
 * location path, a location error is rewrapped as an Oops tagged with geo-check instrumentation
 * codes. A successful location fix is turned into GeoParams and sent to the geo service on a new
 * thread. Both paths end in the same mapping to GeoStatus.
 */
package com.evtetec.datg.novacorps.geo

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.support.annotation.RequiresPermission
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.evtetec.datg.groot.Groot
import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.InstrumentationCode.ErrorCode
import com.evtetec.datg.groot.Oops
import com.evtetec.datg.knowhere.Knowhere
import com.evtetec.datg.nebula.geo.Geolocation
import com.evtetec.datg.nebula.geo.param.GeoParams

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object LbsGeoWorkflow : GeoWorkflow {

    @RequiresPermission(permission.ACCESS_FINE_LOCATION)
    override fun start(context: Context): Observable<GeoStatus> {
        // The permission is checked at runtime as well, so a missing grant falls back to the plain
        // request instead of failing.
        val fineLocationPermissionGranted = ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // The non-short-circuit `and` means isLBSEnabled runs even when permission is denied. The
        // trailing map below applies to whichever branch is chosen.
        return if (isLBSEnabled(context) and fineLocationPermissionGranted) {
            // A null address still yields a request with a null postal code and coordinates of
            // 0.0, 0.0.
            Knowhere.getInstance(context).preciseLocation
                    .onErrorResumeNext {
                        Observable.error(Oops(it.message, it, Component.NOVA_CORPS_GEO, Element.HARDWARE_GEO_CHECK, ErrorCode.DEFAULT))
                    }
                    .subscribeOn(AndroidSchedulers.from(Looper.getMainLooper()))
                    .flatMap { address ->
                        Geolocation.requestGeo(GeoParams(address?.postalCode, address?.latitude ?: 0.0, address?.longitude ?: 0.0)).subscribeOn(Schedulers.newThread())
                    }
        } else {
            // Without location data, the geo service is asked with default params.
            Geolocation.requestGeo(GeoParams())
        }
                .map { GeoStatus(it, it.isUserAllowed) }
    }

    @JvmStatic
    internal fun isLBSEnabled(context: Context): Boolean {
        var locationEnabled: Boolean
        // From KitKat on, the LOCATION_MODE setting decides; older releases inspect the
        // allowed-providers string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Any mode other than LOCATION_MODE_OFF counts as enabled.
                locationEnabled = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                Groot.error("LBS Setting not found on device.")
                // A device without the setting is treated as having location off, after logging.
                return false
            }
        } else {
            val locationProvidersAllowed = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // A null or empty providers list means location is off.
            locationEnabled = !TextUtils.isEmpty(locationProvidersAllowed)
        }
        return locationEnabled
    }
}
