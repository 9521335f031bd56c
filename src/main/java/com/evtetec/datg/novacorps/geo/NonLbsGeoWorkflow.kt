/*
 * Requests geo status without device location, mapping the service result and its isUserAllowed
 * flag to GeoStatus.
 */
package com.evtetec.datg.novacorps.geo

import android.content.Context

import com.evtetec.datg.nebula.geo.Geolocation
import com.evtetec.datg.nebula.geo.param.GeoParams

import rx.Observable

object NonLbsGeoWorkflow : GeoWorkflow {

    override fun start(context: Context): Observable<GeoStatus> {
        return Geolocation.requestGeo(GeoParams())
                .map { GeoStatus(it, it.isUserAllowed) }
    }
}
