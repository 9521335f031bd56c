/*
 * Requests video authorization and checks preauthorized resources through AccessEnablerManager,
 * routing each result through handleMvpdError. authorizeVideo builds an MRSS feed and sends it
 * with checkAuthorization. It then zips the tracked result with the first type-1 tracking event,
 * so the user id can be copied onto the authorization. checkPreauthorizedResources sends only the
 * brands' resource ids and maps the returned ids back onto every brand as a flag.
 */
package com.evtetec.datg.novacorps.adobepass

import android.content.Context
import android.support.annotation.NonNull

import com.evtetec.datg.groot.InstrumentationCode.Element
import com.evtetec.datg.nebula.config.model.Brand
import com.evtetec.datg.novacorps.adobepass.models.PreauthorizedResource
import com.evtetec.datg.novacorps.adobepass.util.AuthUtil

import rx.Observable

object AccessEnablerAuthorizationWorkflow : AuthorizationWorkflow {

    override fun authorizeVideo(@NonNull context: Context,
                                resourceId: String,
                                mediaId: String,
                                mediaTitle: String,
                                ratingScheme: RatingScheme,
                                rating: String): Observable<AuthorizationStatus> {
        // Only the title goes through AuthUtil.encodeXML; the scheme attribute is quoted as urn:
        // followed by the RatingScheme's string form.
        val feed = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">" +
                "<channel><title>$resourceId</title><item><title>${AuthUtil.encodeXML(mediaTitle)}</title>" +
                "<guid>$mediaId</guid>" +
                "<media:rating scheme=${"\""}urn:$ratingScheme${"\""}>" +
                "$rating</media:rating></item></channel></rss>"

        val authZ = AccessEnablerManager.checkAuthorization(feed)

        // Tracking data whose event type is 1 carries the user id at index 2
        val metadata = AccessEnablerManager.trackingDataObserver
                .filter { pair -> pair.first.type == 1 }
                .first()

        // The metadata stream ends after first(), so the zip emits at most one paired status.
        return authZ.trackAuthZ(mediaId)
                .zipWith(metadata, { status, tracking -> status to tracking })
                .map { pair ->
                    val authorizationStatus = pair.first
                    val status = pair.second

                    // A null tracking payload or a null authorization leaves no user id set.
                    authorizationStatus.authorization?.userId = status.second?.get(2)
                    authorizationStatus
                }.handleMvpdError(Element.ACCESS_ENABLER_AUTHZ)
    }

    override fun checkPreauthorizedResources(context: Context,
                                             resources: List<Brand>): Observable<List<PreauthorizedResource>> {
        val list = resources.map { brand -> brand.resourceId }

        return AccessEnablerManager.checkPreauthorizedResources(list)
                .handleMvpdError(Element.PREAUTHORIZE_RESOURCES)
                .map { preauthorizedResources ->
                    resources.map { brand ->
                        val preauthed = preauthorizedResources?.contains(brand.resourceId) ?: false
                        PreauthorizedResource(brand, preauthed)
                    }
                }
    }
}
