/*
 * Builds the entitlement request for a live channel from its id, the authorization token, geo data
 * and stream quality.
 */
package com.evtetec.datg.novacorps.player

import com.evtetec.datg.nebula.entitlement.param.EntitlementParams
import com.evtetec.datg.nebula.geo.model.Geo
import com.evtetec.datg.nebula.pluto.model.Channel
import com.evtetec.datg.novacorps.adobepass.models.AuthorizationToken

internal fun Channel.toEntitlementParams(authorizationToken: AuthorizationToken?, geo: Geo, affiliateId: String?, streamQuality: StreamQuality): EntitlementParams {
    // A null token leaves the mvpd, requestor, resource and token fields null. A null affiliateId
    // falls back to the geo's current affiliate id.
    return EntitlementParams.Builder()
            .mediaId(id)
            .mediaType("live")
            .mvpdId(authorizationToken?.mvpd)
            .adobeRequestorId(authorizationToken?.requestor)
            .adobeResourceId(authorizationToken?.resource)
            .token(authorizationToken?.base64DecodedToken)
            .preferredBitrate(streamQuality.level)
            .zipCode(geo.zipCode)
            .latitude(geo.latitude)
            .longitude(geo.longitude)
            .affiliateId(affiliateId ?: geo.currentAffiliate.id)
            .build()
}
