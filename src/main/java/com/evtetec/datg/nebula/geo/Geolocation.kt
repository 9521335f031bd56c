package com.evtetec.datg.nebula.geo

import com.evtetec.datg.groot.InstrumentationCode.Component
import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.groot.track
import com.evtetec.datg.nebula.config.ConfigurationManager
import com.evtetec.datg.nebula.config.build
import com.evtetec.datg.nebula.config.configurationGuard
import com.evtetec.datg.nebula.config.handleApiError
import com.evtetec.datg.nebula.config.modelWithResponse
import com.evtetec.datg.nebula.geo.model.Geo
import com.evtetec.datg.nebula.geo.param.GeoParams
import com.evtetec.datg.rocket.Rocket
import rx.Observable

/**
 * Handle GEO requests through here.
 *
 *
 * Creates a wrapper API around which GEO is retrieved from Disney Services
 */
object Geolocation {

    internal val COMPONENT = Component.NEBULA_GEO

    /**
     * Name under which the geolocation web service is looked up in the configuration.
     */
    const val GEO_WEB_SERVICE = "geolocation"

    /**
     * Request GEO information
     *
     * @return [Geo] object containing GEO info
     */
    @JvmStatic
    fun requestGeo(geoParams: GeoParams): Observable<Geo> {
        val webService = ConfigurationManager.getWebService(GEO_WEB_SERVICE)
        // A non-null guard is returned as is and no request is made. The request is built only
        // when the guard is null, and webService must then be non-null or the !! throws.
        return webService.configurationGuard<Geo>(geoParams, COMPONENT, Element.GEO_REQUEST) ?: Rocket.build(geoParams, webService!!).create()
                .track()
                .modelWithResponse(Geo::class.java)
                .handleApiError(COMPONENT, Element.GEO_REQUEST)
    }
}
