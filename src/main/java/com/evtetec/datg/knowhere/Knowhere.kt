package com.evtetec.datg.knowhere

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import rx.Observable
import rx.schedulers.Schedulers
import rx.subscriptions.Subscriptions
import java.util.Locale

/**
 * Device location. [preciseLocation] takes one fresh fix from the most accurate enabled provider
 * and turns it into a street address. The caller must hold ACCESS_FINE_LOCATION.
 */
class Knowhere private constructor(private val context: Context) {

    /**
     * Emits the address of the current position (null when the geocoder knows none) and
     * completes; fails when no location provider is enabled. Subscribe on a thread with a Looper.
     */
    val preciseLocation: Observable<Address?>
        get() = singleFix()
            .observeOn(Schedulers.io())
            .map { location ->
                Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()
            }

    @SuppressLint("MissingPermission")
    private fun singleFix(): Observable<Location> = Observable.create { subscriber ->
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria().apply { accuracy = Criteria.ACCURACY_FINE }
        val provider = manager.getBestProvider(criteria, true)
        if (provider == null) {
            subscriber.onError(IllegalStateException("No location provider is enabled"))
            return@create
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(location)
                    subscriber.onCompleted()
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        subscriber.add(Subscriptions.create { manager.removeUpdates(listener) })
        manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.myLooper() ?: Looper.getMainLooper())
    }

    companion object {
        @Volatile
        private var instance: Knowhere? = null

        @JvmStatic
        fun getInstance(context: Context): Knowhere =
            instance ?: synchronized(this) {
                instance ?: Knowhere(context.applicationContext).also { instance = it }
            }
    }
}
