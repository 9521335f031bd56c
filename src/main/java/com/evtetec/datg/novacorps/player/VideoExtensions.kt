/*
 * Converts a Video into request parameters, one object for the ad request and one for the
 * entitlement request, each built with its library builder.
 */
package com.evtetec.datg.novacorps.player

import android.content.Context

import com.evtetec.datg.nebula.ads.AdParams
import com.evtetec.datg.nebula.entitlement.param.EntitlementParams
import com.evtetec.datg.nebula.geo.model.Geo
import com.evtetec.datg.nebula.pluto.model.Video
import com.evtetec.datg.novacorps.adobepass.models.AuthorizationToken
import com.evtetec.datg.novacorps.player.util.Util

/**
 * The advertising id is read through Util with the given context on every call.
 */
fun Video.toAdParams(context: Context): AdParams {
    return AdParams.Builder(AdParams.ContentType.VIDEO)
            .videoId(id)
            .adId(Util.getAdvertisingId(context))
            .type(type.toString())
            .showId(show.id)
            .build()
}

/**
 * Token values win over the plain mvpd argument. With a null token, mvpd is the fallback, and the
 * requestor, resource and token are passed as null. Location and affiliate always come from geo.
 */
fun Video.toEntitlementParams(authorizationToken: AuthorizationToken?, geo: Geo, streamQuality: StreamQuality, mvpd: String?): EntitlementParams {
    return EntitlementParams.Builder()
            .mediaId(id)
            .mediaType(type.toString())
            .mvpdId(authorizationToken?.mvpd ?: mvpd)
            .adobeRequestorId(authorizationToken?.requestor)
            .adobeResourceId(authorizationToken?.resource)
            .token(authorizationToken?.base64DecodedToken)
            .preferredBitrate(streamQuality.level)
            .zipCode(geo.zipCode)
            .latitude(geo.latitude)
            .longitude(geo.longitude)
            .affiliateId(geo.currentAffiliate.id)
            .build()
}
